/*
 * frame builds the binary frames that a SCADA source sends. The test plays both the SCADA server
 * and the realtime receiver on fixed ports while StationServer runs as a daemon thread. It checks
 * that frames for known point names become sample rows and that the newest value per point is
 * forwarded after a handshake. It also checks that saving resumes after the database drops its
 * connections.
 */
package com.renrador.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.renrador.TestDB;
import com.renrador.scada.AIPoint;
import com.renrador.scada.AISampleData;
import com.renrador.scada.DIPoint;
import com.renrador.scada.DISampleData;
import com.renrador.util.CppByteConvert;
import com.renrador.util.PropertiesLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * StationServer: 测试的套接字充当SCADA实时数据服务器和实时数据接收端(端口见测试用station.properties)
 */
public class StationServerTest {

	/** 按StationSCADADataListenThread读取的格式构造一帧 */
	public static byte[] frame(int type, String name, long time, float analog, byte digital) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// Payload layout: type byte, GB2312 name, a 0 terminator, the 8-byte time with its bytes
		// reversed, then the value reversed, which is a 4-byte float for type 1 and a single byte
		// otherwise. Example: type 2 with "XV201" is 1+5+1+8+1 = 16 bytes.
		data.write(type);
		data.write(name.getBytes("gb2312"));
		data.write(0);
		byte[] value = type == 1 ? ByteBuffer.allocate(4).putFloat(analog).array() : new byte[] { digital };
		byte[] reversed = new byte[8 + value.length];
		byte[] t = ByteBuffer.allocate(8).putLong(time).array();
		for (int i = 0; i < 8; i++)
			reversed[i] = t[7 - i];
		for (int i = 0; i < value.length; i++)
			reversed[8 + i] = value[value.length - 1 - i];
		data.write(reversed);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		// Header: the fixed marker int, then the payload length, both written through
		// CppByteConvert.intToBytes.
		frame.write(CppByteConvert.intToBytes(0x20140303));
		frame.write(CppByteConvert.intToBytes(data.size()));
		data.writeTo(frame);
		return frame.toByteArray();
	}

	@Test(timeout = 60000)
	public void framesLandInSampleTablesAndLatestValuesAreForwarded() throws Exception {
		TestDB.clear("AIPoint", "DIPoint", "AISampleData", "DISampleData");
		AIPoint ai = new AIPoint();
		ai.setPointId((short) 11);
		ai.setPointSendName("压力PT101");
		DIPoint di = new DIPoint();
		di.setPointId((short) 12);
		di.setPointSendName("XV201");
		AISampleData earlier = new AISampleData();
		earlier.setId(41);
		earlier.setPointId((short) 11);
		earlier.setSampleTime(new Date(0));
		TestDB.save(ai, di, earlier);

		try (ServerSocket scada = new ServerSocket(16001); ServerSocket receiver = new ServerSocket(16002)) {
			StationServer server = new StationServer();
			server.setDaemon(true);
			server.start();
			long time = System.currentTimeMillis() - 5000;
			try (Socket source = scada.accept()) {
				source.getOutputStream().write(frame(1, "压力PT101", time, 3.5f, (byte) 0));
				source.getOutputStream().write(frame(2, "XV201", time, 0, (byte) 1));
				source.getOutputStream().write(frame(2, "NOPE", time, 0, (byte) 1));
				// This frame repeats XV201 one millisecond later with value 0, so the forwarded
				// stream must end up holding that newer value.
				source.getOutputStream().write(frame(2, "XV201", time + 1, 0, (byte) 0));

				// 数据库: 编号接在表中最大编号之后, 未知点名不存
				List<?> aiRows = TestDB.await("from AISampleData where id > 41", 1, 10000);
				assertEquals(1, aiRows.size());
				AISampleData aiRow = (AISampleData) aiRows.get(0);
				// 41 + 1 = 42, while the empty DI table starts its IDs at 1.
				assertEquals(42, aiRow.getId());
				assertEquals(11, aiRow.getPointId());
				assertEquals(time, aiRow.getSampleTime().getTime());
				assertEquals(3.5f, aiRow.getValue(), 0);
				List<?> diRows = TestDB.await("from DISampleData order by id", 2, 10000);
				assertEquals(2, diRows.size());
				for (int i = 0; i < 2; i++) {
					DISampleData diRow = (DISampleData) diRows.get(i);
					assertEquals(i + 1, diRow.getId());
					assertEquals(12, diRow.getPointId());
					assertEquals(time + i, diRow.getSampleTime().getTime());
					assertEquals(1 - i, diRow.getValue());
				}
			}

			// 实时数据接收端: 发送端ID, 回应, 然后是各点的最新值
			try (Socket socket = receiver.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				// The sender ID is read as exactly 12 bytes, the length of "BEIBUMENZHAN".
				byte[] id = new byte["BEIBUMENZHAN".length()];
				in.readFully(id);
				assertEquals("BEIBUMENZHAN", new String(id));
				socket.getOutputStream().write("OK".getBytes());
				Map<Short, String> latest = new HashMap<Short, String>();
				// Reads records until both points are seen and point 12 shows the later frame's
				// value, since older values may arrive first. Each record is type, point ID, time,
				// and then a float for type 1 or one byte otherwise.
				while (latest.size() < 2 || !latest.get((short) 12).equals((time + 1) + "=0")) {
					byte type = in.readByte();
					short pointId = in.readShort();
					long sampleTime = in.readLong();
					latest.put(pointId, sampleTime + "=" + (type == 1 ? String.valueOf(in.readFloat()) : String.valueOf(in.readByte())));
				}
				assertEquals(time + "=3.5", latest.get((short) 11));
			}

			// 数据库连接断开(如数据库重启): 重新连接, 之后的数据照样保存
			TestDB.killOtherConnections();
			// The first SCADA socket closed at the end of its try block, so this accept waits for
			// StationServer to reconnect.
			try (Socket source = scada.accept()) {
				source.getOutputStream().write(frame(1, "压力PT101", time + 2, 4.5f, (byte) 0));
				assertEquals(1, TestDB.await("from AISampleData where value = 4.5", 1, 10000).size());
			}
		}
	}

	/** 类路径上没有的配置文件: 报FileNotFoundException, 程序据此报错退出 */
	@Test
	public void missingSettingsFileIsReportedAsNotFound() {
		assertThrows(FileNotFoundException.class, () -> PropertiesLoader.getProperties("nosuch.properties"));
	}
}
