/*
 * Creates one RMI registry on port 1099 for the class. Each test then starts a manager through its
 * main and reaches it by looking up its name in the loopback registry.
 */
package com.renrador.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrador.net.IPGetter;

import java.net.InetAddress;
import java.rmi.registry.LocateRegistry;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 两个IP管理器绑定在测试创建的注册表上(本机1099端口);
 * 它们的存根指向rmi-server.example, 这个名字须解析到本机(hosts文件)
 */
public class IPManagerTest {

	@BeforeClass
	public static void createRegistry() throws Exception {
		// Done once per class, because creating a second registry on the same port in this JVM
		// fails.
		LocateRegistry.createRegistry(1099);
	}

	@Test(timeout = 60000)
	public void ipGetterReadsAddressSetOnBoundManager() throws Exception {
		IPGetter getter = new IPGetter();
		// IPGetter must return null, not throw, while nothing is bound under IPManager.
		assertNull("注册表中还没有IPManager", getter.getIP());

		IPManagerImpl.main(new String[0]);
		IPManager manager = (IPManager) LocateRegistry.getRegistry("127.0.0.1").lookup("IPManager");
		manager.setIP(InetAddress.getByName("192.0.2.5"));

		assertEquals(InetAddress.getByName("192.0.2.5"), getter.getIP());
	}

	@Test(timeout = 60000)
	public void remote3GManagerKeepsOneAddressPerDestination() throws Exception {
		Remote3GIPManagerImpl.main(new String[0]);
		Remote3GIPManager manager = (Remote3GIPManager) LocateRegistry.getRegistry("127.0.0.1")
				.lookup("Remote3GIPManager");
		manager.setIP("BEIBUMENZHAN", InetAddress.getByName("192.0.2.1"));
		manager.setIP("NANBUMENZHAN", InetAddress.getByName("192.0.2.2"));
		// The second setIP for the same name replaces the first value; a name that was never set
		// reads as null.
		manager.setIP("BEIBUMENZHAN", InetAddress.getByName("192.0.2.3"));

		assertEquals(InetAddress.getByName("192.0.2.3"), manager.getIP("BEIBUMENZHAN"));
		assertEquals(InetAddress.getByName("192.0.2.2"), manager.getIP("NANBUMENZHAN"));
		assertNull(manager.getIP("XIBUMENZHAN"));
	}
}
