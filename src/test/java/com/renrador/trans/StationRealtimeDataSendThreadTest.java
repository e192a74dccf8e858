/*
 * Plays the realtime receiver on an ephemeral port. The first test queues three samples before
 * starting the sender. It checks that, after the ID-then-"OK" handshake, only the newest sample
 * per point is sent and a count receipt ends the exchange. The second test checks that the sender
 * reconnects when the receiver closes the link or leaves a sent record without a receipt.
 */
package com.renrador.trans;

import static org.junit.Assert.assertEquals;

import com.renrador.scada.AISampleData;
import com.renrador.scada.DOSampleData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class StationRealtimeDataSendThreadTest {

	@Test(timeout = 60000)
	public void sendsNewestValuePerPointAfterHandshake() throws Exception {
		AISampleData older = new AISampleData();
		older.setPointId((short) 1);
		older.setSampleTime(new Date(1000));
		older.setValue(1.5f);
		AISampleData newer = new AISampleData();
		newer.setPointId((short) 1);
		newer.setSampleTime(new Date(2000));
		newer.setValue(2.5f);
		DOSampleData digital = new DOSampleData();
		digital.setPointId((short) 7);
		digital.setSampleTime(new Date(3000));
		digital.setValue((byte) 1);
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(older);
		list.add(newer);
		list.add(digital);

		try (ServerSocket receiver = new ServerSocket(0)) {
			StationRealtimeDataSendThread sender = new StationRealtimeDataSendThread(InetAddress.getLoopbackAddress(),
					receiver.getLocalPort(), "S1");
			sender.addDataList(list);
			sender.setDaemon(true);
			sender.start();
			try (Socket socket = receiver.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				// The sender ID "S1" arrives as its two raw bytes, with no length prefix.
				assertEquals('S', in.readByte());
				assertEquals('1', in.readByte());
				socket.getOutputStream().write("OK".getBytes());
				Map<Short, String> records = new HashMap<Short, String>();
				for (int i = 0; i < 2; i++) {
					byte type = in.readByte();
					short pointId = in.readShort();
					long time = in.readLong();
					// Types up to 3 carry a float and higher types carry a byte. Here AI is type 1
					// and DO is type 6, so two records mean the older AI sample for point 1 was
					// dropped.
					records.put(pointId, type + "@" + time + "=" + (type <= 3 ? String.valueOf(in.readFloat()) : String.valueOf(in.readByte())));
				}
				// The receipt is the number of records received, 2.
				new DataOutputStream(socket.getOutputStream()).writeInt(2);
				assertEquals("1@2000=2.5", records.get((short) 1));
				assertEquals("6@3000=1", records.get((short) 7));
				// Nothing more may arrive within 500 ms after the receipt.
				socket.setSoTimeout(500);
				try {
					in.readByte();
					throw new AssertionError("多发了记录");
				} catch (SocketTimeoutException expected) {
				}
			}
		}
	}

	/** 接收端关闭连接, 或发出数据后30秒没有回执: 重新连接; 空闲之后回执晚到不算超时 */
	@Test(timeout = 120000)
	public void reconnectsWhenReceiverClosesOrSendsNoReceipt() throws Exception {
		AISampleData data = new AISampleData();
		data.setPointId((short) 1);
		data.setSampleTime(new Date(1000));
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(data);

		try (ServerSocket receiver = new ServerSocket(0)) {
			StationRealtimeDataSendThread sender = new StationRealtimeDataSendThread(InetAddress.getLoopbackAddress(),
					receiver.getLocalPort(), "S1");
			sender.setDaemon(true);
			sender.start();
			try (Socket socket = receiver.accept()) {
				// Closing this first socket right after the handshake forces the first reconnect.
				new DataInputStream(socket.getInputStream()).readFully(new byte[2]);
				socket.getOutputStream().write("OK".getBytes());
			}
			try (Socket socket = receiver.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				in.readFully(new byte[2]);
				socket.getOutputStream().write("OK".getBytes());
				// 空闲30秒以上之后发出的数据: 回执晚到几百毫秒不算超时
				Thread.sleep(31000);
				sender.addDataList(list);
				// One AI record is 15 bytes: type 1, short point ID 2, long time 8, float 4.
				in.readFully(new byte[15]);
				Thread.sleep(300);
				new DataOutputStream(socket.getOutputStream()).writeInt(1);
				Thread.sleep(1000);
				sender.addDataList(list);
				// No receipt is sent for this second record, so the sender must give up and
				// reconnect, which the next accept waits for. The 31 s idle time plus about 30 s
				// fits in the 120 s timeout.
				in.readFully(new byte[15]);
				try (Socket again = receiver.accept()) {
					in = new DataInputStream(again.getInputStream());
					assertEquals('S', in.readByte());
					assertEquals('1', in.readByte());
				}
			}
		}
	}
}
