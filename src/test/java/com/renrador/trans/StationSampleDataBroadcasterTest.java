/*
 * Tests the station sample broadcaster in two ways. The first test runs it in-process: it seeds
 * one point in each of six SCADA point tables, joins the multicast group on port 6004, and decodes
 * datagrams until all six point names have been seen. The second test launches the broadcaster's
 * main in a child JVM, configured with a port that is already bound, and expects exit status 1.
 * The first test is skipped unless `ip route get` shows the group going through the lo device.
 */
package com.renrador.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.renrador.TestDB;
import com.renrador.scada.AIPoint;
import com.renrador.scada.AMPoint;
import com.renrador.scada.AOPoint;
import com.renrador.scada.DIPoint;
import com.renrador.scada.DMPoint;
import com.renrador.scada.DOPoint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * 组播只留在本机: .ci/run 给组播地址一条经lo的路由, 没有这条路由时跳过发送测试
 */
public class StationSampleDataBroadcasterTest {

	private static final String GROUP = "239.255.0.1";	// 与multicast.properties相同

	@Test(timeout = 60000)
	public void sendsRandomSampleForEveryPoint() throws Exception {
		Process route = new ProcessBuilder("ip", "route", "get", GROUP).start();
		assumeTrue("组播路由须经lo", new String(route.getInputStream().readAllBytes()).contains(" dev lo "));

		// With the tables cleared, only these six points exist, so stopping at six distinct names
		// means every point was seen.
		TestDB.clear("AIPoint", "AMPoint", "AOPoint", "DIPoint", "DMPoint", "DOPoint");
		AIPoint ai = new AIPoint();
		ai.setPointSendName("压力PT101");
		AMPoint am = new AMPoint();
		am.setPointSendName("FT201");
		AOPoint ao = new AOPoint();
		ao.setPointSendName("FV301");
		DIPoint di = new DIPoint();
		di.setPointSendName("XV201");
		DMPoint dm = new DMPoint();
		dm.setPointSendName("HS401");
		DOPoint dos = new DOPoint();
		dos.setPointSendName("XY501");
		TestDB.save(ai, am, ao, di, dm, dos);

		try (MulticastSocket socket = new MulticastSocket(6004)) {
			socket.joinGroup(InetAddress.getByName(GROUP));
			StationSampleDataBroadcaster broadcaster = new StationSampleDataBroadcaster();
			// Daemon, so the broadcaster thread cannot keep the JVM alive after the test.
			broadcaster.setDaemon(true);
			broadcaster.start();

			Map<String, Integer> types = new HashMap<String, Integer>();
			// A repeated name only overwrites its map entry. If a point is never sent, the
			// blocking receive is ended by the 60-second test timeout.
			while (types.size() < 6) {
				DatagramPacket packet = new DatagramPacket(new byte[512], 512);
				socket.receive(packet);
				// The length is limited to the packet length so the unused zero bytes of the
				// 512-byte array are not read.
				ByteBuffer buffer = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
				int type = buffer.get();
				ByteArrayOutputStream name = new ByteArrayOutputStream();
				for (byte b = buffer.get(); b != 0; b = buffer.get())
					name.write(b);
				// For type 1 the rest of the packet is 12 bytes: an 8-byte time, then a 4-byte
				// float, each low byte first. Reversed, this gives a big-endian float in bytes 0-3
				// and a long in bytes 4-11, which matches ByteBuffer's default order.
				byte[] reversed = new byte[buffer.remaining()];
				for (int i = reversed.length - 1; i >= 0; i--)
					reversed[i] = buffer.get();
				ByteBuffer value = ByteBuffer.wrap(reversed);
				// 反序后: 值在前, time_t(秒)在后
				if (type == 1) {
					float f = value.getFloat();
					assertTrue(f >= 0 && f < 1);
				} else {
					byte b = value.get();
					assertTrue(b == 0 || b == 1);
				}
				// The sent time_t must be within 5 seconds of the current time in seconds.
				assertEquals(System.currentTimeMillis() / 1000, value.getLong(), 5);
				// The name is decoded as GB2312, since "压力PT101" only round-trips in that
				// encoding.
				types.put(name.toString("gb2312"), type);
			}
			// Type 1 is expected for AI, AM and AO points, and type 2 for DI, DM and DO points.
			assertEquals(Integer.valueOf(1), types.get("压力PT101"));
			assertEquals(Integer.valueOf(1), types.get("FT201"));
			assertEquals(Integer.valueOf(1), types.get("FV301"));
			assertEquals(Integer.valueOf(2), types.get("XV201"));
			assertEquals(Integer.valueOf(2), types.get("HS401"));
			assertEquals(Integer.valueOf(2), types.get("XY501"));
		}
	}

	/** 端口已被占用, 套接字不能创建: 程序报错退出(退出码1) */
	@Test(timeout = 60000)
	public void exitsWhenPortIsTaken() throws Exception {
		// Port 0 takes a free port. Holding it open makes the broadcaster's bind to it fail.
		try (DatagramSocket taken = new DatagramSocket(0)) {
			File conf = Files.createTempDirectory("multicast").toFile();
			// This directory comes first on the child's classpath.
			Files.write(new File(conf, "multicast.properties").toPath(),
					("IP=" + GROUP + "\nPort=" + taken.getLocalPort() + "\n").getBytes());
			// A separate JVM is used because the expected result is the process exiting. Output is
			// discarded so a full pipe cannot stall the child.
			Process broadcaster = new ProcessBuilder(
					System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
					"-cp", conf + File.pathSeparator + System.getProperty("java.class.path"),
					StationSampleDataBroadcaster.class.getName())
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			try {
				// waitFor returns false if the child is still running after 30 seconds.
				assertTrue("程序仍在运行", broadcaster.waitFor(30, TimeUnit.SECONDS));
				assertEquals(1, broadcaster.exitValue());
			} finally {
				// Kills a child that is still running when an assertion fails.
				broadcaster.destroyForcibly();
			}
		}
	}
}
