/*
 * Buffers the newest sample per point for six sample kinds and streams them over a non-blocking
 * TCP channel to a receiver, then polls for receipts. Producer threads call addDataList while the
 * run loop drains the maps under each map's own lock, encodes the samples into writeBuffer, writes
 * them and reads back 4-byte receipt counts. Connecting resolves the receiver IP, opens and
 * connects the channel, registers it with the selector, sends senderID and waits for a reply. Any
 * IOException or receipt timeout closes the channel and reconnects, and the loop never ends.
 */
package com.renrador.trans;

import com.renrador.net.IPGetter;
import com.renrador.scada.AISampleData;
import com.renrador.scada.AMSampleData;
import com.renrador.scada.AOSampleData;
import com.renrador.scada.DISampleData;
import com.renrador.scada.DMSampleData;
import com.renrador.scada.DOSampleData;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 实时数据发送服务
 * 向指定的IP和端口发送实时数据（各种类型）
 */
public class StationRealtimeDataSendThread extends Thread {

	//数据接受服务IP
	private InetAddress ip = null;
	//数据接收服务端口
	private int port;
	//本机数据发送服务标识
	private String senderID;
	//IP获取服务
	private IPGetter ipGetter;
	//使用远程RMI方式获取IP
	private boolean getIPThroughRMI = false;
	//收发缓冲区大小
	private int bufferSize = 512;
	
	/**
	 * Millisecond start point for the receipt timeout; run resets it each pass while no receipt is
	 * pending, and getResponse and getReceipts reset it whenever data is read.
	 */
	private long livedTime = 0;
	//私有选择器
	private Selector selector = null;
	//私有接收缓冲区
	private ByteBuffer readBuffer;
	//私有发送缓冲区
	private ByteBuffer writeBuffer;
	//私有Socket通道
	private SocketChannel channel = null;
	//私有SelectionKey
	private SelectionKey key = null;
	
	//以下数据表分别存储不同类型的数据
	//Map结构方式考虑到实时数据需要移除相同的上一个数据，保留当前数据
	private HashMap<Short, AISampleData> aiDataMap;
	private HashMap<Short, AMSampleData> amDataMap;
	private HashMap<Short, AOSampleData> aoDataMap;
	private HashMap<Short, DISampleData> diDataMap;
	private HashMap<Short, DMSampleData> dmDataMap;
	private HashMap<Short, DOSampleData> doDataMap;
	
	/**
	 * True from the end of send until getReceipts reads any data; getReceipts throws its timeout
	 * only while this is true.
	 */
	private boolean sendFlag = false;
	/**
	 * Seconds, shared by getResponse, write and getReceipts; elapsed milliseconds are divided by
	 * 1000 before comparing, so for example 30.9 s still counts as 30 and does not trip the ">"
	 * checks.
	 */
	private int timedout = 30;
	
	private Logger log = Logger.getLogger(StationRealtimeDataSendThread.class);
	
	/**
	 * 构造方法，通过IPGetter远程获取接收服务IP
	 * @param port
	 * @param senderID
	 */
	public StationRealtimeDataSendThread(
			int port, String senderID) {
		this.port = port;
		this.senderID = senderID;
		// With this flag set, getIP asks IPGetter on every connection attempt, so the receiver
		// address may change between reconnects.
		this.getIPThroughRMI = true;
		initData();
		this.ipGetter = new IPGetter();
		try {
			// A failure here is only printed, leaving selector null.
			selector = Selector.open();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 构造方法
	 * @param ip
	 * @param port
	 * @param senderID
	 */
	public StationRealtimeDataSendThread(InetAddress ip, int port, String senderID) {
		// getIPThroughRMI stays false, so getIP does nothing and this address is used for every
		// reconnect.
		this.ip = ip;
		this.port = port;
		this.senderID = senderID;
		initData();
		try {
			selector = Selector.open();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 初始化数据
	 */
	private void initData() {
		readBuffer = ByteBuffer.allocate(bufferSize);
		writeBuffer = ByteBuffer.allocate(bufferSize);
		aiDataMap = new HashMap<Short, AISampleData>();
		amDataMap = new HashMap<Short, AMSampleData>();
		aoDataMap = new HashMap<Short, AOSampleData>();
		diDataMap = new HashMap<Short, DISampleData>();
		dmDataMap = new HashMap<Short, DMSampleData>();
		doDataMap = new HashMap<Short, DOSampleData>();
	}
	
	@Override
	public void run() {
		log.info("连接数据接收服务器");
		connectToReceiver();
		log.info("建立与接收服务器的连接");
		while(true) {
			try {
				// While a receipt is pending livedTime is left alone, so the timeout keeps
				// counting from the last send or read.
				if(!sendFlag)
					livedTime = System.currentTimeMillis();	//没有待收的回执时，读超时从此刻算起
				// Draining runs every pass even when a receipt is still pending, so a new batch
				// can go out before the previous one is acknowledged.
				ArrayList<Object> sendList = getSendList();
				if(!sendList.isEmpty()) {
					log.info("发送数据");
					send(sendList);
					log.info("发送完成");
				}
				// Each pass waits up to 100 ms in select plus at most 10 ms of sleep here, which
				// paces the loop.
				getReceipts();
			} catch (TimedoutException e) {
				log.info("接收回执错误："+e.getMessage());
				log.info("关闭当前通道");
				closeChannel();
				log.info("重新连接接收服务器");
				connectToReceiver();
			} catch (IOException e) {
				log.info("数据发送错误："+e.getMessage());
				log.info("关闭当前通道");
				closeChannel();
				log.info("重新连接接收服务器");
				connectToReceiver();
			}
		}
	}
	
	
	/**
	 * 获取待发送数据列表
	 * @return
	 */
	private ArrayList<Object> getSendList() {
		// Each map is copied and cleared inside one lock, so a sample added by addDataList cannot
		// fall between values() and clear(); samples arriving later wait for the next call. The
		// list holds all AI samples first, then AM, AO, DI, DM and DO.
		ArrayList<Object> list = new ArrayList<Object>();
		
		synchronized(aiDataMap) {
			list.addAll(aiDataMap.values());
			aiDataMap.clear();
		}
		
		synchronized(amDataMap) {
			list.addAll(amDataMap.values());
			amDataMap.clear();
		}
		
		synchronized(aoDataMap) {
			list.addAll(aoDataMap.values());
			aoDataMap.clear();
		}
		
		synchronized(diDataMap) {
			list.addAll(diDataMap.values());
			diDataMap.clear();
		}
		
		synchronized(dmDataMap) {
			list.addAll(dmDataMap.values());
			dmDataMap.clear();
		}
		
		synchronized(doDataMap) {
			list.addAll(doDataMap.values());
			doDataMap.clear();
		}
		
		return list;
	}
	
	/**
	 * 调用Socket通道发送数据
	 * @param list
	 * @throws IOException
	 */
	private void send(ArrayList<Object> list) throws IOException {
		// Each record is a type byte (1 AI, 2 AM, 3 AO, 4 DI, 5 DM, 6 DO), the 2-byte point id,
		// the 8-byte sample time in epoch milliseconds, then the value; analog records use a
		// 4-byte float, making 15 bytes, in ByteBuffer's default big-endian order.
		writeBuffer.clear();
		for(int i = 0; i < list.size(); i ++) {
			Object obj = list.get(i);
			if(obj instanceof AISampleData) {
				AISampleData aiData = (AISampleData)obj;
				writeBuffer.put((byte) 1);
				writeBuffer.putShort(aiData.getPointId());
				writeBuffer.putLong(aiData.getSampleTime().getTime());
				writeBuffer.putFloat(aiData.getValue());
			} else if(obj instanceof AMSampleData) {
				AMSampleData amData = (AMSampleData)obj;
				writeBuffer.put((byte) 2);
				writeBuffer.putShort(amData.getPointId());
				writeBuffer.putLong(amData.getSampleTime().getTime());
				writeBuffer.putFloat(amData.getValue());
			} else if(obj instanceof AOSampleData) {
				AOSampleData aoData = (AOSampleData)obj;
				writeBuffer.put((byte) 3);
				writeBuffer.putShort(aoData.getPointId());
				writeBuffer.putLong(aoData.getSampleTime().getTime());
				writeBuffer.putFloat(aoData.getValue());
			} else if(obj instanceof DISampleData) {
				DISampleData diData = (DISampleData)obj;
				writeBuffer.put((byte) 4);
				writeBuffer.putShort(diData.getPointId());
				writeBuffer.putLong(diData.getSampleTime().getTime());
				writeBuffer.put(diData.getValue());
			} else if(obj instanceof DMSampleData) {
				DMSampleData dmData = (DMSampleData)obj;
				writeBuffer.put((byte) 5);
				writeBuffer.putShort(dmData.getPointId());
				writeBuffer.putLong(dmData.getSampleTime().getTime());
				writeBuffer.put(dmData.getValue());
			} else if(obj instanceof DOSampleData) {
				DOSampleData doData = (DOSampleData)obj;
				writeBuffer.put((byte) 6);
				writeBuffer.putShort(doData.getPointId());
				writeBuffer.putLong(doData.getSampleTime().getTime());
				writeBuffer.put(doData.getValue());
			} else {
				log.info("未知的对象");
			}
			//剩余空间不足一条记录时先发送
			if(writeBuffer.remaining() < 21) {
				writeBuffer.flip();
				write(writeBuffer);
				writeBuffer.clear();
			}
		}
		// Writes the final partial batch; run never calls send with an empty list.
		if(writeBuffer.position() > 0) {
			writeBuffer.flip();
			write(writeBuffer);
		}
		sendFlag = true;
	}
	
	/**
	 * 获取接收服务器IP
	 */
	private void getIP() {
		if(getIPThroughRMI) {
			InetAddress newIP = null;
			// Blocks, retrying once a second until IPGetter returns an address; an interrupt is
			// only printed and the loop goes on.
			while((newIP = ipGetter.getIP())==null) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					System.err.println("获取数据接收服务器IP错误："+e.getMessage());
					e.printStackTrace();
				}
			}
			// Compares by address text, so an equal address is kept without logging.
			if(ip == null || !newIP.getHostAddress().equals(ip.getHostAddress())) {
				ip = newIP;
				log.info("数据接收服务器新IP："+ip.getHostAddress());
			}
		}
	}
	
	
	/**
	 * 连接数据接收服务器，直至连接成功
	 */
	private void connectToReceiver() {
		//持续循环，直至连接到服务器为止
		while(true) {
			// The order is fixed: the channel must exist and be connected before it is registered,
			// and the sender ID must go out before the reply is awaited.
			try {
				//获取远程数据接收服务IP
				getIP();
				//打开通道
				openChannel();
				//连接接收服务器
				connect();
				
				//向选择器注册连接就绪类型，并返回selectionKey
				key = channel.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ);
				
				//发送本机接收服务标识
				sendID();
				//获取服务器返回信息
				String response = getResponse();
				log.info("接收到服务器回应信息: "+response);
				return;
			} catch (IOException e) {
				// Same cleanup as closeChannel, so the next attempt opens a fresh channel and key.
				if(channel != null) {
					if(channel.isOpen()) {
						try {
							log.info("close channel");
							channel.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					log.info("delete channel");
					channel = null;
					if(key != null) {
						log.info("cancel key");
						key.cancel();
						log.info("delete key");
						key = null;
					}
				}
				try {
					// Only IOException is caught here, and attempts repeat once a second with no
					// limit.
					sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			
		}
	}
	
	/**
	 * 获取服务器回应信息，30秒超时
	 * @return
	 * @throws IOException
	 */
	private String getResponse() throws IOException {
		long startTime = System.currentTimeMillis();
		long currentTime = 0;
		String response = null;
		do {
			//返回准备好操作的信道集的数量
			selector.select(100); 
			if(key.isReadable()) {
				readBuffer.clear();
				channel.read(readBuffer);
				readBuffer.flip();
				byte[] temp = new byte[readBuffer.limit()];
				readBuffer.get(temp);
				response = new String(temp);
				// If the peer has closed, read returns -1, the buffer stays empty and an empty
				// string is returned as the reply.
				livedTime = System.currentTimeMillis();
				return response;
			}
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			currentTime = System.currentTimeMillis();
			
		} while (((currentTime - startTime)/1000) <= timedout);
		
		log.info("接收Response超时");
		throw new IOException("Timed Out!");
	}
	
	/**
	 * 打开通道，配置为非阻塞方式
	 * @throws IOException
	 */
	private void openChannel() throws IOException {
		channel = SocketChannel.open();
		log.info("打开通道");
		// Non-blocking mode is required to register with the selector, and it is why connect may
		// return before the connection is finished.
		channel.configureBlocking(false);
	}
	
	/**
	 * 发送数据发送服务ID
	 * @throws IOException
	 */
	private void sendID() throws IOException {
		writeBuffer.clear();
		// The ID is encoded with the default charset and sent without a length prefix; it must fit
		// in the 512-byte buffer or put throws BufferOverflowException.
		writeBuffer.put(senderID.getBytes());
		writeBuffer.flip();
		write(writeBuffer);
	}
	
	/**
	 * 关闭通道
	 */
	private void closeChannel() {
		// A null channel makes this do nothing, so it can run after the connect loop has already
		// cleared the fields.
		if(channel != null) {
			if(channel.isOpen()) {
				try {
					log.info("close channel");
					channel.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			log.info("delete channel");
			channel = null;
			if(key != null) {
				log.info("cancel key");
				key.cancel();
				log.info("delete key");
				key = null;
			}
		}
	}
	
	/**
	 * 连接接收服务，假设已知远程接收服务IP地址，并已经打开套接字通道
	 * @throws IOException
	 */
	private void connect() throws IOException {
		
		// On a non-blocking channel this usually returns false; the loop below then spins on
		// finishConnect until the connection is done, and a refused or failed connection surfaces
		// as an IOException from finishConnect.
		boolean connected = channel.connect(new InetSocketAddress(ip, port));
		//如果没有立即连接到服务器
		if(!connected) {
			log.info("等待连接完成");
			while(channel.isConnectionPending()) {
				channel.finishConnect();
			}
			log.info("连接完成");
		}
	}
	

	/**
	 * 添加一批数据对象
	 * @param list
	 */
	public void addDataList(ArrayList<Object> list) {
		// Keyed by point id, so a later sample for the same point replaces the earlier one and
		// only the newest per point is sent; each put locks the same map object that getSendList
		// locks.
		for(int i = 0; i < list.size(); i ++) {
			Object obj = list.get(i);
			if(obj instanceof AISampleData) {
				AISampleData aiData = (AISampleData)obj;
				synchronized(aiDataMap) {
					aiDataMap.put(aiData.getPointId(), aiData);
				}
			} else if(obj instanceof AMSampleData) {
				AMSampleData amData = (AMSampleData)obj;
				synchronized(amDataMap) {
					amDataMap.put(amData.getPointId(), amData);
				}
			} else if(obj instanceof AOSampleData) {
				AOSampleData aoData = (AOSampleData)obj;
				synchronized(aoDataMap) {
					aoDataMap.put(aoData.getPointId(), aoData);
				}
			} else if(obj instanceof DISampleData) {
				DISampleData diData = (DISampleData)obj;
				synchronized (diDataMap) {
					diDataMap.put(diData.getPointId(), diData);
				}
			} else if(obj instanceof DMSampleData) {
				DMSampleData dmData = (DMSampleData)obj;
				synchronized (dmDataMap) {
					dmDataMap.put(dmData.getPointId(), dmData);
				}
			} else if(obj instanceof DOSampleData) {
				DOSampleData doData = (DOSampleData)obj;
				synchronized (doDataMap) {
					doDataMap.put(doData.getPointId(), doData);
				}
			} else {
				log.info("末知的对象");
			}
		}
	}
	
	/**
	 * 调用私有Socket通道写数据，带有缓冲区参数
	 * 调用前使用flip()方法准备好缓冲区
	 * @param buffer
	 * @throws IOException
	 */
	private void write(ByteBuffer buffer) throws IOException {
		// The caller must flip the buffer first; partial writes loop straight away until position
		// reaches limit.
		long startTime = System.currentTimeMillis();
		//检查ByteBuffer是否正常发送
		while(true) {
			int bytes = channel.write(buffer);
			// Only zero-byte writes sleep and check the clock, and the clock runs from the start
			// of the whole call, not from the last progress.
			if(bytes == 0) {
				try {
					sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				long currentTime = System.currentTimeMillis();
				if((currentTime - startTime)/1000 > timedout) {
					throw new IOException("写缓冲区超时");
				}
			} else if(buffer.position() == buffer.limit()){
				break;
			}
		}
	}
	
	/**
	 * 获取接收服务器回执
	 * @throws IOException
	 * @throws TimedoutException 
	 */
	private void getReceipts() throws IOException, TimedoutException {
		// select counts only keys newly added to the selected set, so clearing it first lets a
		// channel that is still readable be counted again.
		selector.selectedKeys().clear();	//只看本次select就绪的通道
		if(selector.select(100) > 0 && key.isReadable()) {
			readBuffer.clear();
			livedTime = System.currentTimeMillis();
			// End of stream means the receiver closed, which run answers by reconnecting.
			if(channel.read(readBuffer) < 0) {
				throw new IOException("接收服务器关闭了连接");
			}
			readBuffer.flip();
			// Each receipt is a 4-byte count; a trailing fragment shorter than 4 bytes is dropped
			// by the clear below.
			while(readBuffer.limit() - readBuffer.position() >= 4) {
				int len = readBuffer.getInt();
				log.info("服务器成功接收"+len+"条实时数据");
			}
			readBuffer.clear();
			sendFlag = false;
		} else {
			long currentTime = System.currentTimeMillis();
			// Example: a batch sent at t=0 with no reply trips this once 31 whole seconds have
			// passed, throwing TimedoutException so run reconnects.
			if(((currentTime - livedTime)/1000) > timedout) {
				if(sendFlag) {
					throw new TimedoutException("读通道超时");
				}
			} else {
				try {
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
			}
		}
		
	}
	
}
