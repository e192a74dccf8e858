/*
 * Broadcasts simulated SCADA samples over UDP multicast, one datagram per point. The constructor
 * reads the group address and port from multicast.properties, opens a MulticastSocket on that port
 * and joins the group, then loads six point lists once through Hibernate. run loops forever over
 * the lists in a fixed order, AI, AM, AO, DI, DM, DO, pausing about 1 ms after each packet. Every
 * packet holds a type byte (1 for AI/AM/AO, 2 for DI/DM/DO), the point name in GB2312 ending in a
 * zero byte, an 8-byte little-endian count of seconds, and then either a 4-byte little-endian
 * random float or one random 0/1 byte.
 */
package com.renrador.trans;

import com.renrador.scada.AIPoint;
import com.renrador.scada.AMPoint;
import com.renrador.scada.AOPoint;
import com.renrador.scada.DIPoint;
import com.renrador.scada.DMPoint;
import com.renrador.scada.DOPoint;
import com.renrador.util.PropertiesLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class StationSampleDataBroadcaster extends Thread {
	
	private Properties props;
	private InetAddress ip;
	private int port;
	
	private MulticastSocket socket = null;
	/**
	 * Reassigned for each datagram; only the run thread touches it after construction.
	 */
	private DatagramPacket packet = null;
	
	private String fileName = "multicast.properties";
	
	private List<AIPoint> aiList;	//AI采样点列表
	private List<AMPoint> amList;	//AM采样点列表
	private List<AOPoint> aoList;	//AO采样点列表
	private List<DIPoint> diList;	//DI采样点列表
	private List<DMPoint> dmList;	//DM采样点列表
	private List<DOPoint> doList;	//DO采样点列表
	
	private Logger log = Logger.getLogger(StationSampleDataBroadcaster.class);
	
	public StationSampleDataBroadcaster(){
		// 1 读取配置文件
		loadProperties();
		
		//2 设置套接字
		try {
			// Binds the socket to the configured port, which is also the destination port of every
			// packet.
			socket = new MulticastSocket(port);
			// If joinGroup fails, the socket already exists, so the constructor goes on and
			// packets are still sent, since sending to a group needs no membership.
			socket.joinGroup(ip);
		} catch (IOException e) {
			e.printStackTrace();
			if(socket == null){	//套接字没能创建(如端口被占用), 直接退出
				System.exit(1);
			}
		}
		
		//3 从数据库获取各类采样点列表
		Configuration cfg = new Configuration().configure();
		// configure() with no argument reads the default Hibernate configuration from the
		// classpath.
		SessionFactory sessionFactory = cfg.buildSessionFactory();
		Session session = sessionFactory.openSession();
		Query query = session.createQuery("from AIPoint");
		// Each list is read only once here; run never reloads it, so points added to the database
		// later are not broadcast until restart.
		this.aiList = query.list();
		query = session.createQuery("from AMPoint");
		this.amList = query.list();
		query = session.createQuery("from AOPoint");
		this.aoList = query.list();
		query = session.createQuery("from DIPoint");
		this.diList = query.list();
		query = session.createQuery("from DMPoint");
		this.dmList = query.list();
		query = session.createQuery("from DOPoint");
		this.doList = query.list();
		session.close();
	}
	
	//加载配置文件
	private void loadProperties() {
		try {
			props = PropertiesLoader.getProperties(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		String strIP = props.getProperty("IP");
		// Collects the IP and Port problems so both get logged before one exit; these messages use
		// debug level and are hidden unless debug logging is on.
		boolean error = false;
		if (strIP == null) {
			log.debug("请在" + fileName + "中指定IP");
			error = true;
		} else {
			try {
				ip = InetAddress.getByName(strIP);
			} catch (UnknownHostException e) {
				e.printStackTrace();
				error = true;
			}
		}
		
		String strPort = props.getProperty("Port");
		if(strPort == null){
			log.debug("请在" + fileName + "中指定Port");
			error = true;
		}else{
			port = Integer.parseInt(strPort);
		}
		
		//配置文件读取有错误,直接退出
		if(error){
			System.exit(1);
		}
	}
	

	@Override
	public void run(){
		Random rand = new Random();	//产生随机数
		// Never ends; one pass sends each point once, so with 200 points in total a pass takes at
		// least 200 ms because of the sleeps.
		while(true){
			sendAIData(aiList, rand);
			sendAMData(amList, rand);
			sendAOData(aoList, rand);
			sendDIData(diList, rand);
			sendDMData(dmList, rand);
			sendDOData(doList, rand);
		}
	}

	private void sendAIData(List<AIPoint> aiList, Random rand) {
		for(int i = 0; i < aiList.size(); i++){
			// Layout size is name bytes + 14 (1 type, 1 terminator, 8 time, 4 float); a name
			// longer than 498 bytes makes put throw BufferOverflowException.
			ByteBuffer buffer = ByteBuffer.allocate(512);
			buffer.clear();
			
			AIPoint aipoint = aiList.get(i);
			
			//AI数据类型标识为1
			buffer.put( (byte)1); 
			
			//放入AI采样点的名称,以0字节为字符串结束标识
			String name = aipoint.getPointSendName();
			try {
				// GB2312 takes 1 byte per ASCII character and 2 per Chinese character; if the
				// charset is unsupported, the name and its terminator are skipped and the packet
				// is still sent.
				byte[] temp = name.getBytes("gb2312");
				buffer.put(temp);
				buffer.put( (byte)0);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			//放入AI采样时间
			long time = Calendar.getInstance().getTimeInMillis();
			putCTime(buffer, time); 

			//放入AI采样数据
			float value = rand.nextFloat();
			putCFloat(buffer, value);
			
			// flip sets the limit to the bytes written, so temp gets exactly the packet. For name
			// "AI1": 1+3+1+8+4 = 17 bytes.
			buffer.flip();
			
			byte[] temp = new byte[buffer.limit()];
			buffer.get(temp);
			packet = new DatagramPacket(temp,
					temp.length, ip, port);
			
			try {
				socket.send(packet);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// Paces the packets; an interrupt is only printed and the loop continues.
				sleep(1); //睡眠1毫秒
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same layout as AI packets, including type byte 1.
	 */
	private void sendAMData(List<AMPoint> amList, Random rand) {
		for(int i = 0; i < amList.size(); i++){
			ByteBuffer buffer = ByteBuffer.allocate(512);
			buffer.clear();
			
			AMPoint ampoint = amList.get(i);
			
			//AM数据类型标识为1
			buffer.put( (byte)1); 
			
			//放入AM采样点的名称,以0字节为字符串结束标识
			String name = ampoint.getPointSendName();
			try {
				byte[] temp = name.getBytes("gb2312");
				buffer.put(temp);
				buffer.put( (byte)0);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			//放入AM采样时间
			long time = Calendar.getInstance().getTimeInMillis();
			putCTime(buffer, time); 

			//放入AM采样数据
			float value = rand.nextFloat();
			putCFloat(buffer, value);
			
			buffer.flip();
			
			byte[] temp = new byte[buffer.limit()];
			buffer.get(temp);
			packet = new DatagramPacket(temp,
					temp.length, ip, port);

			try {
				socket.send(packet);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same layout as AI packets, including type byte 1.
	 */
	private void sendAOData(List<AOPoint> aoList, Random rand) {
		for(int i = 0; i < aoList.size(); i++){
			ByteBuffer buffer = ByteBuffer.allocate(512);
			buffer.clear();
			
			AOPoint aopoint = aoList.get(i);
			
			//AO数据类型标识为1
			buffer.put( (byte)1); 
			
			//放入AO采样点的名称,以0字节为字符串结束标识
			String name = aopoint.getPointSendName();
			try {
				byte[] temp = name.getBytes("gb2312");
				buffer.put(temp);
				buffer.put( (byte)0);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			//放入AO采样时间
			long time = Calendar.getInstance().getTimeInMillis();
			putCTime(buffer, time); 

			//放入AO采样数据
			float value = rand.nextFloat();
			putCFloat(buffer, value);
			
			buffer.flip();
			
			byte[] temp = new byte[buffer.limit()];
			buffer.get(temp);
			packet = new DatagramPacket(temp,
					temp.length, ip, port);

			try {
				socket.send(packet);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same as the analog senders except type byte 2 and a 1-byte value, giving name bytes + 11;
	 * "DI7" makes 14 bytes.
	 */
	private void sendDIData(List<DIPoint> diList, Random rand) {
		for(int i = 0; i < diList.size(); i++){
			ByteBuffer buffer = ByteBuffer.allocate(512);
			buffer.clear();
			
			DIPoint dipoint = diList.get(i);
			
			//DI数据类型标识为2
			buffer.put( (byte)2); 
			
			//放入DI采样点的名称,以0字节为字符串结束标识
			String name = dipoint.getPointSendName();
			try {
				byte[] temp = name.getBytes("gb2312");
				buffer.put(temp);
				buffer.put( (byte)0);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			//放入DI采样时间
			long time = Calendar.getInstance().getTimeInMillis();
			putCTime(buffer, time); 

			//放入DI采样数据
			buffer.put( rand.nextBoolean() ? (byte)1 : (byte)0);
			
			buffer.flip();
			
			byte[] temp = new byte[buffer.limit()];
			buffer.get(temp);
			packet = new DatagramPacket(temp,
					temp.length, ip, port);

			try {
				socket.send(packet);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same layout as DI packets, type byte 2.
	 */
	private void sendDMData(List<DMPoint> dmList, Random rand) {
		for(int i = 0; i < dmList.size(); i++){
			ByteBuffer buffer = ByteBuffer.allocate(512);
			buffer.clear();
			
			DMPoint dmpoint = dmList.get(i);
			
			//DM数据类型标识为2
			buffer.put( (byte)2); 
			
			//放入DM采样点的名称,以0字节为字符串结束标识
			String name = dmpoint.getPointSendName();
			try {
				byte[] temp = name.getBytes("gb2312");
				buffer.put(temp);
				buffer.put( (byte)0);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			//放入DM采样时间
			long time = Calendar.getInstance().getTimeInMillis();
			putCTime(buffer, time); 

			//放入DM采样数据
			buffer.put( rand.nextBoolean() ? (byte)1 : (byte)0);
			
			buffer.flip();
			
			byte[] temp = new byte[buffer.limit()];
			buffer.get(temp);
			packet = new DatagramPacket(temp,
					temp.length, ip, port);

			try {
				socket.send(packet);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same layout as DI packets, type byte 2.
	 */
	private void sendDOData(List<DOPoint> doList, Random rand) {
		for(int i = 0; i < doList.size(); i++){
			ByteBuffer buffer = ByteBuffer.allocate(512);
			buffer.clear();
			
			DOPoint dopoint = doList.get(i);
			
			//DO数据类型标识为2
			buffer.put( (byte)2); 
			
			//放入DO采样点的名称,以0字节为字符串结束标识
			String name = dopoint.getPointSendName();
			try {
				byte[] temp = name.getBytes("gb2312");
				buffer.put(temp);
				buffer.put( (byte)0);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			//放入DO采样时间
			long time = Calendar.getInstance().getTimeInMillis();
			putCTime(buffer, time); 

			//放入DO采样数据
			buffer.put( rand.nextBoolean() ? (byte)1 : (byte)0);
			
			buffer.flip();
			
			byte[] temp = new byte[buffer.limit()];
			buffer.get(temp);
			packet = new DatagramPacket(temp,
					temp.length, ip, port);

			try {
				socket.send(packet);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**放入C语言的float数据  4个字节
	 * 经过字节翻转
	 * @param buffer
	 * @param value
	 */
	private void putCFloat( ByteBuffer buffer, float value){
		// ByteBuffer writes big-endian by default, so reversing the four bytes yields
		// little-endian order: 1.0f (0x3F800000) goes out as 00 00 80 3F.
		byte[] temp = new byte[4];
		ByteBuffer tempBuf = ByteBuffer.wrap(temp);
		tempBuf.putFloat(value);
		
		for(int i = 0; i < 4; i++){
			buffer.put( temp[3-i]);
		}
		
	}
	
	/**放入C语言的time_t类型数据  8个字节
	 * 经过字节翻转和时间转换
	 * @param buffer
	 * @param time
	 */
	private void putCTime( ByteBuffer buffer, long time){
		// Integer division drops the milliseconds, e.g. 12345 ms becomes 12 s, which is then
		// written little-endian as 0C followed by seven 00 bytes.
		time = time / 1000;
		byte[] temp = new byte[8];
		ByteBuffer tempBuf = ByteBuffer.wrap(temp);
		tempBuf.putLong(time);
		
		for(int i = 0; i < 8; i++){
			buffer.put( temp[7-i]);
		}
		
	}
	
	
	/**
	 * Setup runs on the main thread in the constructor; start then runs the send loop on the new
	 * thread.
	 */
	public static void main(String[] args){
		StationSampleDataBroadcaster sender = new StationSampleDataBroadcaster();
		sender.start();
	}
}
