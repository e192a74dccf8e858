/*
 * 替身(stand-in): SCADA实时数据服务器。
 * 真实的SCADA系统在此无法获得; 本程序监听一个端口, 把标准输入的每一行
 * (例如 "1 PT101 3.5" 模拟量, "2 XV201 1" 开关量) 按 StationSCADADataListenThread.readData
 * 读取的帧格式发给所有连接上来的客户端:
 * 帧头0x20140303和4字节长度(CppByteConvert字节序), 类型, GB2312点名以0结尾,
 * 8字节时间(毫秒, 字节反序), 4字节float(字节反序)或1字节值。
 * 启动: java -cp "target/classes:target/lib/*" stubs/ScadaRealtimeServer.java [端口, 默认6001]
 */
import com.renrador.util.CppByteConvert;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScadaRealtimeServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 6001;
		ServerSocket server = new ServerSocket(port);
		List<Socket> clients = new ArrayList<Socket>();
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					Socket client = server.accept();
					synchronized (clients) {
						clients.add(client);
					}
					System.out.println("客户端已连接: " + client.getRemoteSocketAddress());
				} catch (IOException e) {
					return;
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		System.out.println("SCADA实时数据服务器替身监听端口 " + port + ", 每行输入: 类型(1模拟量/2开关量) 点名 值");

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] parts = line.trim().split("\\s+");
			if (parts.length != 3 || !(parts[0].equals("1") || parts[0].equals("2"))) {
				if (!line.isBlank())
					System.out.println("格式: 1 点名 浮点值 | 2 点名 0或1");
				continue;
			}
			long time = System.currentTimeMillis();
			byte[] frame = frame(Byte.parseByte(parts[0]), parts[1], time, parts[2]);
			int sent = 0;
			synchronized (clients) {
				for (Socket client : new ArrayList<Socket>(clients)) {
					try {
						OutputStream out = client.getOutputStream();
						out.write(frame);
						out.flush();
						sent++;
					} catch (IOException e) {
						clients.remove(client);
					}
				}
			}
			System.out.println("已发送 " + parts[1] + "=" + parts[2] + " 时间 " + new Date(time) + " 给 " + sent + " 个客户端");
		}
	}

	static byte[] frame(byte type, String name, long time, String value) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(type);
		data.write(name.getBytes("gb2312"));
		data.write(0);
		data.write(reversed(ByteBuffer.allocate(8).putLong(time).array()));
		if (type == 1)
			data.write(reversed(ByteBuffer.allocate(4).putFloat(Float.parseFloat(value)).array()));
		else
			data.write(Byte.parseByte(value));
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(CppByteConvert.intToBytes(0x20140303));
		frame.write(CppByteConvert.intToBytes(data.size()));
		data.writeTo(frame);
		return frame.toByteArray();
	}

	static byte[] reversed(byte[] bytes) {
		byte[] result = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			result[i] = bytes[bytes.length - 1 - i];
		return result;
	}
}
