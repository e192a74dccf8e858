/*
 * Starts the listen thread against a port that nobody listens on yet, then opens the SCADA server
 * socket. It checks that a frame split across two writes is decoded and that the thread reconnects
 * after the server closes the link. The point tables hold only PT101, so the frame's name matches
 * a known point.
 */
package com.renrador.trans;

import static org.junit.Assert.assertEquals;

import com.renrador.TestDB;
import com.renrador.scada.AIPoint;
import com.renrador.scada.AISampleData;
import com.renrador.server.StationServerTest;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.Test;

/**
 * StationSCADADataListenThread: 测试的套接字充当SCADA实时数据服务器
 */
public class StationSCADADataListenThreadTest {

	/** 等到监听线程收到一条AI数据, 返回 时间=值 */
	private static String next(StationSCADADataListenThread listener) throws InterruptedException {
		ArrayList<AISampleData> list;
		// Polls every 100 ms. The second call expects the newer sample first, so getAIDataList
		// must not return the earlier sample again.
		while ((list = listener.getAIDataList()).isEmpty())
			Thread.sleep(100);
		return list.get(0).getSampleTime().getTime() + "=" + list.get(0).getValue();
	}

	@Test(timeout = 60000)
	public void connectsWhenServerComesUpReadsSplitFramesAndReconnects() throws Exception {
		TestDB.clear("AIPoint", "AMPoint", "AOPoint", "DIPoint", "DMPoint", "DOPoint");
		AIPoint ai = new AIPoint();
		ai.setPointId((short) 11);
		ai.setPointSendName("PT101");
		TestDB.save(ai);
		int port;
		// Binds an ephemeral port and closes it at once, giving a free port with no listener.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}

		// 启动时和随后的重连时SCADA服务器还没有监听; 连接从给出的本地地址发起
		InetAddress local = InetAddress.getByName("127.0.0.2");
		StationSCADADataListenThread listener = new StationSCADADataListenThread(local, InetAddress.getLoopbackAddress(), port, true);
		listener.setDaemon(true);
		listener.start();
		Thread.sleep(1500);
		long time = System.currentTimeMillis();
		try (ServerSocket scada = new ServerSocket(port)) {
			// 一帧分两段到达
			try (Socket source = scada.accept()) {
				assertEquals(local, source.getInetAddress());
				byte[] frame = StationServerTest.frame(1, "PT101", time, 3.5f, (byte) 0);
				OutputStream out = source.getOutputStream();
				// The first 11 bytes are the 8-byte header plus the type byte and two name bytes,
				// so the cut falls inside the name.
				out.write(frame, 0, 11);
				Thread.sleep(300);
				out.write(frame, 11, frame.length - 11);
				assertEquals(time + "=3.5", next(listener));
			}
			// 服务器关闭连接后重新连接
			try (Socket source = scada.accept()) {
				assertEquals(local, source.getInetAddress());
				source.getOutputStream().write(StationServerTest.frame(1, "PT101", time + 1, 4.5f, (byte) 0));
				assertEquals((time + 1) + "=4.5", next(listener));
			}
		}
	}
}
