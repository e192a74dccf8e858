/*
 * Starts a sender process that reads sender.properties and holds an exclusive lock on that file,
 * so a second copy started in the same directory exits. The constructor does all the work:
 * loadProperties fills the fields, then one StationSCADADataSendThread is built from them and
 * started. Any missing or invalid setting prints a message and ends the JVM with status 1 before
 * the thread exists.
 */
package com.renrador.trans;

import com.renrador.util.PropertiesLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.FileLock;
import java.util.Properties;

import org.apache.log4j.Logger;

public class StationSCADADataSender {

	private Properties props = null;
	private String propFileName = "sender.properties";
	/**
	 * Stays null when tryLock fails, and the process then exits.
	 */
	private static FileLock lock;	//单实例锁; 静态引用使它不随对象回收而释放
	
	private int receiverPort;	// 接收端端口号
    
    private boolean getIPThroughRMI;	// 是否通过RMI获取接收端IP

	private String senderID; 	// 发送端ID
	
	private InetAddress receiverIP = null;	// 接收端IP地址
	
	private InetAddress senderIP = null; // 发送端IP地址
	
	@SuppressWarnings("unused")
	private int interval;
	
	private StationSCADADataSendThread scadaDataSender;	//变电站数据传输类
	
	private Logger log = Logger.getLogger(StationSCADADataSender.class);
	
	/**
	 * loadProperties must run first, because the thread constructor reads receiverPort, senderID,
	 * senderIP and getIPThroughRMI, which are only set there.
	 */
	public StationSCADADataSender(){
		//1 读取配置文件
		loadProperties();
		
		//2 创建历史数据传输类
		if(getIPThroughRMI)
			scadaDataSender = new StationSCADADataSendThread(receiverPort, senderID, senderIP);
		else
			scadaDataSender = new StationSCADADataSendThread(receiverIP, receiverPort, senderID, senderIP);
		log.info("创建历史数据发送线程");
		scadaDataSender.start();
		log.info("准备发送历史数据");
	}

	/** 加载配置文件
	 */
	private void loadProperties() {
		try {
			props = PropertiesLoader
					.getProperties(propFileName);

			// Opens the file by its relative name in the working directory; mode "rw" creates it
			// if absent, and the channel stays open for the process's lifetime, which keeps the
			// lock held.
			RandomAccessFile fis = new RandomAccessFile(propFileName, "rw");
			// tryLock returns null rather than waiting when another process already holds the
			// lock.
			lock = fis.getChannel().tryLock();
			if(lock == null){
				System.err.println(propFileName + "已被另一个历史数据发送程序锁定");
				System.exit(1);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		//获取接收端IP的方法(RMI或Local)
		String getIPMethod = props.getProperty("GetReceiverIPMethod"); 
		// The value is case-sensitive: only exactly "RMI" or "Local" passes, so "rmi" exits.
		if(getIPMethod == null){
			System.err.println("请在" + propFileName + "文件中指定GetReceiverIPMethod");
			System.exit(1);
		}else if(!getIPMethod.equals("RMI") && !getIPMethod.equals("Local")){
			System.err.println("GetReceiverIPMethod必须为RMI或Local");
			System.exit(1);
		}else if(getIPMethod.equals("RMI")){
			getIPThroughRMI = true;	
		}else{	//直接在配置文件读取接收端IP
			// ReceiverIP is read only in Local mode; in RMI mode receiverIP stays null and is
			// never used.
			String strReceiveIP = props.getProperty("ReceiverIP");
			if (strReceiveIP == null) {
				System.err.println("请在" + propFileName
						+ "文件中指定ReceiverIP");
				System.exit(1);
			} else {
				try {
					// getByName accepts a literal address or a host name; a name may trigger a DNS
					// lookup.
					receiverIP = InetAddress.getByName(strReceiveIP);
				} catch (UnknownHostException e) {
					System.err.println("无效的IP地址: " + strReceiveIP);
					System.exit(1);
				}
			}
		}

		this.senderID = props.getProperty("SenderID");
		if(this.senderID == null){
			System.err.println("请在" + propFileName
					+ "文件中指定SenderID");
			System.exit(1);
		}

		String strSenderIP = props.getProperty("SenderIP");
		if (strSenderIP == null) {
			System.err.println("请在" + propFileName
					+ "文件中指定SenderIP");
			System.exit(1);
		} else {
			try {
				senderIP = InetAddress.getByName(strSenderIP);
			} catch (UnknownHostException e) {
				System.err.println("无效的IP地址: " + strSenderIP);
				System.exit(1);
			}
		}
		
		String strHDPort = props.getProperty("ReceiverPort");
		if (strHDPort == null) {
			System.err.println("请在" + propFileName
					+ "文件中指定ReceiverPort");
			System.exit(1);
		} else {
			// parseInt requires a plain decimal integer, e.g. "9000".
			receiverPort = Integer.parseInt(strHDPort);
		}
	}
	
	public static void main(String[] args){
		new StationSCADADataSender();
	}
}
