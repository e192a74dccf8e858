/*
 * Builds a relay from station.properties. The constructor checks each required setting and calls
 * System.exit(1) if the file cannot be read or any setting is missing or invalid. It then gets a
 * DBDataSaver and starts two threads: a StationSCADADataListenThread on RealtimeDataIP and
 * RealtimeDataPort, and a StationRealtimeDataSendThread aimed at the receiver. run, started from
 * main, repeatedly takes six lists of AI, AM, AO, DI, DM and DO samples from the listener. It
 * hands each non-empty list to the sender first and then writes it to the database.
 */
package com.renrador.server;

import com.renrador.db.DBDataSaver;
import com.renrador.db.DataSaverFactory;
import com.renrador.scada.AISampleData;
import com.renrador.scada.AMSampleData;
import com.renrador.scada.AOSampleData;
import com.renrador.scada.DISampleData;
import com.renrador.scada.DMSampleData;
import com.renrador.scada.DOSampleData;
import com.renrador.trans.StationRealtimeDataSendThread;
import com.renrador.trans.StationSCADADataListenThread;
import com.renrador.util.PropertiesLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

public class StationServer extends Thread {
	private Properties props;
	/**
	 * PropertiesLoader reads this name in the constructor, and a read failure exits before any
	 * field below is set.
	 */
	private String propFileName = "station.properties"; 

	private InetAddress realtimeDataIP; //scada实时数据组播地址
	private int realtimeDataPort;		//scada实时数据端口
	private InetAddress bindLocalAddress; //绑定本地网卡地址
	private StationSCADADataListenThread listener;
	private InetAddress receiverIP;	//实时数据接收端IP(Local方式)
	private int receiverPort;		//实时数据接收端端口
	private String senderID;		//发送端ID
	private StationRealtimeDataSendThread realtimeSender;
	private DBDataSaver saver;
	private Logger log = Logger.getLogger(StationServer.class);
	
	/**
	 * Each check records a problem in error instead of exiting at once, so one run prints every
	 * missing key before System.exit(1). Only after all checks pass are the saver and both threads
	 * created.
	 */
	public StationServer(){
		try {
			props = PropertiesLoader.getProperties(propFileName);
		} catch (FileNotFoundException e) {
			// Exiting here matters, because continuing would leave props null and the first
			// getProperty call below would throw a NullPointerException.
			e.printStackTrace();
			System.exit(1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}

		String strIP = props.getProperty("RealtimeDataIP");
		boolean error = false;
		if( strIP == null ){
			System.err.println("请在"+propFileName+"中指定RealtimeDataIP");
			error = true;
		}else{
			try {
				realtimeDataIP = InetAddress.getByName(strIP);
			} catch (UnknownHostException e) {
				e.printStackTrace();
				error = true;
			}
		}
		
		String strPort = props.getProperty("RealtimeDataPort");
		if(strPort == null){
			System.err.println("请在"+propFileName+"中指定RealtimeDataPort");
			error = true;
		}else{
			// A value that is not a decimal integer makes parseInt throw NumberFormatException out
			// of the constructor instead of setting error.
			realtimeDataPort = Integer.parseInt(strPort);
		}
		
		//获取实时数据接收端IP的方法(RMI或Local)
		String getIPMethod = props.getProperty("GetReceiverIPMethod");
		// Only RMI or Local is accepted. With RMI nothing more is read and receiverIP stays null.
		// With Local, ReceiverIP must also be present and must resolve.
		if(getIPMethod == null){
			System.err.println("请在"+propFileName+"中指定GetReceiverIPMethod");
			error = true;
		}else if(!getIPMethod.equals("RMI") && !getIPMethod.equals("Local")){
			System.err.println("GetReceiverIPMethod必须为RMI或Local");
			error = true;
		}else if(getIPMethod.equals("Local")){
			String strReceiverIP = props.getProperty("ReceiverIP");
			if(strReceiverIP == null){
				System.err.println("请在"+propFileName+"中指定ReceiverIP");
				error = true;
			}else{
				try {
					receiverIP = InetAddress.getByName(strReceiverIP);
				} catch (UnknownHostException e) {
					System.err.println("无效的IP地址: " + strReceiverIP);
					error = true;
				}
			}
		}
		
		senderID = props.getProperty("SenderID");
		if(senderID == null){
			System.err.println("请在"+propFileName+"中指定SenderID");
			error = true;
		}
		
		// ReceiverPort is required in both modes, because both sender constructors take it.
		String strReceiverPort = props.getProperty("ReceiverPort");
		if(strReceiverPort == null){
			System.err.println("请在"+propFileName+"中指定ReceiverPort");
			error = true;
		}else{
			receiverPort = Integer.parseInt(strReceiverPort);
		}
		
		if(error){
			System.exit(1);
		}
		
		saver = DataSaverFactory.getDataSaver();
		log.info("获取DBDataSaver");

		listener = new StationSCADADataListenThread( bindLocalAddress, realtimeDataIP, realtimeDataPort, true);
		log.info("创建MulticastListener");

		listener.start();
		log.info("开始侦听");

		// For example, Local with a resolvable ReceiverIP gives a non-null receiverIP and the
		// three-argument constructor. RMI leaves it null and picks the two-argument one.
		if(receiverIP == null)
			realtimeSender = new StationRealtimeDataSendThread(receiverPort, senderID);
		else
			realtimeSender = new StationRealtimeDataSendThread(receiverIP, receiverPort, senderID);
		realtimeSender.start();
		log.info("开始发送实时数据");
	}
	
	/**
	 * Never returns. Each pass reads the six lists once, forwards the non-empty ones to the
	 * sender, and then saves them, so a pass's data reaches the sender before the database.
	 */
	public void run(){
		while(true){
			ArrayList<AISampleData> aiList = listener.getAIDataList(); 
			if( aiList.size() > 0 ){
				// A new ArrayList<Object> widens the element type for addDataList and gives the
				// sender a list object separate from aiList, which is still used for saving below.
				realtimeSender.addDataList(new ArrayList<Object>(aiList));
			}
			ArrayList<AMSampleData> amList = listener.getAMDataList(); 
			if( amList.size() > 0 ){
				realtimeSender.addDataList(new ArrayList<Object>(amList));
			}
			ArrayList<AOSampleData> aoList = listener.getAODataList(); 
			if( aoList.size() > 0 ){
				realtimeSender.addDataList(new ArrayList<Object>(aoList));
			}
			ArrayList<DISampleData> diList = listener.getDIDataList(); 
			if( diList.size() > 0 ){
				realtimeSender.addDataList(new ArrayList<Object>(diList));
			}
			ArrayList<DMSampleData> dmList = listener.getDMDataList(); 
			if( dmList.size() > 0 ){
				realtimeSender.addDataList(new ArrayList<Object>(dmList));
			}
			ArrayList<DOSampleData> doList = listener.getDODataList(); 
			if( doList.size() > 0 ){
				realtimeSender.addDataList(new ArrayList<Object>(doList));
			}
			
			// Only when all six lists are empty does the pass sleep 1 ms and start over, skipping
			// the save steps. This keeps the poll from spinning at full speed.
			if( aiList.isEmpty() && amList.isEmpty() && aoList.isEmpty()
					&& diList.isEmpty() && dmList.isEmpty() && doList.isEmpty() ){
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			
			// Saves run in the fixed order AI, AM, AO, DI, DM, DO. Each keeps retrying until the
			// saver returns true, pausing one second and calling reconnect between tries. While a
			// save keeps failing, this thread polls no new data.
			if( aiList.size() > 0 ){
				while( false == saver.saveAIDatas(aiList) ){
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					log.info("reconnect db");
					saver.reconnect();
				}
				log.info("save "+aiList.size()+" ai data");
			}
			if( amList.size() > 0 ){
				while( false == saver.saveAMDatas(amList) ){
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					log.info("reconnect db");
					saver.reconnect();
				}
				log.info("save "+amList.size()+" am data");
			}
			if( aoList.size() > 0 ){
				while( false == saver.saveAODatas(aoList) ){
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					log.info("reconnect db");
					saver.reconnect();
				}
				log.info("save "+aoList.size()+" ao data");
			}
			if( diList.size() > 0 ){
				while( false == saver.saveDIDatas(diList) ){
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					log.info("reconnect db");
					saver.reconnect();
				}
				log.info("save "+diList.size()+" di data");
			}
			if( dmList.size() > 0 ){
				while( false == saver.saveDMDatas(dmList) ){
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					log.info("reconnect db");
					saver.reconnect();
				}
				log.info("save "+dmList.size()+" dm data");
			}
			if( doList.size() > 0 ){
				while( false == saver.saveDODatas(doList) ){
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					log.info("reconnect db");
					saver.reconnect();
				}
				log.info("save "+doList.size()+" do data");
			}
		}
	}
	
	public static void main(String[] args) {
		// The constructor has already started the listener and sender threads, and start now runs
		// the poll-and-save loop on this object's own thread.
		StationServer server = new StationServer();
		server.start();
	}

}
