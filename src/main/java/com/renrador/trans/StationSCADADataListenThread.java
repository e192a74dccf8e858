/*
 * Keeps a TCP connection to a station's real-time data server, scans the byte stream for framed
 * point samples and caches them in memory for the main program to poll. At construction it
 * connects the socket and loads, through Hibernate, the tables that map transmit names to local
 * point IDs for the six point kinds. The run method then loops in readData, and any IOException
 * makes it reconnect once per second until it succeeds. Each decoded frame becomes a typed sample
 * and goes to an add overload, which keeps only strictly newer samples per point. Callers read
 * through the getXXDataList methods, which either drain the queued history (persistent) or copy
 * the latest-value maps; both sides synchronize on the same list or map objects.
 */
package com.renrador.trans;

import com.renrador.scada.AIPoint;
import com.renrador.scada.AISampleData;
import com.renrador.scada.AMPoint;
import com.renrador.scada.AMSampleData;
import com.renrador.scada.AOPoint;
import com.renrador.scada.AOSampleData;
import com.renrador.scada.DIPoint;
import com.renrador.scada.DISampleData;
import com.renrador.scada.DMPoint;
import com.renrador.scada.DMSampleData;
import com.renrador.scada.DOPoint;
import com.renrador.scada.DOSampleData;
import com.renrador.util.CppByteConvert;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * 
 * 监听线程,监听厂站实时数据并缓存在内存中,主程序从内存中获取这些数据
 * 
 */
public class StationSCADADataListenThread extends Thread{
	/**
	 * Replaced on every reconnect in run; readData wraps a fresh stream around whichever socket is
	 * current.
	 */
	private Socket socket;
	private InetSocketAddress realtimeAddress;
	private InetAddress bindLocalAddress;	//绑定的本地网卡地址, null为任意
	
	private Logger log=Logger.getLogger(StationSCADADataListenThread.class);
	
	/**
	 * Queues of every accepted sample, one per point kind. They are filled only when persistent is
	 * true, drained by the matching getter, and each is capped at maxQueueLen entries.
	 */
	private LinkedList<AISampleData> aiDataList;
	private LinkedList<AMSampleData> amDataList;
	private LinkedList<AOSampleData> aoDataList;
	private LinkedList<DISampleData> diDataList;
	private LinkedList<DMSampleData> dmDataList;
	private LinkedList<DOSampleData> doDataList;
	

	/*下列map用于根据传输点名快速查到本地点号*/
	private HashMap<String,Short> aiNameIDMap;
	/**
	 * Filled once by setUpNameIDMapping with trimmed names. readData uses these maps both to pick
	 * the point kind of an incoming name and to find its local ID.
	 */
	private HashMap<String,Short> amNameIDMap;
	private HashMap<String,Short> aoNameIDMap;
	private HashMap<String,Short> diNameIDMap;
	private HashMap<String,Short> dmNameIDMap;
	private HashMap<String,Short> doNameIDMap;
	/*下列map用于根据本地点号快速查到传输点名*/
	private HashMap<Short,String> aiIDNameMap;
	private HashMap<Short,String> amIDNameMap;
	private HashMap<Short,String> aoIDNameMap;
	private HashMap<Short,String> diIDNameMap;
	private HashMap<Short,String> dmIDNameMap;
	private HashMap<Short,String> doIDNameMap;
	
	
	/**
	 * Latest accepted sample for each local point ID, per kind. These are updated in every mode
	 * and are what the getters return when persistent is false.
	 */
	private HashMap<Short,AISampleData> latestAIData;
	private HashMap<Short,AMSampleData> latestAMData;
	private HashMap<Short,AOSampleData> latestAOData;
	private HashMap<Short,DISampleData> latestDIData;
	private HashMap<Short,DMSampleData> latestDMData;
	private HashMap<Short,DOSampleData> latestDOData;

	/**
	 * 是否将所有实时数据创建为Data对象并放入列表中
	 */
	private boolean persistent;
	
	/*各数据链表的最大长度*/
	private int maxQueueLen=200000;
	
	
	/**
	 * Connects before the thread starts and loads the point tables from the database, so
	 * construction blocks on both the network and the database. An UnknownHostException ends the
	 * JVM with status 1. Any other IOException is only printed and leaves an unconnected socket;
	 * run then fails on getInputStream and drops into its reconnect loop. The persistent flag
	 * chooses between the queue-draining and the latest-value behaviour of the getters.
	 */
	public StationSCADADataListenThread(InetAddress bindLocalAddress,InetAddress realtimeDataIP,int realtimeDataPort,boolean persistent) {
		super();
		try {
			realtimeAddress=new InetSocketAddress(realtimeDataIP,realtimeDataPort);
			this.bindLocalAddress=bindLocalAddress;
			socket=new Socket();
			// Port 0 lets the system choose an ephemeral port on the given interface; a null
			// bindLocalAddress binds to the wildcard address.
			socket.bind(new InetSocketAddress(bindLocalAddress,0));
			socket.connect(realtimeAddress);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.persistent=persistent;
		// The maps must exist before setUpNameIDMapping fills them, so these two calls cannot be
		// swapped.
		initData();
		setUpNameIDMapping();
	}
	
	private void initData(){
		aiDataList=new LinkedList<AISampleData>();
		amDataList=new LinkedList<AMSampleData>();
		aoDataList=new LinkedList<AOSampleData>();
		diDataList=new LinkedList<DISampleData>();
		dmDataList=new LinkedList<DMSampleData>();
		doDataList=new LinkedList<DOSampleData>();
		
		aiNameIDMap=new HashMap<String, Short>();
		amNameIDMap=new HashMap<String,Short>();
		aoNameIDMap=new HashMap<String,Short>();
		diNameIDMap=new HashMap<String,Short>();
		dmNameIDMap=new HashMap<String,Short>();
		doNameIDMap=new HashMap<String,Short>();
		
		aiIDNameMap=new HashMap<Short, String>();
		amIDNameMap=new HashMap<Short, String>();
		aoIDNameMap=new HashMap<Short, String>();
		diIDNameMap=new HashMap<Short, String>();
		dmIDNameMap=new HashMap<Short, String>();
		doIDNameMap=new HashMap<Short, String>();
		
		latestAIData=new HashMap<Short,AISampleData>();
		latestAMData=new HashMap<Short,AMSampleData>();
		latestAOData=new HashMap<Short,AOSampleData>();
		latestDIData=new HashMap<Short,DISampleData>();
		latestDMData=new HashMap<Short,DMSampleData>();
		latestDOData=new HashMap<Short,DOSampleData>();
	}
	
	@Override
	public void run(){
		// readData contains an endless loop, so it only returns by throwing. Each pass through
		// this loop is therefore one connection lifetime followed by a reconnect.
		while(!this.isInterrupted()&&!socket.isClosed()){
			try {
				readData();
			} catch (IOException ex) {
				//如果出现exception，说明连接断开了，关闭旧套接字，用新套接字重新连接
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The closed socket cannot be reused. The inner loop retries bind and connect once
				// per second until the socket is connected or the thread is interrupted.
				socket=new Socket();
				while(!this.isInterrupted()&&!socket.isConnected()){
					try {
						socket.bind(new InetSocketAddress(bindLocalAddress,0));
						socket.connect(realtimeAddress);
					} catch (IOException e) {
						e.printStackTrace();
						socket=new Socket();	//连接失败的套接字不能再连接
						try {
							sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}	
				}
			} 
		}
	}
	
	/**
	 * Reads frames until the stream fails. Each frame is the 4-byte header, a 4-byte payload
	 * length, then the payload: one type byte, a NUL-terminated GB2312 transmit name, an 8-byte
	 * reversed millisecond timestamp, and a value. The value is a 4-byte reversed float for type 1
	 * or a single byte for type 2. Every payload goes into the same 1024-byte buffer, so a length
	 * above 1024 is rejected.
	 */
	private void readData() throws IOException {
		byte[] buffer = new byte[1024];
		//SCADA实时数据的帧头，4个字节(0x20140303)
		 byte[] frameFlag = CppByteConvert.intToBytes(0x20140303);
		 int readSize=0;
		 // A new buffered stream is created per call, which happens once per connection because
		 // run calls this again only after a reconnect.
		 DataInputStream bis=new DataInputStream(new BufferedInputStream(socket.getInputStream(),512));
		
		 while(true){
			 //先读一个完整帧的头
			 int idx=0;
			 // Reads one byte at a time, advancing idx on each byte that matches the header and
			 // resetting it to 0 on a mismatch. The loop stops after four consecutive matching
			 // bytes, or at end of stream, where read returns -1.
			 while(idx<4&&(readSize=bis.read(buffer, 0, 1))==1){
				 if(buffer[0]==frameFlag[idx])
					 idx++;
				 else
					 idx=0;
			 }
			 //读到流末尾，说明连接断开了
			if(readSize<0)
				throw new EOFException("SCADA实时数据服务器关闭了连接");
			
			//取出数据长度(由4字节组成)
			bis.readFully(buffer, 0, 4);
			// On a bad length, continue goes back to header scanning. The unread payload bytes are
			// then skipped while the next header is sought, rather than parsed.
			int size=CppByteConvert.bytesToInt(buffer);
			if(size<0||size>buffer.length){
				log.debug("不正确的数据长度: "+size);
				continue;
			}
			//读出size长度的数据
			bis.readFully(buffer, 0, size);
			//包装成java.nio.ByteBuffer
			ByteBuffer buf=ByteBuffer.wrap(buffer);
			//读取数据类型(1:ai,am,ao  2:di,dm,do)
			byte type=buf.get();
			//读取传输点名
			String name=getPointSendName(buf);
			//如果不存在就什么也不做
			switch(type){
			// Type 1 names are tried against AI, then AM, then AO, so a name present in more than
			// one table is always treated as the first match. Names found in none of these three
			// are dropped without a log entry.
			case 1:{
				if(aiNameIDMap.containsKey(name)){
					AISampleData aiData=getAISampleData(buf,name);
					add(aiData);
				}else if(amNameIDMap.containsKey(name)){
					AMSampleData amData=getAMSampleData(buf,name);
					add(amData);
				}else if(aoNameIDMap.containsKey(name)){
					AOSampleData aoData=getAOSampleData(buf,name);
					add(aoData);
				}
				break;
			}
			// Type 2 follows the same order for DI, DM and DO, and logs names found in none of
			// them.
			case 2:{
				if(diNameIDMap.containsKey(name)){
					DISampleData diData=getDISampleData(buf,name);
					add(diData);
				}else if(dmNameIDMap.containsKey(name)){
					DMSampleData dmData=getDMSampleData(buf,name);
					add(dmData);
				}else if(doNameIDMap.containsKey(name)){
					DOSampleData doData=getDOSampleData(buf,name);
					add(doData);
				}else{
					log.info("传输点名"+name+"在数据库中不存在");
				}
				break;
			}	
			default:{
				log.debug("不正确的数据类型: "+type);
				break;
			}
			}
		}	
	}
	
	/**
	 * Accepts a sample only if the point has no cached sample yet or the new sample time is
	 * strictly later. For example, with a cached sample at 1000 ms, a new one at 1000 ms or 999 ms
	 * is discarded and not queued. An accepted sample replaces the cached one. When persistent, it
	 * is also appended unless the queue already holds maxQueueLen entries; in that case it is
	 * logged and left out of the queue but still cached.
	 */
	private void add(AISampleData aiData){
		short pointId=aiData.getPointId();
		AISampleData oldAIData=latestAIData.get(pointId);
		boolean isNew=false;
		if(oldAIData!=null){
			if(oldAIData.getSampleTime().getTime()<aiData.getSampleTime().getTime()){
				isNew=true;
			}
		}else{
			isNew=true;
		}
		if(isNew){
			synchronized (latestAIData) {
				latestAIData.put(pointId, aiData);	
			}
			if(persistent){
				synchronized (aiDataList) {
					if(aiDataList.size()<maxQueueLen)
						aiDataList.add(aiData);
					else
						log.info("aiDataList长度超限");
				}
			}
		}
	}
	/**
	 * Same acceptance rule and queueing as the AI overload, applied to AM samples.
	 */
	private void add(AMSampleData amData){
		short pointId=amData.getPointId();
		AMSampleData oldAMData=latestAMData.get(pointId);
		boolean isNew=false;
		if(oldAMData!=null){
			if(oldAMData.getSampleTime().getTime()<amData.getSampleTime().getTime()){
				isNew=true;
			}
		}else{
			isNew=true;
		}
		if(isNew){
			synchronized (latestAMData) {
				latestAMData.put(pointId, amData);	
			}
			if(persistent){
				synchronized (amDataList) {
					if(amDataList.size()<maxQueueLen)
						amDataList.add(amData);
					else
						log.info("amDataList长度超限");
				}
			}
		}
		
	}
	/**
	 * Same acceptance rule and queueing, applied to AO samples.
	 */
	private void add(AOSampleData aoData){
		short pointId=aoData.getPointId();
		AOSampleData oldAOData=latestAOData.get(pointId);
		boolean isNew=false;
		if(oldAOData!=null){
			if(oldAOData.getSampleTime().getTime()<aoData.getSampleTime().getTime()){
				isNew=true;
			}
		}else{
			isNew=true;
		}
		if(isNew){
			synchronized (latestAOData) {
				latestAOData.put(aoData.getPointId(), aoData);	
			}
			if(persistent){
				synchronized (aoDataList) {
					if(aoDataList.size()<maxQueueLen)
						aoDataList.add(aoData);
					else
						log.info("aoDataList长度超限");
				}
			}
		}
		
	}
	/**
	 * Same rule for DI samples; only the sample time is compared, never the state byte.
	 */
	private void add(DISampleData diData){
		short pointId=diData.getPointId();
		DISampleData oldDIData=latestDIData.get(pointId);
		boolean isNew=false;
		if(oldDIData!=null){
			if(oldDIData.getSampleTime().getTime()<diData.getSampleTime().getTime()){
				isNew=true;
			}
		}else{
			isNew=true;
		}
		if(isNew){
			synchronized (latestDIData) {
				latestDIData.put(pointId, diData);	
			}
			if(persistent){
				synchronized (diDataList) {
					if(diDataList.size()<maxQueueLen)
						diDataList.add(diData);
					else
						log.info("diDataList长度超限");
				}
			}
		}
		
	}
	/**
	 * Same rule and queueing for DM samples.
	 */
	private void add(DMSampleData dmData){
		short pointId=dmData.getPointId();
		DMSampleData oldDMData=latestDMData.get(pointId);
		boolean isNew=false;
		if(oldDMData!=null){
			if(oldDMData.getSampleTime().getTime()<dmData.getSampleTime().getTime()){
				isNew=true;
			}
		}else{
			isNew=true;
		}
		if(isNew){
			synchronized (latestDMData) {
				latestDMData.put(pointId, dmData);	
			}
			if(persistent){
				synchronized (dmDataList) {
					if(dmDataList.size()<maxQueueLen)
						dmDataList.add(dmData);
					else
						log.info("dmDataList长度超限");
				}
			}
		}
		
	}
	/**
	 * Same rule and queueing for DO samples.
	 */
	private void add(DOSampleData doData){
		short pointId=doData.getPointId();
		DOSampleData oldDOData=latestDOData.get(pointId);
		boolean isNew=false;
		if(oldDOData!=null){
			if(oldDOData.getSampleTime().getTime()<doData.getSampleTime().getTime()){
				isNew=true;
			}
		}else{
			isNew=true;
		}
		if(isNew){
			synchronized (latestDOData) {
				latestDOData.put(pointId, doData);	
			}
			if(persistent){
				synchronized (doDataList) {
					if(doDataList.size()<maxQueueLen)
						doDataList.add(doData);
					else
						log.info("doDataList长度超限");
				}
			}
		}
		
	}
	
	
	
	/**
	 * Copies bytes up to the first zero byte, at most 255, and moves buf past that zero when one
	 * is found within the limit. The bytes are then decoded as GB2312; if that charset is
	 * unavailable, the exception is printed and null is returned.
	 */
	private String getPointSendName(ByteBuffer buf){
		byte[] temp=new byte[255];
		int i=0;
		byte by;
		while(i<temp.length&&(by=buf.get())!=0)
			temp[i++]=by;
		//传输点名采用GB2312编码传输，需要转换成Java中的utf编码
		String name=null;
		try {
			name = new String(temp, 0, i,"gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return name;
	}
	
	/**
	 * The timestamp is read before the value because both are taken from the buffer position left
	 * just after the name. The ID comes from the map that readData has already checked for this
	 * name.
	 */
	private AISampleData getAISampleData(ByteBuffer buf,String name) {
		AISampleData data=new AISampleData();	
		data.setPointId(aiNameIDMap.get(name));
		long time=getTime(buf);
		data.setSampleTime(new Date(time));
		float value=getFloat(buf);
		data.setValue(value);
		return data;
	}
	

	/**
	 * The sender's bytes arrive in reverse order and ByteBuffer reads big-endian by default, so
	 * they are copied back to front first. For example, received bytes 00 00 80 3F become 3F 80 00
	 * 00, which reads as 1.0f.
	 */
	private float getFloat(ByteBuffer buf){
		byte[] temp=new byte[4];
		ByteBuffer tempBuf=ByteBuffer.wrap(temp);
		for(int i=0;i<4;i++)
			temp[3-i]=buf.get();       
		//发送端的4个字节是反序的，所以上面首先交换字节顺序
		float value=tempBuf.getFloat();
		return value;
	}
	
	/**
	 * Same reversal for an 8-byte millisecond count. For example, received bytes 01 00 00 00 00 00
	 * 00 00 become 00 00 00 00 00 00 00 01, giving 1 ms after the epoch, which the callers wrap in
	 * a Date.
	 */
	private long getTime(ByteBuffer buf){
		byte[] temp=new byte[8];
		ByteBuffer tempBuf=ByteBuffer.wrap(temp);
		for(int i=0;i<8;i++)
			temp[7-i]=buf.get();  
		long time=tempBuf.getLong();
		return time;
	}
	
	/**
	 * Same layout as AI: reversed timestamp, then reversed float.
	 */
	private AMSampleData getAMSampleData(ByteBuffer buf,String name) {
		AMSampleData data=new AMSampleData();	
		data.setPointId(amNameIDMap.get(name));
		long time=getTime(buf);
		data.setSampleTime(new Date(time));
		float value=getFloat(buf);
		data.setValue(value);
		return data;
	}
	
	/**
	 * Same layout as AI: reversed timestamp, then reversed float.
	 */
	private AOSampleData getAOSampleData(ByteBuffer buf,String name) {
		AOSampleData data=new AOSampleData();	
		data.setPointId(aoNameIDMap.get(name));
		long time=getTime(buf);
		data.setSampleTime(new Date(time));
		float value=getFloat(buf);
		data.setValue(value);
		return data;
	}
	
	/**
	 * The DI value is a single byte read directly, so no byte reversal applies.
	 */
	private DISampleData getDISampleData(ByteBuffer buf,String name) {
		DISampleData data=new DISampleData();	
		data.setPointId(diNameIDMap.get(name));
		long time=getTime(buf);
		data.setSampleTime(new Date(time));
		byte value=buf.get();
		data.setValue(value);
		return data;
	}
	
	/**
	 * Same layout as DI: reversed timestamp, then one value byte.
	 */
	private DMSampleData getDMSampleData(ByteBuffer buf,String name) {
		DMSampleData data=new DMSampleData();	
		data.setPointId(dmNameIDMap.get(name));
		long time=getTime(buf);
		data.setSampleTime(new Date(time));
		byte value=buf.get();
		data.setValue(value);
		return data;
	}
	
	/**
	 * Same layout as DI: reversed timestamp, then one value byte.
	 */
	private DOSampleData getDOSampleData(ByteBuffer buf,String name) {
		DOSampleData data=new DOSampleData();	
		data.setPointId(doNameIDMap.get(name));
		long time=getTime(buf);
		data.setSampleTime(new Date(time));
		byte value=buf.get();
		data.setValue(value);
		return data;
	}
	
	
	/**
	 * In persistent mode, returns every queued AI sample in arrival order and empties the queue,
	 * so each sample is handed out once. Otherwise, returns a copy of the current latest value per
	 * point; these values stay cached and are returned again on the next call. An empty list means
	 * nothing has arrived since the last drain, or no point has reported yet.
	 */
	public ArrayList<AISampleData> getAIDataList(){
		ArrayList<AISampleData> list=new ArrayList<AISampleData>();
		if(persistent){
			synchronized (aiDataList) {
				if(aiDataList.size()>0){
					for(int i=0;i<aiDataList.size();i++)
						list.add(aiDataList.get(i));
					aiDataList.clear();
				}
			}
		}else{
			synchronized (latestAIData) {
				Collection<AISampleData> collection=latestAIData.values();
				if(collection.size()>0){
					Iterator<AISampleData> it=collection.iterator();
					while(it.hasNext())
						list.add(it.next());
				}
			}
		}
		
		
		return list;
	}
	
	/**
	 * Same two modes as getAIDataList, applied to AM samples.
	 */
	public ArrayList<AMSampleData> getAMDataList(){
		ArrayList<AMSampleData> list=new ArrayList<AMSampleData>();
		if(persistent){
			synchronized (amDataList) {
				if(amDataList.size()>0){
					for(int i=0;i<amDataList.size();i++)
						list.add(amDataList.get(i));
					amDataList.clear();
				}
				
			}
		}else{
			synchronized (latestAMData) {
				Collection<AMSampleData> collection=latestAMData.values();
				if(collection.size()>0){
					Iterator<AMSampleData> it=collection.iterator();
					while(it.hasNext())
						list.add(it.next());
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Same two modes as getAIDataList, applied to AO samples.
	 */
	public ArrayList<AOSampleData> getAODataList(){
		ArrayList<AOSampleData> list=new ArrayList<AOSampleData>();
		if(persistent){
			synchronized (aoDataList) {
				if(aoDataList.size()>0){
					for(int i=0;i<aoDataList.size();i++)
						list.add(aoDataList.get(i));
					aoDataList.clear();
				}
				
			}
		}else{
			synchronized (latestAOData) {
				Collection<AOSampleData> collection=latestAOData.values();
				if(collection.size()>0){
					Iterator<AOSampleData> it=collection.iterator();
					while(it.hasNext())
						list.add(it.next());
				}
			}
		}
		
		
		return list;
	}
	
	/**
	 * Same two modes as getAIDataList, applied to DI samples.
	 */
	public ArrayList<DISampleData> getDIDataList(){
		ArrayList<DISampleData> list=new ArrayList<DISampleData>();
		if(persistent){
			synchronized (diDataList) {
				if(diDataList.size()>0){
					for(int i=0;i<diDataList.size();i++)
						list.add(diDataList.get(i));
					diDataList.clear();
				}
				
			}
		}else{
			synchronized (latestDIData) {
				Collection<DISampleData> collection=latestDIData.values();
				if(collection.size()>0){
					Iterator<DISampleData> it=collection.iterator();
					while(it.hasNext())
						list.add(it.next());
				}
			}
		}
		
		
		return list;
	}
	
	/**
	 * Same two modes as getAIDataList, applied to DM samples.
	 */
	public ArrayList<DMSampleData> getDMDataList(){
		ArrayList<DMSampleData> list=new ArrayList<DMSampleData>();
		if(persistent){
			synchronized (dmDataList) {
				if(dmDataList.size()>0){
					for(int i=0;i<dmDataList.size();i++)
						list.add(dmDataList.get(i));
					dmDataList.clear();
				}
				
			}
		}else{
			synchronized (latestDMData) {
				Collection<DMSampleData> collection=latestDMData.values();
				if(collection.size()>0){
					Iterator<DMSampleData> it=collection.iterator();
					while(it.hasNext())
						list.add(it.next());
				}
			}
		}
		
		
		return list;
	}
	
	/**
	 * Same two modes as getAIDataList, applied to DO samples.
	 */
	public ArrayList<DOSampleData> getDODataList(){
		ArrayList<DOSampleData> list=new ArrayList<DOSampleData>();
		if(persistent){
			synchronized (doDataList) {
				if(doDataList.size()>0){
					for(int i=0;i<doDataList.size();i++)
						list.add(doDataList.get(i));
					doDataList.clear();
				}
				
			}
		}else{
			synchronized (latestDOData) {
				Collection<DOSampleData> collection=latestDOData.values();
				if(collection.size()>0){
					Iterator<DOSampleData> it=collection.iterator();
					while(it.hasNext())
						list.add(it.next());
				}
			}
		}
		
		
		return list;
	}

	/**
	 * Builds a Hibernate SessionFactory from the default configuration, reads all six point
	 * tables, and fills both directions of each map with trimmed transmit names. Incoming names
	 * are not trimmed, so they must match the trimmed database value exactly. If two rows share a
	 * name, the later one in query order wins in the name-to-ID map. The session and factory are
	 * closed before returning, since only the maps are kept.
	 */
	private void setUpNameIDMapping(){
		SessionFactory factory=new Configuration().configure().buildSessionFactory();					
		Session session=factory.openSession();
		
		Query query=session.createQuery("from AIPoint");
		Iterator<AIPoint> itai=query.list().iterator();
		
		while(itai.hasNext()){
			AIPoint aiPoint=itai.next();
			aiNameIDMap.put(aiPoint.getPointSendName().trim(), aiPoint.getPointId());
			aiIDNameMap.put(aiPoint.getPointId(), aiPoint.getPointSendName().trim());
		}
		query=session.createQuery("from AMPoint");
		Iterator<AMPoint> itam=query.list().iterator();
		while(itam.hasNext()){
			AMPoint amPoint=itam.next();
			amNameIDMap.put(amPoint.getPointSendName().trim(), amPoint.getPointId());
			amIDNameMap.put(amPoint.getPointId(), amPoint.getPointSendName().trim());
		}
		query=session.createQuery("from AOPoint");
		Iterator<AOPoint> itao=query.list().iterator();
		while(itao.hasNext()){
			AOPoint aoPoint=itao.next();
			aoNameIDMap.put(aoPoint.getPointSendName().trim(), aoPoint.getPointId());
			aoIDNameMap.put(aoPoint.getPointId(), aoPoint.getPointSendName().trim());
		}
		query=session.createQuery("from DIPoint");
		Iterator<DIPoint> itdi=query.list().iterator();
		while(itdi.hasNext()){
			DIPoint diPoint=itdi.next();
			diNameIDMap.put(diPoint.getPointSendName().trim(), diPoint.getPointId());
			diIDNameMap.put(diPoint.getPointId(), diPoint.getPointSendName().trim());
		}
		query=session.createQuery("from DMPoint");
		Iterator<DMPoint> itdm=query.list().iterator();
		while(itdm.hasNext()){
			DMPoint dmPoint=itdm.next();
			dmNameIDMap.put(dmPoint.getPointSendName().trim(), dmPoint.getPointId());
			dmIDNameMap.put(dmPoint.getPointId(), dmPoint.getPointSendName().trim());
		}
		query=session.createQuery("from DOPoint");
		Iterator<DOPoint> itdo=query.list().iterator();
		while(itdo.hasNext()){
			DOPoint doPoint=itdo.next();
			doNameIDMap.put(doPoint.getPointSendName().trim(), doPoint.getPointId());
			doIDNameMap.put(doPoint.getPointId(), doPoint.getPointSendName().trim());
		}
		
		session.close();
		factory.close();
	}
	
}
