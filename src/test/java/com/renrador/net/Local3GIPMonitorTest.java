/*
 * Needs root and the ip tool. The test builds a network namespace containing a veth named ppp0 and
 * runs a child JVM inside it with Host. It reads the child's merged output until the monitor
 * prints ppp0's address, then changes the address and waits for a second report. The @After method
 * kills the child and deletes the namespace.
 */
package com.renrador.net;

import static org.junit.Assume.assumeTrue;

import com.renrador.rmi.Remote3GIPManagerImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.rmi.registry.LocateRegistry;

import org.junit.After;
import org.junit.Test;

/**
 * 3G网卡的替身: 测试建立的网络命名空间中名为ppp0的veth;
 * 注册表、Remote3GIPManagerImpl和监视程序都在该命名空间中运行(子进程Host)
 */
public class Local3GIPMonitorTest {

	private static final String NS = "station3gtest";
	private Process host;

	/** 在命名空间中运行: 注册表, Remote3GIPManagerImpl, Local3GIPMonitor */
	public static class Host {
		public static void main(String[] args) throws Exception {
			LocateRegistry.createRegistry(1099);
			Remote3GIPManagerImpl.main(args);
			Local3GIPMonitor.main(args);
		}
	}

	private static boolean ip(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = "ip";
		System.arraycopy(args, 0, command, 1, args.length);
		// Returns true only when ip exits with status 0; its output goes to this test's console.
		return new ProcessBuilder(command).inheritIO().start().waitFor() == 0;
	}

	private static void await(BufferedReader out, String text) throws Exception {
		String line;
		// Skips lines until one contains the text. End of stream means the child exited and is
		// reported as a failure; a line that never comes is bounded by the test's 60 s timeout.
		while ((line = out.readLine()) != null && !line.contains(text))
			;
		if (line == null)
			throw new AssertionError("没有输出: " + text);
	}

	@Test(timeout = 60000)
	public void reportsPppAddressAndReportsAgainWhenItChanges() throws Exception {
		// A namespace left by an aborted run would make netns add fail, so it is removed first.
		if (new File("/run/netns/" + NS).exists())
			ip("netns", "del", NS);
		assumeTrue("需要root和ip netns", ip("netns", "add", NS));
		ip("-n", NS, "link", "set", "lo", "up");
		ip("-n", NS, "link", "add", "ppp0", "type", "veth", "peer", "name", "modem0");
		// With IPv6 off, ppp0 gets no IPv6 link-local address, so the IPv4 address is its only
		// one.
		ip("netns", "exec", NS, "sysctl", "-qw", "net.ipv6.conf.ppp0.disable_ipv6=1");
		ip("-n", NS, "addr", "add", "192.0.2.10/24", "dev", "ppp0");
		ip("-n", NS, "link", "set", "ppp0", "up");

		// The child uses this JVM's java binary, classpath and security policy property. Stderr is
		// merged into stdout so await sees everything the child prints.
		host = new ProcessBuilder("ip", "netns", "exec", NS,
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Djava.security.policy=" + System.getProperty("java.security.policy"),
				"-cp", System.getProperty("java.class.path"), Host.class.getName()).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(host.getInputStream()));
		await(out, "BEIBUMENZHAN 3G IP is : /192.0.2.10");

		ip("-n", NS, "addr", "del", "192.0.2.10/24", "dev", "ppp0");
		ip("-n", NS, "addr", "add", "192.0.2.20/24", "dev", "ppp0");
		await(out, "BEIBUMENZHAN 3G IP is : /192.0.2.20");
	}

	@After
	public void removeNamespace() throws Exception {
		if (host != null)
			host.destroyForcibly().waitFor();
		ip("netns", "del", NS);
	}
}
