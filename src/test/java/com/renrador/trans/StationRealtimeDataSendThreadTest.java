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
				assertEquals('S', in.readByte());
				assertEquals('1', in.readByte());
				socket.getOutputStream().write("OK".getBytes());
				Map<Short, String> records = new HashMap<Short, String>();
				for (int i = 0; i < 2; i++) {
					byte type = in.readByte();
					short pointId = in.readShort();
					long time = in.readLong();
					records.put(pointId, type + "@" + time + "=" + (type <= 3 ? String.valueOf(in.readFloat()) : String.valueOf(in.readByte())));
				}
				new DataOutputStream(socket.getOutputStream()).writeInt(2);
				assertEquals("1@2000=2.5", records.get((short) 1));
				assertEquals("6@3000=1", records.get((short) 7));
				socket.setSoTimeout(500);
				try {
					in.readByte();
					throw new AssertionError("多发了记录");
				} catch (SocketTimeoutException expected) {
				}
			}
		}
	}
}
