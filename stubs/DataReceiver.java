/*
 * 替身(stand-in): 中心数据接收服务器(实时数据和历史数据)。
 * 真实的接收服务器在此无法获得; 本程序按 StationRealtimeDataSendThread 和
 * StationSCADADataSendThread 写入和读取的协议接收数据, 解码后打印每条记录并回执:
 * - 实时数据端口: 读发送端ID, 回应一段文字; 每次读取后回执解码出的记录条数(4字节int)。
 * - 历史数据端口: 读发送端ID(1字节长度+字节), 回应11个long(每类已收到的最大ID, 按发送端ID保存),
 *   每帧解码后回执: 类型+int条数, 类型10和14为类型+long ID。
 * - 给出rmiregistry主机和绑定名时, 通过IPManager.setIP报告本接收端的IP(默认127.0.0.1)。
 * 启动: java -cp "target/classes:target/lib/*" stubs/DataReceiver.java [实时端口 历史端口 [注册表主机 绑定名 [本机IP]]]
 *       默认端口6002和6003
 */
import com.renrador.rmi.IPManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.rmi.registry.LocateRegistry;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataReceiver {

	static final String[] NAMES = { "", "AI", "AM", "AO", "DI", "DM", "DO", "LogicalItemRec", "NumericItemRec",
			"ProductionSaleStat", "ProductionSaleStat(修改)", "Cngtankaccout", "", "Cngtankrecord", "Cngtankrecord(修改)" };
	/** 回应中11个最大ID的位置: 类型1-9, 11, 13 */
	static final int[] SLOT = { -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, -1, 9, -1, 10, -1 };
	static final Map<String, long[]> maxIds = new HashMap<String, long[]>();

	public static void main(String[] args) throws Exception {
		int realtimePort = args.length > 1 ? Integer.parseInt(args[0]) : 6002;
		int historyPort = args.length > 1 ? Integer.parseInt(args[1]) : 6003;
		ServerSocket realtime = new ServerSocket(realtimePort);
		ServerSocket history = new ServerSocket(historyPort);
		if (args.length > 3) {
			InetAddress own = InetAddress.getByName(args.length > 4 ? args[4] : "127.0.0.1");
			IPManager manager = (IPManager) LocateRegistry.getRegistry(args[2]).lookup(args[3]);
			manager.setIP(own);
			System.out.println("已向IPManager " + args[2] + "/" + args[3] + " 报告本接收端IP " + own.getHostAddress());
		}
		System.out.println("接收服务器替身: 实时数据端口 " + realtimePort + ", 历史数据端口 " + historyPort);
		accept(history, true);
		accept(realtime, false);
	}

	static void accept(ServerSocket server, boolean isHistory) {
		new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					new Thread(() -> {
						try (Socket s = socket) {
							if (isHistory)
								history(s);
							else
								realtime(s);
						} catch (IOException e) {
							System.out.println("连接断开: " + e);
						}
					}).start();
				} catch (IOException e) {
					return;
				}
			}
		}).start();
	}

	static void realtime(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		byte[] chunk = new byte[4096];
		int n = in.read(chunk);
		if (n <= 0)
			return;
		String id = new String(chunk, 0, n);
		System.out.println("实时数据发送端 " + id + " 已连接");
		out.write(("Welcome " + id).getBytes());
		ByteBuffer buffer = ByteBuffer.allocate(8192);
		while ((n = in.read(chunk)) > 0) {
			buffer.put(chunk, 0, n);
			buffer.flip();
			int count = 0;
			while (buffer.remaining() >= 1) {
				byte type = buffer.get(buffer.position());
				int size = type <= 3 ? 15 : 12;
				if (buffer.remaining() < size)
					break;
				buffer.get();
				short pointId = buffer.getShort();
				Date time = new Date(buffer.getLong());
				String value = type <= 3 ? String.valueOf(buffer.getFloat()) : String.valueOf(buffer.get());
				System.out.println("实时 " + NAMES[type] + " 点" + pointId + " 时间 " + time + " 值 " + value);
				count++;
			}
			buffer.compact();
			out.writeInt(count);
			out.flush();
		}
	}

	static void history(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// 回应和每个回执各一次写出: 发送端按到达的字节数读取
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		byte[] idBytes = new byte[in.readUnsignedByte()];
		in.readFully(idBytes);
		String id = new String(idBytes);
		long[] max;
		synchronized (maxIds) {
			max = maxIds.computeIfAbsent(id, k -> new long[11]);
		}
		System.out.println("历史数据发送端 " + id + " 已连接");
		for (long m : max)
			out.writeLong(m);
		out.flush();
		while (true) {
			int type = in.readUnsignedByte();
			int num = in.readUnsignedByte();
			long last = 0;
			long receiptId = -1;
			if (type >= 1 && type <= 6) {
				long firstId = in.readLong();
				long firstTime = in.readLong();
				for (int j = 0; j < num; j++) {
					short pointId = in.readShort();
					Date time = new Date(firstTime + in.readInt());
					String value = type <= 3 ? String.valueOf(in.readFloat()) : String.valueOf(in.readByte());
					last = firstId + j;
					System.out.println(NAMES[type] + " id=" + last + " 点" + pointId + " 时间 " + time + " 值 " + value);
				}
			} else if (type == 7 || type == 8) {
				for (int j = 0; j < num; j++) {
					last = in.readLong();
					int itemId = in.readInt();
					Date time = new Date(in.readLong());
					String value = type == 7 ? String.valueOf(in.readByte()) : String.valueOf(in.readDouble());
					System.out.println(NAMES[type] + " recId=" + last + " itemId=" + itemId + " 时间 " + time + " 值 " + value);
				}
			} else if (type >= 9 && type <= 14 && type != 12) {
				byte[] bytes = new byte[in.readInt()];
				in.readFully(bytes);
				try {
					Object record = new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
					last = receiptId = (Long) record.getClass().getMethod("getId").invoke(record);
					System.out.println(NAMES[type] + " " + describe(record));
				} catch (ReflectiveOperationException e) {
					throw new IOException(e);
				}
			} else {
				throw new IOException("无效的类型 " + type);
			}
			synchronized (maxIds) {
				if (SLOT[type] >= 0 && last > max[SLOT[type]])
					max[SLOT[type]] = last;
			}
			out.writeByte(type);
			if (type == 10 || type == 14)
				out.writeLong(receiptId);
			else
				out.writeInt(num);
			out.flush();
		}
	}

	static String describe(Object record) throws IllegalAccessException {
		StringBuilder sb = new StringBuilder();
		for (Field field : record.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			field.setAccessible(true);
			sb.append(field.getName()).append('=').append(field.get(record)).append(' ');
		}
		return sb.toString().trim();
	}
}
