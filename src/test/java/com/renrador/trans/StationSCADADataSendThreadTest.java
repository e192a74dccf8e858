/*
 * Plays the central receiving server for StationSCADADataSendThread. After the sender sends its
 * length-prefixed ID, the test answers with eleven longs, the highest IDs it already holds for
 * each data kind. It then decodes and acknowledges frames with readFrame, collecting them in
 * received by frame type. It checks which rows are sent and that modified reports and tank records
 * are resent until acknowledged. It also checks recovery after a dropped database connection, a
 * reconnect and a late receipt, and a second test starts the sender program twice in one
 * directory.
 */
package com.renrador.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renrador.TestDB;
import com.renrador.patrol.LogicalItemRec;
import com.renrador.patrol.NumericItemRec;
import com.renrador.scada.AISampleData;
import com.renrador.scada.AMSampleData;
import com.renrador.scada.AOSampleData;
import com.renrador.scada.DISampleData;
import com.renrador.scada.DMSampleData;
import com.renrador.scada.DOSampleData;
import com.renrador.stat.Cngtankaccout;
import com.renrador.stat.Cngtankrecord;
import com.renrador.stat.ProductionSaleStat;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * StationSCADADataSendThread: 测试的套接字充当中心数据接收服务器
 */
public class StationSCADADataSendThreadTest {

	/**
	 * Maps frame type to decoded records in arrival order. The TreeMap keeps types sorted, and
	 * entries accumulate across readFrame calls until a test clears or removes them.
	 */
	private final Map<Integer, List<String>> received = new TreeMap<Integer, List<String>>();

	/** 读一帧, 按类型解码记入received, 并回执(out为null时不回执) */
	private void readFrame(DataInputStream in, DataOutputStream out) throws Exception {
		int type = in.readByte();
		int num = in.readByte();
		List<String> records = received.computeIfAbsent(type, k -> new ArrayList<String>());
		long receiptId = 0;
		// Types 1 to 6 pack samples: a first ID and first time, then per record a short point ID,
		// an int offset from the first time, and a float for types up to 3 or a byte above that.
		// IDs are consecutive, so record j gets firstId + j. Example: AI IDs 2 and 3 give offsets
		// 0 and 10 from t + 10.
		if (type <= 6) {
			long firstId = in.readLong();
			long firstTime = in.readLong();
			for (int j = 0; j < num; j++)
				records.add((firstId + j) + ":" + in.readShort() + "@" + (firstTime + in.readInt()) + "="
						+ (type <= 3 ? String.valueOf(in.readFloat()) : String.valueOf(in.readByte())));
		} else if (type <= 8) {
			// Types 7 and 8 repeat a long ID, an int item ID and a long time per record, with a
			// byte value for type 7 and a double for type 8.
			for (int j = 0; j < num; j++)
				records.add(in.readLong() + ":" + in.readInt() + "@" + in.readLong() + "="
						+ (type == 7 ? String.valueOf(in.readByte()) : String.valueOf(in.readDouble())));
		} else {
			// Higher types carry one length-prefixed Java-serialized object. Its getId result,
			// found by reflection, is the receipt ID, and a ProductionSaleStat also adds its
			// lngConsume to the entry.
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			Object record = new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
			receiptId = (Long) record.getClass().getMethod("getId").invoke(record);
			records.add(receiptId + (record instanceof ProductionSaleStat ? "=" + ((ProductionSaleStat) record).getLngConsume() : ""));
		}
		if (out == null)
			return;
		// The receipt is the type byte followed by the record count. Types 10 and 14 instead
		// return the 64-bit record ID as its high and low ints.
		out.writeByte(type);
		if (type == 10 || type == 14) {
			// 修改数据的回执分两段到达
			out.writeInt((int) (receiptId >>> 32));
			out.flush();
			Thread.sleep(300);
			out.writeInt((int) receiptId);
		} else
			out.writeInt(num);
		out.flush();
	}

	/** 各类采样数据的公有字段 id, pointId, sampleTime */
	private static <T> T sample(T data, long id, int pointId, long time) throws Exception {
		// Reflection sets the public fields id, pointId and sampleTime by name, so one helper
		// serves each sample class without a common type.
		data.getClass().getField("id").set(data, id);
		data.getClass().getField("pointId").set(data, (short) pointId);
		data.getClass().getField("sampleTime").set(data, new Date(time));
		return data;
	}

	@Test(timeout = 150000)
	public void sendsRowsAfterReceiverIdsAndResendsUpdatedReports() throws Exception {
		TestDB.clear("AISampleData", "AMSampleData", "AOSampleData", "DISampleData", "DMSampleData", "DOSampleData",
				"LogicalItemRec", "NumericItemRec", "ProductionSaleStat", "Cngtankaccout", "Cngtankrecord");
		long t = 1700000000000L;
		AISampleData ai1 = sample(new AISampleData(), 1, 5, t);
		AISampleData ai2 = sample(new AISampleData(), 2, 5, t + 10);
		ai2.setValue(2.5f);
		AISampleData ai3 = sample(new AISampleData(), 3, 6, t + 20);
		ai3.setValue(3.5f);
		DISampleData di = sample(new DISampleData(), 1, 8, t);
		di.setValue((byte) 1);
		LogicalItemRec logical = new LogicalItemRec();
		logical.setItemId(3);
		logical.setRecTime(new Date(t));
		logical.setRecValue((byte) 1);
		NumericItemRec numeric = new NumericItemRec();
		numeric.setItemId(4);
		numeric.setRecTime(new Date(t));
		numeric.setRecValue(12.5);
		ProductionSaleStat report = new ProductionSaleStat();
		report.setCheckNum(1);
		report.setLngConsume(100.0);
		ProductionSaleStat unchecked = new ProductionSaleStat();
		// Check number 0: this report is absent from the type 9 list, which holds only the report
		// with check number 1.
		unchecked.setCheckNum(0);
		Cngtankaccout account = new Cngtankaccout();
		Cngtankrecord record = new Cngtankrecord();
		record.setUpdateFlag((short) 0);
		TestDB.save(ai1, ai2, ai3, sample(new AMSampleData(), 1, 5, t), sample(new AOSampleData(), 1, 5, t), di,
				sample(new DMSampleData(), 1, 5, t), sample(new DOSampleData(), 1, 5, t), logical, numeric, report,
				unchecked, account, record);

		try (ServerSocket receiver = new ServerSocket(0)) {
			StationSCADADataSendThread sender = new StationSCADADataSendThread(InetAddress.getLoopbackAddress(),
					receiver.getLocalPort(), "STATION1", InetAddress.getLoopbackAddress());
			sender.setDaemon(true);
			sender.start();
			try (Socket socket = receiver.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				// 握手: ID, 然后接收端已有的最大ID(AI为1, 其余为0)
				byte[] id = new byte[in.readByte()];
				in.readFully(id);
				assertEquals("STATION1", new String(id));
				out.writeLong(1);
				for (int i = 0; i < 10; i++)
					out.writeLong(0);
				out.flush();
				// Types 10, 12 and 14 are not among the awaited types at this point.
				while (!received.keySet().containsAll(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 13)))
					readFrame(in, out);

				// AI ID 1 was reported as held, so only IDs 2 and 3 are sent; every other kind
				// starts after 0 and sends its single row.
				assertEquals(Arrays.asList("2:5@" + (t + 10) + "=2.5", "3:6@" + (t + 20) + "=3.5"), received.get(1));
				assertEquals(Arrays.asList("1:5@" + t + "=0.0"), received.get(2));
				assertEquals(Arrays.asList("1:8@" + t + "=1"), received.get(4));
				assertEquals(Arrays.asList(logical.getRecId() + ":3@" + t + "=1"), received.get(7));
				assertEquals(Arrays.asList(numeric.getRecId() + ":4@" + t + "=12.5"), received.get(8));
				assertEquals(Arrays.asList(report.getId() + "=100.0"), received.get(9));
				assertEquals(Arrays.asList(account.getId().toString()), received.get(11));
				assertEquals(Arrays.asList(record.getId().toString()), received.get(13));

				// 修改的报表和加车记录: 重发, 收到回执后复位
				TestDB.update("update ProductionSaleStat set checkNum = 2, lngConsume = 200 where id = " + report.getId());
				TestDB.update("update Cngtankrecord set updateFlag = 1 where id = " + record.getId());
				while (!received.containsKey(10) || !received.containsKey(14))
					readFrame(in, out);
				assertEquals(Arrays.asList(report.getId() + "=200.0"), received.get(10));
				assertEquals(Arrays.asList(record.getId().toString()), received.get(14));
				// The sender resets these values after it gets the receipts, so the checks poll
				// rather than read once.
				assertEquals(1, TestDB.await("from ProductionSaleStat where checkNum = 1", 1, 10000).size());
				assertEquals(1, TestDB.await("from Cngtankrecord where updateFlag = 0", 1, 10000).size());

				// 发出修改的报表后数据库连接断开: 回执到达前连接已重建, 报表重发, 收到回执后复位
				TestDB.update("update ProductionSaleStat set checkNum = 3, lngConsume = 300 where id = " + report.getId());
				received.remove(10);
				while (!received.containsKey(10))
					readFrame(in, null);
				TestDB.killOtherConnections();
				Thread.sleep(7000);
				// Frames are read only when bytes are waiting, so the loop keeps polling the table
				// until the sender resets checkNum to 1.
				while (TestDB.query("from ProductionSaleStat where checkNum = 1").isEmpty()) {
					if (in.available() > 0)
						readFrame(in, out);
					else
						Thread.sleep(100);
				}
				// The newest type 10 entry must carry the third value, 300.0.
				assertEquals(report.getId() + "=300.0", received.get(10).get(received.get(10).size() - 1));
			}

			// 接收服务器断开后重新连接; 回应的11个ID分两段到达
			try (Socket socket = receiver.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				in.readFully(new byte[in.readByte()]);
				for (int i = 0; i < 11; i++) {
					out.writeLong(0);
					if (i == 8)
						Thread.sleep(1500);
				}
				received.clear();
				while (!received.keySet().containsAll(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 13)))
					readFrame(in, out);
				// With every held ID at 0, all three AI rows are sent again.
				assertEquals(3, received.get(1).size());

				// 各类数据都已回执; 空闲30秒以上之后的新数据: 回执晚到几百毫秒不算超时, 不重新连接
				Thread.sleep(31000);
				TestDB.save(sample(new AISampleData(), 4, 5, t + 30));
				readFrame(in, null);
				Thread.sleep(300);
				// The unbuffered stream sends this type 1 receipt for one record at once, 300 ms
				// after the frame arrived.
				out.writeByte(1);
				out.writeInt(1);
				receiver.setSoTimeout(3000);
				assertThrows(SocketTimeoutException.class, receiver::accept);
			}
		}
	}

	/** 同一目录中启动第二个历史数据发送程序: sender.properties已被锁定, 它报错退出 */
	@Test(timeout = 60000)
	public void secondSenderInSameDirectoryExits() throws Exception {
		ProcessBuilder builder = new ProcessBuilder(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), StationSCADADataSender.class.getName())
				.directory(Files.createTempDirectory("sender").toFile()).redirectErrorStream(true);
		Process first = builder.start();
		Process second = null;
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(first.getInputStream()));
			// Waits for the first process to print its ready line, so the second one starts while
			// the first is still running.
			for (String line = out.readLine(); !line.contains("准备发送历史数据"); line = out.readLine())
				;
			second = builder.start();
			assertTrue("第二个程序仍在运行", second.waitFor(20, TimeUnit.SECONDS));
			// Exit status 1 is the expected error exit.
			assertEquals(1, second.exitValue());
		} finally {
			first.destroyForcibly().waitFor();
			if (second != null)
				second.destroyForcibly();
		}
	}
}
