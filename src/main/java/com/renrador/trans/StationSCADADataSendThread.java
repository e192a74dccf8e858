/*
 * Runs a background sender that pushes station SCADA samples, patrol item records, daily
 * production/sales records and CNG tank objects to a receiving server over a non-blocking socket,
 * then reads per-type receipts. On each connection it sends the sender ID and reads eleven long
 * maximum IDs from the server. It hands those IDs to the SCADADataLoader, so loading resumes after
 * the records the server already holds. Each pass of run loads batches and turns sample and item
 * lists into fixed-layout binary frames. Object lists become Java-serialized frames, and all
 * frames are written through one write loop before receipts are checked. The sendFlag and
 * livedTime fields tie sending to the receipt timeout, and any I/O error or receipt timeout closes
 * the channel and repeats the whole connect handshake.
 */
package com.renrador.trans;

import com.renrador.db.PSUpdateDataUtil;
import com.renrador.db.SCADADataLoader;
import com.renrador.net.IPGetter;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 向数据接收服务器发送站点SCADA数据的线程
 *
 */
public class StationSCADADataSendThread  extends Thread{
	
	Properties props=null;

	private int port;  //  接收服务器端口号
	private String senderID=null;        //  发送方编号
	private InetAddress senderIP=null;   //  发送方IP地址
	
	/**
	 * Polled by getIP for the receiver address; only the constructor that enables RMI lookup
	 * creates it, so otherwise it stays null.
	 */
	private IPGetter ipGetter;
	private InetAddress ip=null;     //  接收服务器IP
	private Selector selector=null;    //  Selector
	/**
	 * 512 bytes holds every binary frame built below: the largest sample frames (AI/AM/AO and
	 * DI/DM/DO) use 508 bytes, and LogicalItem and NumericItem frames use 506.
	 */
	private int bufferSize=512;        //  缓冲区大小
	/**
	 * Each serialized-object frame has a 6-byte header (type byte, count byte, int length), so one
	 * serialized object must fit in 2042 bytes.
	 */
	private int PSObjBufferSize=2048;  //传送当日生产运销对象对应的缓冲区大小
	/**
	 * Keeps receipt bytes across calls to getReceipts; compact there carries any partly received
	 * receipt over to the next read.
	 */
	private ByteBuffer readBuffer;     //  接收缓冲区
	private ByteBuffer writeBuffer;    //  发送缓冲区
	private ByteBuffer PSObjWriteBuffer; //生产运销日报表对象发送缓冲区
	private SocketChannel channel=null;   //  Socket通道
	private SelectionKey key=null;        //  通道关键字
	
	/**
	 * Set after any frame is written and cleared only after receipts are parsed; while it is true,
	 * run stops refreshing livedTime, so getReceipts can time out.
	 */
	private boolean sendFlag=false;    //  数据发送标识符
	
	/**
	 * The eleven max IDs are filled by getResponse in the server's order and passed to
	 * loader.reset on every connection.
	 */
	private long maxAIDataId=0;         //  服务器端AI数据的最大ID
	private long maxAMDataId=0;         //  服务器端AM数据的最大ID
	private long maxAODataId=0;         //  服务器端AO数据的最大ID
	private long maxDIDataId=0;         //  服务器端DI数据的最大ID
	private long maxDMDataId=0;         //  服务器端DM数据的最大ID
	private long maxDODataId=0;         //  服务器端DO数据的最大ID
	private long maxLogicalItemRecId=0; //  服务器端LogicalItem数据的最大ID
	private long maxNumericItemRecId=0; //  服务器端NumericItem数据的最大ID
	private long maxPSDataId=0;         //  生产运销日报数据最大ID
	private long maxCngTankAccoutId=0;  //  加气班次记录最大ID
	private long maxCngTankRecordId=0;  //  加气记录最大ID
	private long livedTime=0;             //  接收时最后一次读取数据时的时间，用于判定超时
	/**
	 * Compared against whole seconds from integer division, so a timeout fires only after more
	 * than 30 full seconds, e.g. at 31000 ms elapsed but not at 30999 ms.
	 */
	private int timedout=30;            //  判断读通道超时或发通道超时，单位为秒
	/**
	 * Set only by the constructor that takes no receiver address; when false, getIP leaves ip as
	 * given.
	 */
	private boolean getIPThroughRMI=false;  //  通过RMI获取接收服务器的IP
	
	private Logger log=Logger.getLogger(StationSCADADataSendThread.class);
	/**
	 * Passed to each of the eleven loader calls in every pass of run.
	 */
	private int batchSize=500;     //  每次读取记录的数量
	private SCADADataLoader loader;  //  数据读取器
	
	//  生产运销日报update数据变化后，发送给数据接收端处理
	private PSUpdateDataUtil psUpdateUtil; 
	/**
	 * Starts at construction time, so the first update send waits at least updateDataSendInterval
	 * after the thread is built.
	 */
	private long PSUpdateDataLastSendTime;   //  上一次发送PSUpdateData的时间
	private long updateDataSendInterval=5000L;  //  发送update data的时间最小间隔是5000毫秒
	
	/**
	 * Builds a sender that looks up the receiver address through ipGetter before each connection
	 * attempt; a failure to open the selector is only printed and leaves selector null.
	 */
	public StationSCADADataSendThread(int port,String senderID,InetAddress senderIP) {
		super();
		this.senderID = senderID;
		this.senderIP = senderIP;
		this.port = port;
		this.getIPThroughRMI=true;
		initData();
		
		ipGetter=new IPGetter();
		
		try {
			selector=Selector.open();
		} catch (IOException e) {
			e.printStackTrace();
		}
		loader=SCADADataLoader.getSCADADataLoader();
		psUpdateUtil=PSUpdateDataUtil.getPSUpdateDataUtil();
		this.PSUpdateDataLastSendTime=System.currentTimeMillis();
	}

	
	/**
	 * Builds a sender bound to a fixed receiver address; getIPThroughRMI stays false and ipGetter
	 * is never created, so getIP never changes ip.
	 */
	public StationSCADADataSendThread(InetAddress ip, int port,
			String senderID, InetAddress senderIP) {
		super();
		this.senderID = senderID;
		this.senderIP = senderIP;
		this.port = port;
		this.ip = ip;
		initData();
		try {
			selector=Selector.open();
		} catch (IOException e) {
			e.printStackTrace();
		}
		loader=SCADADataLoader.getSCADADataLoader();
		psUpdateUtil=PSUpdateDataUtil.getPSUpdateDataUtil();
		this.PSUpdateDataLastSendTime=System.currentTimeMillis();
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		// The receive and both send buffers are reused for every message, so they are allocated
		// once here, before any connection exists.
		readBuffer=ByteBuffer.allocate(bufferSize);
		writeBuffer=ByteBuffer.allocate(bufferSize);
		PSObjWriteBuffer=ByteBuffer.allocate(PSObjBufferSize);
	}
	
	/**
	 * 打开通道
	 * @throws IOException
	 */
	private void openChannel() throws IOException
	{
		this.channel=SocketChannel.open();
		// Non-blocking mode is required because connect polls finishConnect and the channel is
		// registered with a selector, which rejects blocking channels.
		this.channel.configureBlocking(false);
	}
	
	/**
	 * 关闭通道
	 */
	private void closeChannel()
	{
		// Tolerates a channel that was never opened or is already closed; the key is cancelled
		// only when a channel existed, and both fields end null so connectToReceiver can open a
		// fresh pair.
		if(channel!=null)
		{
			if(channel.isOpen())
			{
				try {
					channel.socket().close();
					channel.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			channel=null;
			if(key!=null)
			{
				key.cancel();
				key=null;
			}
		}
	}
	
	/**
	 * Loops forever: connect once, then each pass loads up to batchSize records of each kind,
	 * sends every non-empty batch, and sends pending update records at most once per
	 * updateDataSendInterval before checking receipts. Errors never end the thread; they close the
	 * channel and redo the full handshake, which also resets the loader to the server's max IDs.
	 */
	public void run()
	{
		log.info("连接数据接收服务器");
		connectToReceiver();    //  连接数据接收服务器
		log.info("建立与接收服务器的连接");
		// Starts receipt parsing from an empty receive buffer.
		readBuffer.clear();

		LinkedList<AISampleData> aiList;
		LinkedList<AMSampleData> amList;
		LinkedList<AOSampleData> aoList;
		LinkedList<DISampleData> diList;
		LinkedList<DMSampleData> dmList;
		LinkedList<DOSampleData> doList;
		LinkedList<LogicalItemRec> logicalList;
		LinkedList<NumericItemRec> numericList;
		LinkedList<ProductionSaleStat> psDataList;
		LinkedList<Cngtankaccout> cngTankAccoutList;
		LinkedList<Cngtankrecord> cngTankRecordList;
		
		//  PSUpdateData
		LinkedList<ProductionSaleStat> psUpdateDataList;
		LinkedList<Cngtankrecord> cngTRUpdateDataList;
		while(true)
		{
			try{
				if(!sendFlag)
					livedTime=System.currentTimeMillis();    //  没有待收的回执时，读超时从此刻算起
				// Each of the eleven loaders is asked for batchSize (500) records; the empty
				// checks below decide which lists are sent.
				aiList=loader.getAIData(batchSize);
				amList=loader.getAMData(batchSize);
				aoList=loader.getAOData(batchSize);
				diList=loader.getDIData(batchSize);
				dmList=loader.getDMData(batchSize);
				doList=loader.getDOData(batchSize);
				logicalList=loader.getLogicalItemRec(batchSize);
				numericList=loader.getNumericItemRec(batchSize);
				psDataList=loader.getPSData(batchSize);
				cngTankAccoutList=loader.getCngTankAccData(batchSize);
				cngTankRecordList=loader.getCngTankRecData(batchSize);
				
				//  获取update数据
				psUpdateDataList=this.psUpdateUtil.getPSUpdateData();
				cngTRUpdateDataList=this.psUpdateUtil.getCngTRUpdateData();
				
				// Sends run in a fixed type order; each send removes records from its list while
				// building frames, so the lists are emptied by sending.
				if(!aiList.isEmpty()){
					sendAIData(aiList);
					log.info("发送AI数据");
					sendFlag=true;
				}
				
				if(!amList.isEmpty()){
					sendAMData(amList);
					log.info("发送AM数据");
					sendFlag=true;
				}
				
				if(!aoList.isEmpty()){
					sendAOData(aoList);
					log.info("发送AO数据");
					sendFlag=true;
				}
				
				if(!diList.isEmpty()){
					sendDIData(diList);
					log.info("发送DI数据");
					sendFlag=true;
				}
				
				if(!dmList.isEmpty()){
					sendDMData(dmList);
					log.info("发送DM数据");
					sendFlag=true;
				}
				
				if(!doList.isEmpty()){
					sendDOData(doList);
					log.info("发送DO数据");
					sendFlag=true;
				}
				
				if(!logicalList.isEmpty()){
					sendLogicalItemRec(logicalList);
					log.info("发送LogicalItem数据");
					sendFlag=true;
				}
				
				if(!numericList.isEmpty()){
					sendNumericItemRec(numericList);
					log.info("发送NumericItem数据");
					sendFlag=true;
				}
				
				if(!psDataList.isEmpty()){
					sendPSData(psDataList);
					log.info("发送生产运销报表数据");
					sendFlag=true;
				}
				
				if(!cngTankAccoutList.isEmpty()){
					sendCngTankAccData(cngTankAccoutList);
					log.info("发送撬车加气班次数据");
					sendFlag=true;
				}
				
				if(!cngTankRecordList.isEmpty()){
					sendCngTankRecData(cngTankRecordList);
					log.info("发送撬车加气记录数据");
					sendFlag=true;
				}
				
				// Update records go out only if more than 5000 ms have passed since the last
				// update send. Example: last send at t=0, so a pass at t=4000 sends none and a
				// pass at t=5001 sends both non-empty lists.
				if(    (!psUpdateDataList.isEmpty() 
				    || !cngTRUpdateDataList.isEmpty() )
				    && System.currentTimeMillis()-this.PSUpdateDataLastSendTime>this.updateDataSendInterval ){
					if(!psUpdateDataList.isEmpty())
					{
						// The first ID is logged before sendUpdatePSData, because building the
						// frames removes the list's elements.
						log.info(new StringBuilder("发送修改的生产日报数据，id为")
							.append(psUpdateDataList.get(0).getId().longValue())
							.append("\n").toString());
						
						sendUpdatePSData(psUpdateDataList);
					}
					
					if(!cngTRUpdateDataList.isEmpty())
					{
						log.info(new StringBuilder("发送修改的撬车驾车记录数据，id为")
								.append(cngTRUpdateDataList.get(0).getId().longValue())
								.append("\n").toString());
						sendUpdateCngTRData(cngTRUpdateDataList);
					}
					
					this.PSUpdateDataLastSendTime=System.currentTimeMillis();
					
					sendFlag=true;    //  设置未收到回执标识
				}
				
				// Runs on every pass even when nothing was sent, so receipts for earlier sends are
				// still read and the timeout check still runs.
				getReceipts();
			}catch(TimedoutException e){
				//  接收回执错误后，重新连接接收服务器
				log.info(new StringBuilder("接收回执错误：")
				        .append(e.getMessage()).toString());
				log.info("关闭当前通道");
				// Reconnection blocks until the server answers the handshake, so no data is loaded
				// or sent while disconnected.
				closeChannel();
				log.info("重新连接接收服务器");
				connectToReceiver();    //  重新连接数据接收服务器
				log.info("恢复与接收服务器的连接");
				
			}catch(IOException e){
				//  发送或接收错误后，重新连接接收服务器
				log.info(new StringBuilder("数据发送错误：")
                        .append(e.getMessage()).toString());
				log.info("关闭当前通道");
				closeChannel();
				log.info("重新连接接收服务器");  //  重新连接数据接收服务器
				connectToReceiver();
				log.info("恢复与接收服务器的连接");
			}
		}
	}
	
	//  将数据帧集合发送给数据接收服务器
	private void sendDataFrame(ByteBuffer[] bufferArray)
	throws IOException
	{
		// Each frame arrives flipped (position 0, limit = frame length), so put copies the whole
		// frame into writeBuffer; frames are at most 508 bytes and fit its 512 bytes.
		for(int i=0;i < bufferArray.length;i++)
		{
			writeBuffer.clear();
			writeBuffer.put(bufferArray[i]);
			writeBuffer.flip();
			write(writeBuffer);
			writeBuffer.clear();			
		}
	}
	
	//  发送AI数据
	private void sendAIData(LinkedList<AISampleData> aiList)
	throws IOException
	{
		// Splitting first keeps every int time offset in range; each sub-list is then consumed by
		// the frame builder.
		LinkedList<LinkedList<AISampleData>> aiSubList=getAISubList(aiList);
		while(!aiSubList.isEmpty())
		{
			LinkedList<AISampleData> aiDataList=aiSubList.remove();
			ByteBuffer[] bufferArray=getAISendFrames(aiDataList);
			
			//  向数据接收服务器发送数据帧
			sendDataFrame(bufferArray);
		}
	}
	
	//  发送AM数据
	private void sendAMData(LinkedList<AMSampleData> amList)
	throws IOException
	{
		LinkedList<LinkedList<AMSampleData>> amSubList=getAMSubList(amList);
		while(!amSubList.isEmpty())
		{
			LinkedList<AMSampleData> amDataList=amSubList.remove();
			ByteBuffer[] bufferArray=getAMSendFrames(amDataList);
			//  向数据接收服务器发送数据帧
			sendDataFrame(bufferArray);
		}
	}
	
	//  发送AO数据
	private void sendAOData(LinkedList<AOSampleData> aoList)
	throws IOException
	{
		LinkedList<LinkedList<AOSampleData>> aoSubList=getAOSubList(aoList);
		while(!aoSubList.isEmpty())
		{
			LinkedList<AOSampleData> aoDataList=aoSubList.remove();
			ByteBuffer[] bufferArray=getAOSendFrames(aoDataList);
			//  向数据接收服务器发送数据帧
			sendDataFrame(bufferArray);
		}
	}
	
	//  发送DI数据
	private void sendDIData(LinkedList<DISampleData> diList)
	throws IOException
	{
		LinkedList<LinkedList<DISampleData>> diSubList=getDISubList(diList);
		while(!diSubList.isEmpty())
		{
			LinkedList<DISampleData> diDataList=diSubList.remove();
			ByteBuffer[] bufferArray=getDISendFrames(diDataList);
			//  向数据接收服务器发送数据帧
			sendDataFrame(bufferArray);
		}
	}
	
	//  发送DM数据
	private void sendDMData(LinkedList<DMSampleData> dmList)
	throws IOException
	{
		LinkedList<LinkedList<DMSampleData>> dmSubList=getDMSubList(dmList);
		while(!dmSubList.isEmpty())
		{
			LinkedList<DMSampleData> dmDataList=dmSubList.remove();
			ByteBuffer[] bufferArray=getDMSendFrames(dmDataList);
			//  向数据接收服务器发送数据帧
			sendDataFrame(bufferArray);
		}
	}
	
	//  发送DO数据
	private void sendDOData(LinkedList<DOSampleData> doList)
	throws IOException
	{
		LinkedList<LinkedList<DOSampleData>> doSubList=getDOSubList(doList);
		while(!doSubList.isEmpty())
		{
			LinkedList<DOSampleData> doDataList=doSubList.remove();
			ByteBuffer[] bufferArray=getDOSendFrames(doDataList);
			//  向数据接收服务器发送数据帧
			sendDataFrame(bufferArray);
		}
	}
	
	//  发送LogicalItem数据
	private void sendLogicalItemRec(LinkedList<LogicalItemRec> logicalList)
	throws IOException
	{
		// Same copy-and-write loop as sendDataFrame, written inline.
		ByteBuffer[] bufferArray=getLogicalSendFrames(logicalList);
		
		//  向数据接收服务器发送数据帧
		for(int i=0;i < bufferArray.length;i++)
		{
			writeBuffer.clear();
			writeBuffer.put(bufferArray[i]);
			writeBuffer.flip();
			write(writeBuffer);
			writeBuffer.clear();			
		}
	}
	
	//  发送NumericItem数据
	private void sendNumericItemRec(LinkedList<NumericItemRec> numericList)
	throws IOException
	{
		ByteBuffer[] bufferArray=getNumericSendFrames(numericList);
		
		//  向数据接收服务器发送数据帧
		for(int i=0;i < bufferArray.length;i++)
		{
			writeBuffer.clear();
			writeBuffer.put(bufferArray[i]);
			writeBuffer.flip();
			write(writeBuffer);
			writeBuffer.clear();			
		}
	}
	
	//  发送当日生产运销报表数据
	private void sendPSData(LinkedList<ProductionSaleStat> psDataList)
	throws IOException
	{
		// Serialized-object frames go through the 2048-byte PSObjWriteBuffer because they can
		// exceed the 512-byte writeBuffer.
		ByteBuffer[] bufferArray=getPSSendFrames(psDataList);
		
		//  向数据接收服务器发送数据帧
		for(int i=0;i < bufferArray.length;i++)
		{
			PSObjWriteBuffer.clear();
			PSObjWriteBuffer.put(bufferArray[i]);
			PSObjWriteBuffer.flip();
			write(PSObjWriteBuffer);
			PSObjWriteBuffer.clear();			
		}
	}
	
	//  发送当日撬车加气班次数据
	private void sendCngTankAccData(LinkedList<Cngtankaccout> cngTankAccoutList)
	throws IOException
	{
		ByteBuffer[] bufferArray=getCngTankAccSendFrames(cngTankAccoutList);
		
		//  向数据接收服务器发送数据帧
		for(int i=0;i < bufferArray.length;i++)
		{
			PSObjWriteBuffer.clear();
			PSObjWriteBuffer.put(bufferArray[i]);
			PSObjWriteBuffer.flip();
			write(PSObjWriteBuffer);
			PSObjWriteBuffer.clear();			
		}
	}
	
	//  发送当日撬车加气记录数据
	private void sendCngTankRecData(LinkedList<Cngtankrecord> cngTankRecordList)
	throws IOException
	{
		ByteBuffer[] bufferArray=getCngTankRecSendFrames(cngTankRecordList);
		
		//  向数据接收服务器发送数据帧
		for(int i=0;i < bufferArray.length;i++)
		{
			PSObjWriteBuffer.clear();
			PSObjWriteBuffer.put(bufferArray[i]);
			PSObjWriteBuffer.flip();
			write(PSObjWriteBuffer);
			PSObjWriteBuffer.clear();			
		}
	}
	
	//  发送修改的生产运销日报表数据
	private void sendUpdatePSData(LinkedList<ProductionSaleStat> psDataList)
	throws IOException
	{
		ByteBuffer[] bufferArray=getUpdatePSDataSendFrames(psDataList);
		
		//  向数据接收服务器发送数据帧
		for(int i=0;i < bufferArray.length;i++)
		{
			PSObjWriteBuffer.clear();
			PSObjWriteBuffer.put(bufferArray[i]);
			PSObjWriteBuffer.flip();
			write(PSObjWriteBuffer);
			PSObjWriteBuffer.clear();			
		}
	}
	
	private void sendUpdateCngTRData(LinkedList<Cngtankrecord> cngTRUpdateDataList)
	throws IOException
	{
		ByteBuffer[] bufferArray=getUpdateCngTRDataSendFrames(cngTRUpdateDataList);
		
		//  向数据接收服务器发送数据帧
		for(int i=0;i < bufferArray.length;i++)
		{
			PSObjWriteBuffer.clear();
			PSObjWriteBuffer.put(bufferArray[i]);
			PSObjWriteBuffer.flip();
			write(PSObjWriteBuffer);
			PSObjWriteBuffer.clear();			
		}
	}
	
	//  获取发送AI数据帧
	private ByteBuffer[] getAISendFrames(LinkedList<AISampleData> aiList)
	{
		// Packs up to 49 samples per frame: an 18-byte header (type 1, count, first ID, first
		// sample time) plus 10 bytes per sample (short point, int offset, float value), so 18 +
		// 49×10 = 508 bytes. Example: 120 samples give 120/49 = 2 with remainder 22, so 3 frames
		// of 49, 49 and 22.
		int len=aiList.size()/49;
		byte remd=(byte)(aiList.size()%49);
		if(remd!=0)
			len++;

		ByteBuffer[] bufferArray=new ByteBuffer[len];
		for(int i=0;i < len;i++)
		{
			bufferArray[i]=ByteBuffer.allocate(bufferSize);
			bufferArray[i].put((byte)1);
			// Only the last frame carries the remainder; when the size is an exact multiple of 49,
			// every frame holds 49.
			byte num=(remd!=0) && (i >= len-1) ? remd : (byte)49 ;
			bufferArray[i].put(num);
			// Peeked, not removed, so the header record is also the first sample written in this
			// frame and its own offset is 0.
			AISampleData firstAIData=aiList.getFirst();   //  第一个数据
			bufferArray[i].putLong(firstAIData.getId());
			bufferArray[i].putLong(firstAIData.getSampleTime().getTime());
			
			for(int j=0;j<num;j++)
			{
				AISampleData aiData=aiList.remove();
				bufferArray[i].putShort(aiData.getPointId());
				// Offsets are milliseconds from this frame's first sample and are cast to int.
				int offset=(int)(aiData.getSampleTime().getTime()
						     -firstAIData.getSampleTime().getTime());
				bufferArray[i].putInt(offset);
				bufferArray[i].putFloat(aiData.getValue());
				
			}
			bufferArray[i].flip();   //  准备发送数据
		}
		
		return bufferArray;
	}
	
	//  获取AI数据子集合，每个子集合内的时间偏移量不超过int范围
	private LinkedList<LinkedList<AISampleData>> getAISubList(LinkedList<AISampleData> aiList)
	{
		// When last minus first sample time is at most Integer.MAX_VALUE ms (about 24.8 days),
		// returns the input list itself as the only element. Otherwise walks the list in order and
		// starts a new sub-list whenever a sample lies more than that beyond the current
		// sub-list's start, which then becomes the new start. The list must be non-empty, since
		// getFirst and getLast throw on an empty list; run only passes non-empty lists.
		LinkedList<LinkedList<AISampleData>> aiDataList=new LinkedList<LinkedList<AISampleData>>();
		long endTime=aiList.getLast().getSampleTime().getTime();
		long startTime=aiList.getFirst().getSampleTime().getTime();
		if( (endTime-startTime) > Integer.MAX_VALUE )
		{
			LinkedList<AISampleData> subList=new LinkedList<AISampleData>();
			aiDataList.add(subList);
			for(AISampleData aiData : aiList)
			{
				if( (aiData.getSampleTime().getTime()-startTime) 
						<= Integer.MAX_VALUE )
				{
					subList.add(aiData);
				}else{
					subList=new LinkedList<AISampleData>();
					aiDataList.add(subList);
					subList.add(aiData);
					startTime=aiData.getSampleTime().getTime();
				}
			}
		}else{
			aiDataList.add(aiList);
			return aiDataList;
		}
		return aiDataList;
	}
	
	//  获取AM数据子集合
	private LinkedList<LinkedList<AMSampleData>> getAMSubList(LinkedList<AMSampleData> amList)
	{
		// Same splitting rule as getAISubList, applied to AM samples.
		LinkedList<LinkedList<AMSampleData>> amDataList=new LinkedList<LinkedList<AMSampleData>>();
		long endTime=amList.getLast().getSampleTime().getTime();
		long startTime=amList.getFirst().getSampleTime().getTime();
		if( (endTime-startTime) > Integer.MAX_VALUE )
		{
			LinkedList<AMSampleData> subList=new LinkedList<AMSampleData>();
			amDataList.add(subList);
			for(AMSampleData amData : amList)
			{
				if( (amData.getSampleTime().getTime()-startTime) 
						<= Integer.MAX_VALUE )
				{
					subList.add(amData);
				}else{
					subList=new LinkedList<AMSampleData>();
					amDataList.add(subList);
					subList.add(amData);
					startTime=amData.getSampleTime().getTime();
				}
			}
		}else{
			amDataList.add(amList);
			return amDataList;
		}
		return amDataList;
	}
	
	//  获取AO数据子集合
	private LinkedList<LinkedList<AOSampleData>> getAOSubList(LinkedList<AOSampleData> aoList)
	{
		// Same splitting rule as getAISubList, applied to AO samples.
		LinkedList<LinkedList<AOSampleData>> aoDataList=new LinkedList<LinkedList<AOSampleData>>();
		long endTime=aoList.getLast().getSampleTime().getTime();
		long startTime=aoList.getFirst().getSampleTime().getTime();
		if( (endTime-startTime) > Integer.MAX_VALUE )
		{
			LinkedList<AOSampleData> subList=new LinkedList<AOSampleData>();
			aoDataList.add(subList);
			for(AOSampleData aoData : aoList)
			{
				if( (aoData.getSampleTime().getTime()-startTime) 
						<= Integer.MAX_VALUE )
				{
					subList.add(aoData);
				}else{
					subList=new LinkedList<AOSampleData>();
					aoDataList.add(subList);
					subList.add(aoData);
					startTime=aoData.getSampleTime().getTime();
				}
			}
		}else{
			aoDataList.add(aoList);
			return aoDataList;
		}
		return aoDataList;
	}
	
	//  获取DI数据子集合
	private LinkedList<LinkedList<DISampleData>> getDISubList(LinkedList<DISampleData> diList)
	{
		// Same splitting rule as getAISubList, applied to DI samples.
		LinkedList<LinkedList<DISampleData>> diDataList=new LinkedList<LinkedList<DISampleData>>();
		long endTime=diList.getLast().getSampleTime().getTime();
		long startTime=diList.getFirst().getSampleTime().getTime();
		if( (endTime-startTime) > Integer.MAX_VALUE )
		{
			LinkedList<DISampleData> subList=new LinkedList<DISampleData>();
			diDataList.add(subList);
		    for(DISampleData diData : diList)
			{
				if( (diData.getSampleTime().getTime()-startTime) 
						<= Integer.MAX_VALUE )
				{
					subList.add(diData);
				}else{
					subList=new LinkedList<DISampleData>();
					diDataList.add(subList);
					subList.add(diData);
					startTime=diData.getSampleTime().getTime();
				}
			}
		}else{
			diDataList.add(diList);
			return diDataList;
		}
		return diDataList;
	}
	
	//  获取DM数据子集合
	private LinkedList<LinkedList<DMSampleData>> getDMSubList(LinkedList<DMSampleData> dmList)
	{
		// Same splitting rule as getAISubList, applied to DM samples.
		LinkedList<LinkedList<DMSampleData>> dmDataList=new LinkedList<LinkedList<DMSampleData>>();
		long endTime=dmList.getLast().getSampleTime().getTime();
		long startTime=dmList.getFirst().getSampleTime().getTime();
		if( (endTime-startTime) > Integer.MAX_VALUE )
		{
			LinkedList<DMSampleData> subList=new LinkedList<DMSampleData>();
			dmDataList.add(subList);
		    for(DMSampleData dmData : dmList)
			{
				if( (dmData.getSampleTime().getTime()-startTime) 
						<= Integer.MAX_VALUE )
				{
					subList.add(dmData);
				}else{
					subList=new LinkedList<DMSampleData>();
					dmDataList.add(subList);
					subList.add(dmData);
					startTime=dmData.getSampleTime().getTime();
				}
			}
		}else{
			dmDataList.add(dmList);
			return dmDataList;
		}
		return dmDataList;
	}
	
	//  获取DO数据子集合
	private LinkedList<LinkedList<DOSampleData>> getDOSubList(LinkedList<DOSampleData> doList)
	{
		// Same splitting rule as getAISubList, applied to DO samples.
		LinkedList<LinkedList<DOSampleData>> doDataList=new LinkedList<LinkedList<DOSampleData>>();
		long endTime=doList.getLast().getSampleTime().getTime();
		long startTime=doList.getFirst().getSampleTime().getTime();
		if( (endTime-startTime) > Integer.MAX_VALUE )
		{
			LinkedList<DOSampleData> subList=new LinkedList<DOSampleData>();
			doDataList.add(subList);
		    for(DOSampleData doData : doList)
			{
				if( (doData.getSampleTime().getTime()-startTime) 
						<= Integer.MAX_VALUE )
				{
					subList.add(doData);
				}else{
					subList=new LinkedList<DOSampleData>();
					doDataList.add(subList);
					subList.add(doData);
					startTime=doData.getSampleTime().getTime();
				}
			}
		}else{
			doDataList.add(doList);
			return doDataList;
		}
		return doDataList;
	}
	
	//  获取发送AM数据帧
	private ByteBuffer[] getAMSendFrames(LinkedList<AMSampleData> amList)
	{
		// Same layout and 49-sample limit as the AI frames, with type byte 2.
		int len=amList.size()/49;
		byte remd=(byte)(amList.size()%49);
		if(remd!=0)
			len++;

		ByteBuffer[] bufferArray=new ByteBuffer[len];
		for(int i=0;i < len;i++)
		{
			bufferArray[i]=ByteBuffer.allocate(bufferSize);
			bufferArray[i].put((byte)2);
			byte num=(remd!=0) && (i >= len-1) ? remd : (byte)49 ;
			bufferArray[i].put(num); //  AM数据数量
			AMSampleData firstAMData=amList.getFirst();   //  第一个数据
			bufferArray[i].putLong(firstAMData.getId());
			bufferArray[i].putLong(firstAMData.getSampleTime().getTime());
			
			for(int j=0;j<num;j++)
			{
				AMSampleData amData=amList.remove();
				bufferArray[i].putShort(amData.getPointId());
				int offset=(int)(amData.getSampleTime().getTime()
						     -firstAMData.getSampleTime().getTime());
				bufferArray[i].putInt(offset);
				bufferArray[i].putFloat(amData.getValue());
				
			}
			bufferArray[i].flip();   //  准备发送数据
		}
		
		return bufferArray;
	}
	
	//  获取发送AO数据帧
	private ByteBuffer[] getAOSendFrames(LinkedList<AOSampleData> aoList)
	{
		// Same layout and 49-sample limit as the AI frames, with type byte 3.
		int len=aoList.size()/49;
		byte remd=(byte)(aoList.size()%49);
		if(remd!=0)
			len++;

		ByteBuffer[] bufferArray=new ByteBuffer[len];
		for(int i=0;i < len;i++)
		{
			bufferArray[i]=ByteBuffer.allocate(bufferSize);
			bufferArray[i].put((byte)3);
			byte num=(i >= len-1 ) && (remd!=0)
					 ? remd : (byte)49 ;
			bufferArray[i].put(num);
			AOSampleData firstAOData=aoList.getFirst();   //  第一个数据
			bufferArray[i].putLong(firstAOData.getId());
			bufferArray[i].putLong(firstAOData.getSampleTime().getTime()); //  时间
			
			for(int j=0;j<num;j++)
			{
				AOSampleData aoData=aoList.remove();
				bufferArray[i].putShort(aoData.getPointId());   //  点ID
				int offset=(int)(aoData.getSampleTime().getTime()
					     -firstAOData.getSampleTime().getTime());  //  时间偏移量，相对于第一个数据
				bufferArray[i].putInt(offset);
				bufferArray[i].putFloat(aoData.getValue());
			}
			bufferArray[i].flip();   //  准备发送数据
		}
		return bufferArray;
	}
	
	//  获取发送DI数据帧
	private ByteBuffer[] getDISendFrames(LinkedList<DISampleData> diList)
	{
		// Digital frames store a one-byte value, so each sample takes 7 bytes (short, int, byte)
		// and 70 fit: 18 + 70×7 = 508 bytes; the type byte is 4.
		int len=diList.size()/70;
		byte remd=(byte)(diList.size()%70);
		if(remd!=0)
			len++;

		ByteBuffer[] bufferArray=new ByteBuffer[len];
		for(int i=0;i < len;i++)
		{
			bufferArray[i]=ByteBuffer.allocate(bufferSize);
			bufferArray[i].put((byte)4);
			byte num=(i >= len-1) && (remd!=0) 
					 ? remd : (byte)70 ;
			bufferArray[i].put(num);
			DISampleData firstDIData=diList.getFirst();   //  第一个数据
			bufferArray[i].putLong(firstDIData.getId());
			bufferArray[i].putLong(firstDIData.getSampleTime().getTime());
			
			for(int j=0;j<num;j++)
			{
				DISampleData diData=diList.remove();
				bufferArray[i].putShort(diData.getPointId());
				int offset=(int)(diData.getSampleTime().getTime()
					      	 -firstDIData.getSampleTime().getTime());
				bufferArray[i].putInt(offset);
				bufferArray[i].put(diData.getValue());
			}
			bufferArray[i].flip();   //  准备发送数据
		}
		
		return bufferArray;
	}
	
	//  获取发送DM数据帧
	private ByteBuffer[] getDMSendFrames(LinkedList<DMSampleData> dmList)
	{
		// Same 7-byte sample layout and 70-sample limit as DI frames, with type byte 5.
		int len=dmList.size()/70;
		byte remd=(byte)(dmList.size()%70);
		if(remd!=0)
			len++;

		ByteBuffer[] bufferArray=new ByteBuffer[len];
		for(int i=0;i < len;i++)
		{
			bufferArray[i]=ByteBuffer.allocate(bufferSize);
			bufferArray[i].put((byte)5);
			byte num=(i >= len-1) && (remd!=0) 
					? remd : (byte)70 ;
			bufferArray[i].put(num);
			DMSampleData firstDMData=dmList.getFirst();   //  第一个数据
			bufferArray[i].putLong(firstDMData.getId());
			bufferArray[i].putLong(firstDMData.getSampleTime().getTime());
			
			for(int j=0;j<num;j++)
			{
				DMSampleData dmData=dmList.remove();
				bufferArray[i].putShort(dmData.getPointId());
				int offset=(int)(dmData.getSampleTime().getTime()
						 -firstDMData.getSampleTime().getTime());
				bufferArray[i].putInt(offset);
                bufferArray[i].put(dmData.getValue());
			}
			bufferArray[i].flip();   //  准备发送数据
		}
		
		return bufferArray;
	}
	
	//  获取发送DO数据帧
	private ByteBuffer[] getDOSendFrames(LinkedList<DOSampleData> doList)
	{
		// Same 7-byte sample layout and 70-sample limit as DI frames, with type byte 6.
		int len=doList.size()/70;
		byte remd=(byte)(doList.size()%70);
		if(remd!=0)
			len++;

		ByteBuffer[] bufferArray=new ByteBuffer[len];
		for(int i=0;i < len;i++)
		{
			bufferArray[i]=ByteBuffer.allocate(bufferSize);
			bufferArray[i].put((byte)6);
			byte num=(i >= len-1) && (remd!=0) 
				     ? remd : (byte)70 ;
			bufferArray[i].put(num);
			DOSampleData firstDOData=doList.getFirst();   //  第一个数据
			bufferArray[i].putLong(firstDOData.getId());
			bufferArray[i].putLong(firstDOData.getSampleTime().getTime());
			
			for(int j=0;j<num;j++)
			{
				DOSampleData doData=doList.remove();
				bufferArray[i].putShort(doData.getPointId());
				int offset=(int)(doData.getSampleTime().getTime()
					      -firstDOData.getSampleTime().getTime());
				bufferArray[i].putInt(offset);
                bufferArray[i].put(doData.getValue());
			}
			bufferArray[i].flip();   //  准备发送数据
		}
		return bufferArray;
	}
	
	//  获取LogicalItem数据帧
	private ByteBuffer[] getLogicalSendFrames(LinkedList<LogicalItemRec> logicalList)
	{
		// LogicalItem frames have only a 2-byte header (type 7, count), and each record carries
		// its full fields: long record ID, int item ID, long time and one value byte, 21 bytes
		// each. So 24 records use 2 + 24×21 = 506 bytes. Example: 50 records give frames of 24, 24
		// and 2.
		int len=logicalList.size()/24;
		byte remd=(byte)(logicalList.size()%24);
		if(remd!=0)
			len++;

		ByteBuffer[] bufferArray=new ByteBuffer[len];
		for(int i=0;i < len;i++)
		{
			bufferArray[i]=ByteBuffer.allocate(bufferSize);
			bufferArray[i].put((byte)7);
			byte num=(i >= len-1) && (remd!=0)
				     ? remd : (byte)24 ;
			bufferArray[i].put(num);
			
			for(int j=0;j < num;j++)
			{
				LogicalItemRec logicalRec=logicalList.remove();
				bufferArray[i].putLong( logicalRec.getRecId() );
				int itemId=logicalRec.getItemId();
				bufferArray[i].putInt(itemId);
				long recTime=logicalRec.getRecTime().getTime();
				bufferArray[i].putLong(recTime);
				bufferArray[i].put( logicalRec.getRecValue() );
			}
			bufferArray[i].flip();   //  准备发送数据
		}
		
		return bufferArray;
	}
	
	//  获取NumericItem数据帧
	private ByteBuffer[] getNumericSendFrames(LinkedList<NumericItemRec> numericList)
	{
		// NumericItem frames use type 8 and 28 bytes per record (long, int, long, double), so 18
		// records use 2 + 18×28 = 506 bytes.
		int len=numericList.size()/18;
		byte remd=(byte)(numericList.size()%18);
		if(remd!=0)
			len++;

		ByteBuffer[] bufferArray=new ByteBuffer[len];
		for(int i=0;i < len;i++)
		{
			bufferArray[i]=ByteBuffer.allocate(bufferSize);
			bufferArray[i].put((byte)8);
			byte num=(i >= len-1) && (remd!=0) 
				     ? remd : (byte)18 ;
			bufferArray[i].put(num);
			
			for(int j=0;j < num;j++)
			{
				NumericItemRec numericRec=numericList.remove();
				bufferArray[i].putLong( numericRec.getRecId() );
				int itemId=numericRec.getItemId();
				bufferArray[i].putInt(itemId);
				long recTime=numericRec.getRecTime().getTime();
				bufferArray[i].putLong(recTime);
				bufferArray[i].putDouble(numericRec.getRecValue() );
			}
			bufferArray[i].flip();   //  准备发送数据
		}
		return bufferArray;
	}
	
	//  获取生产运销日报数据
	private ByteBuffer[] getPSSendFrames(LinkedList<ProductionSaleStat> psDataList)
	{
		// One frame per object: type 9, count 1, int byte length, then the object's Java
		// serialization bytes. A new ObjectOutputStream per object gives each payload its own
		// stream header, so each can be read alone. Any exception stops the loop and is printed,
		// and the array is still returned.
		int len=psDataList.size();
		ByteBuffer[] bufferArray=new ByteBuffer[len];
		try {
			for(int i = 0; i < len ; i++)
			{

				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bOut);
				ProductionSaleStat psData = psDataList.remove();
				out.writeObject(psData);
				out.flush();
				bufferArray[i] = ByteBuffer.allocate(PSObjBufferSize);
				bufferArray[i].put((byte)9);
				System.out.println("非更新数据 类型为 9"
									+ "checknum" + psData.getCheckNum().intValue());

				byte num = 1;
				bufferArray[i].put(num);
				byte[] arr = bOut.toByteArray();
				
				bufferArray[i].putInt(arr.length);
				bufferArray[i].put(arr);
				bufferArray[i].flip();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return bufferArray;
	}
	
	//  获取撬车加气班次数据
	private ByteBuffer[] getCngTankAccSendFrames(LinkedList<Cngtankaccout> cngTankAccoutList)
	{
		// Same one-object frame as getPSSendFrames, with type byte 11.
		int len=cngTankAccoutList.size();
		ByteBuffer[] bufferArray=new ByteBuffer[len];
		try {
			for(int i = 0; i < len ; i++)
			{

				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bOut);
				Cngtankaccout cngTankAccoutData = cngTankAccoutList.remove();
				out.writeObject(cngTankAccoutData);
				out.flush();
				bufferArray[i] = ByteBuffer.allocate(PSObjBufferSize);
				bufferArray[i].put((byte)11);

				byte num = 1;
				bufferArray[i].put(num);
				byte[] arr = bOut.toByteArray();
				
				bufferArray[i].putInt(arr.length);
				bufferArray[i].put(arr);
				bufferArray[i].flip();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return bufferArray;
	}
	
	//  获取撬车加气记录数据
	private ByteBuffer[] getCngTankRecSendFrames(LinkedList<Cngtankrecord> cngTankRecordList)
	{
		// Same one-object frame as getPSSendFrames, with type byte 13.
		int len=cngTankRecordList.size();
		ByteBuffer[] bufferArray=new ByteBuffer[len];
		try {
			for(int i = 0; i < len ; i++)
			{
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bOut);
				Cngtankrecord cngTankRecordData = cngTankRecordList.remove();
				out.writeObject(cngTankRecordData);
				out.flush();
				bufferArray[i] = ByteBuffer.allocate(PSObjBufferSize);
				bufferArray[i].put((byte)13);

				byte num = 1;
				bufferArray[i].put(num);
				byte[] arr = bOut.toByteArray();
				
				bufferArray[i].putInt(arr.length);
				bufferArray[i].put(arr);
				bufferArray[i].flip();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return bufferArray;
	}
	
	//  获取update生产运销日报表数据
	private ByteBuffer[] getUpdatePSDataSendFrames(LinkedList<ProductionSaleStat> psDataList)
	{
		// Same one-object frame as getPSSendFrames, with type byte 10; the receipt for this type
		// returns the record ID that getReceipts passes to completeUpdatePSData.
		int len=psDataList.size();
		ByteBuffer[] bufferArray=new ByteBuffer[len];
		try {
			for(int i = 0; i < len ; i++)
			{
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bOut);
				ProductionSaleStat psData = psDataList.remove();
				out.writeObject(psData);
				out.flush();
				bufferArray[i] = ByteBuffer.allocate(PSObjBufferSize);
				bufferArray[i].put((byte)10);

				byte num = 1;
				bufferArray[i].put(num);
				byte[] arr = bOut.toByteArray();
				
				bufferArray[i].putInt(arr.length);
				bufferArray[i].put(arr);
				bufferArray[i].flip();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return bufferArray;
	}
	
	//  获取update撬车驾车记录数据
	private ByteBuffer[] getUpdateCngTRDataSendFrames(LinkedList<Cngtankrecord> cngTankRecordList)
	{
		// Same one-object frame as getPSSendFrames, with type byte 14; its receipt carries the
		// record ID passed to completeUpdateCNGRecData.
		int len=cngTankRecordList.size();
		ByteBuffer[] bufferArray=new ByteBuffer[len];
		try {
			for(int i = 0; i < len ; i++)
			{
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bOut);
				Cngtankrecord cngTankRecordData = cngTankRecordList.remove();
				out.writeObject(cngTankRecordData);
				out.flush();
				bufferArray[i] = ByteBuffer.allocate(PSObjBufferSize);
				bufferArray[i].put((byte)14);

				byte num = 1;
				bufferArray[i].put(num);
				byte[] arr = bOut.toByteArray();
				
				bufferArray[i].putInt(arr.length);
				bufferArray[i].put(arr);
				bufferArray[i].flip();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return bufferArray;
	}
	
	//  连接数据接收服务器
	private void connectToReceiver()
	{
		// Retries the whole handshake every second until it succeeds. The steps run in a fixed
		// order: address, open, connect, register, send ID, read max IDs, then reset the loader,
		// so loading never starts before the server's positions are known.
		while(true)
		{
			try {
				log.info("获取接收服务器IP");
				getIP();          //  获取接收端IP
				log.info("打开通道");
				openChannel();    //  打开通道
				log.info("通道打开");
				log.info("建立通道连接");
				connect();
				log.info("注册通道");
				// OP_READ lets getResponse and getReceipts detect incoming bytes through the
				// selector.
				key=channel.register(selector, SelectionKey.OP_CONNECT
						|SelectionKey.OP_READ);     
				log.info("发送SenderID");
				sendID();        //  发送发送方ID
				log.info("接收回应信息");
				getResponse();    //  获取服务器各类数据的最新ID
				log.info(new StringBuilder("服务端器最新AI数据ID：")
				        .append(maxAIDataId).append(" AM数据ID：")
				        .append(maxAMDataId).append(" AO数据ID：")
				        .append(maxAODataId).append(" DI数据ID：")
				        .append(maxDIDataId).append(" DM数据ID：")
				        .append(maxDMDataId).append(" DO数据ID：")
				        .append(maxDODataId).append(" LogicalItem数据ID：")
				        .append(maxLogicalItemRecId).append(" NumericItem数据ID：")
				        .append(maxNumericItemRecId).append(" 生产运销报表数据ID：")
				        .append(maxPSDataId).append(" 撬车加车班次数据ID：")
				        .append(maxCngTankAccoutId).append(" 撬车加车记录数据ID：")
				        .append(maxCngTankRecordId).toString());
				loader.reset(maxAIDataId, maxAMDataId, maxAODataId, 
						     maxDIDataId, maxDMDataId, maxDODataId,
						     maxLogicalItemRecId, maxNumericItemRecId, maxPSDataId, 
						     maxCngTankAccoutId, maxCngTankRecordId);//根据服务器发来的maxid来设置读取数据的起点
				log.info("重置SACADADataLoader");
				break;                
			} catch (IOException e) {
				log.info(new StringBuilder("与服务器建立连接错误： ")
				.append(e.getMessage()).toString());
				// Same cleanup as closeChannel, so the next attempt opens a new channel and
				// registers a new key.
				if(channel!=null)
				{
					if(channel.isOpen())
					{
						log.info("关闭通道");
						try {
							channel.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					channel=null;
					if(key!=null)
					{
						log.info("取消通道注册");
						key.cancel();
						key=null;
					}
				}
				
				try {
					sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 进行连接
	 * @throws IOException
	 */
	private void connect() throws IOException
	{
		//  向接收服务器请求连接
		boolean connected=
		channel.connect(new InetSocketAddress(ip,port));
		// A non-blocking connect usually returns false. finishConnect is then polled every 100 ms
		// until the connection is no longer pending; a refused connection makes finishConnect
		// throw, and connectToReceiver retries.
		if(!connected)
		{
			log.info("等待连接完成");
			while(channel.isConnectionPending())
			{
				channel.finishConnect();
				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		log.info("连接完成");
	}
	
	/**
	 * 通过通道发送数据
	 * @param buffer
	 * @throws IOException
	 */
	private void write(ByteBuffer buffer) 
	throws IOException
	{
		long startTime=System.currentTimeMillis();  //  返回格林时间的相差ms
		while(true)
		{
			// A non-blocking write may send part of the buffer or nothing, so the loop repeats
			// until position reaches limit.
			int bytes=channel.write(buffer);
			// Zero bytes written means the socket send buffer is full; the call sleeps 1 ms per
			// try and gives up after more than timedout seconds from the start of this write.
			if(bytes==0)
			{
				try {
					sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				long currentTime=System.currentTimeMillis();
				if((currentTime-startTime)/1000>timedout)
				{
					throw new IOException("写缓冲区超时");
				}
				continue;
			}
			// After a partial write the loop continues at once, without sleeping.
			if(buffer.position() == buffer.limit())
				break;
		}
	}
	
	//  获取回执信息
	private void getReceipts()
	throws IOException,TimedoutException
	{
		selector.selectedKeys().clear();    //  只看本次select就绪的通道
		// Waits up to 100 ms; the key is checked directly because it is the only key this class
		// registers with the selector.
		if(selector.select(100) > 0 && key.isReadable())           //  读通道就绪
		{
			livedTime=System.currentTimeMillis();  //  更新读时间
			while(true)
			{
				// Reads until at least 5 bytes are buffered, the size of a count receipt (type
				// byte plus int count).
				do
				{
					// A negative read count means end of stream; the IOException makes run
					// reconnect.
					if(channel.read(readBuffer) < 0)    //  接收服务器关闭了连接
						throw new IOException("接收服务器关闭了连接");
				}while(readBuffer.position() < 5);
							
				//  切换到读模式
				readBuffer.flip();
				
				// Parses receipts while a 5-byte count receipt could still fit. An update receipt
				// (type 10 or 14) carries an 8-byte record ID instead of the int count, so it
				// needs 9 bytes.
				while(readBuffer.limit()-readBuffer.position() >= 5)
				{
					byte type=readBuffer.get();
					
					int len=0;
					//  根据数据格式而定
					long updatePSDId=0;   //  生产运销日报表数据update对应的ID
					
					//  对于更新数据(psupdate, cngtrupdate)，各取其ID
					if(type==10
					|| type==14)
					{
						if(readBuffer.remaining() < 8)    //  回执还没有收全，留待下次接收
						{
							// Steps back over the type byte so the partial receipt stays in the
							// buffer through compact and is parsed again once its ID arrives.
							readBuffer.position(readBuffer.position()-1);
							break;
						}
						updatePSDId=readBuffer.getLong();
					}else{
						len=readBuffer.getInt();
					}
					switch(type)
					{
					case 1:
						log.info(new StringBuilder("服务器成功接收")
					             .append(len).append("条AI数据").toString());
						break;
					case 2:
						log.info(new StringBuilder("服务器成功接收")
					             .append(len).append("条AM数据").toString());
						break;
					case 3:
						log.info(new StringBuilder("服务器成功接收")
			                 .append(len).append("条AO数据").toString());
						break;
					case 4:
						log.info(new StringBuilder("服务器成功接收")
		                 .append(len).append("条DI数据").toString());
						break;
					case 5:
						log.info(new StringBuilder("服务器成功接收")
		                .append(len).append("条DM数据").toString());
						break;
					case 6:
						log.info(new StringBuilder("服务器成功接收")
		                .append(len).append("条DO数据").toString());
						break;
					case 7:
						log.info(new StringBuilder("服务器成功接收")
		                .append(len).append("条LogicalItem数据").toString());
						break;
					case 8:
						log.info(new StringBuilder("服务器成功接收")
		                .append(len).append("条NumericItem数据").toString());
						break;
					case 9:
						log.info(new StringBuilder("服务器成功接收")
						.append(len).append("条生产运销报表数据").toString());
						break;
					case 10:
						log.info("服务器成功接收1条修改的生产运销报表数据");
						
						this.psUpdateUtil.completeUpdatePSData(updatePSDId);  //  服务器成功接收，将本地修改为已处理
						break;
					case 11:
						log.info(new StringBuilder("服务器成功接收")
						.append(len).append("条撬车加车车次数据").toString());
						break;
					case 13:
						log.info(new StringBuilder("服务器成功接收")
						.append(len).append("条撬车加车记录数据").toString());
						break;
					case 14:
						log.info("服务器成功接收1条修改的撬车加车记录数据");
						
						this.psUpdateUtil.completeUpdateCNGRecData(updatePSDId);  //  服务器成功接收，将本地修改为已处理
						break;
					default:
						log.info("无效的类型");
					}
				}
				
				// Moves unread bytes to the front and returns the buffer to write mode for the
				// next read.
				readBuffer.compact();
				sendFlag=false;               //  成功接收后，重置通道超时参数
				break;
			}
		}else{
			// Nothing was readable in this call. The timeout counts from livedTime, which run
			// refreshes each pass while no receipt is awaited, so only a send left unanswered can
			// raise TimedoutException.
			long currentTime=System.currentTimeMillis();
			if((currentTime-livedTime)/1000>timedout)   //  等待超时
			{
				if(sendFlag)                             //  写入数据后未接收到回执通道超时
				{
					throw new TimedoutException("读通道超时");
				}
			}else{
				try {
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//  发送SenderID
	private void sendID() throws IOException
	{
		// The ID goes out as one length byte followed by the ID's bytes in the platform default
		// charset; with its length byte it must fit in the 512-byte writeBuffer.
		writeBuffer.clear();
		byte[] temp=senderID.getBytes();
		writeBuffer.put((byte)temp.length);
		writeBuffer.put(temp);
		writeBuffer.flip();
		write(writeBuffer);
	}
	
	//  获取服务器回应信息
	//  数据格式：依次为AI、AM、AO、DI、DM、DO、LogicalItem、NumericItem、
	//  生产运销报表、撬车加车班次、撬车加车记录数据的最大ID，各为long
	private void getResponse()
	throws IOException,CancelledKeyException
	{
		// One timedout budget covers both waiting for readability and reading the reply.
		long startTime=System.currentTimeMillis();
		int num=0;
		//  数据接收错误会抛到connectToReceiver函数，重新连接服务器
		readBuffer.clear();
		while(true)
		{
			selector.select(100);
			// The ready set comes from the select just before, which waits up to 100 ms; when the
			// key is not readable, the loop sleeps 1 s and checks again.
			if(key.isReadable())
			{
				num=0;
				while(true)
				{
					// Reads accumulate until 88 bytes are buffered: eleven 8-byte IDs, 11 × 8 =
					// 88.
					num+=channel.read(readBuffer);
					long currentTime=System.currentTimeMillis();
					
					//   接收回执时，接收消息错误会抛到上一级函数，重新连接服务器
					if( (currentTime-startTime)/1000 > timedout ) 
					{
						log.info("接收Response错误：读缓冲区超时");
						throw new IOException("接收Response错误："
								+"读缓冲区超时");
					}
					if(num >= 88)
						break;
				}
				readBuffer.flip();
				// IDs are read in the fixed order the server sends them, which matches the order
				// of loader.reset's arguments.
				maxAIDataId=readBuffer.getLong();
				log.info(new StringBuilder("接收端AI数据最大ID:")
				.append(maxAIDataId).toString());
				maxAMDataId=readBuffer.getLong();
				log.info(new StringBuilder("接收端AM数据最大ID:")
				.append(maxAMDataId).toString());
				maxAODataId=readBuffer.getLong();
				log.info(new StringBuilder("接收端AO数据最大ID：")
				.append(maxAODataId).toString());
				maxDIDataId=readBuffer.getLong();
				log.info(new StringBuilder("接收端DI数据最大ID：")
				.append(maxDIDataId).toString());
				maxDMDataId=readBuffer.getLong();
				log.info(new StringBuilder("接收端DM数据最大ID：")
				.append(maxDMDataId).toString());
				maxDODataId=readBuffer.getLong();
				log.info(new StringBuilder("接收端DO数据最大ID：")
				.append(maxDODataId).toString());
				maxLogicalItemRecId=readBuffer.getLong();
				log.info(new StringBuilder("接收端LogicalItem数据最大ID：")
				.append(maxLogicalItemRecId).toString());
				maxNumericItemRecId=readBuffer.getLong();
				log.info(new StringBuilder("接收端NumericItem数据最大ID：")
				.append(maxNumericItemRecId).toString());
				maxPSDataId=readBuffer.getLong();
				log.info(new StringBuilder("接收端生产运销报表数据最大ID：")
				.append(maxPSDataId).toString());
				maxCngTankAccoutId=readBuffer.getLong();
				log.info(new StringBuilder("接收端撬车加车班次数据最大ID：")
				.append(maxCngTankAccoutId).toString());
				maxCngTankRecordId=readBuffer.getLong();
				log.info(new StringBuilder("接收端撬车加车记录数据最大ID：")
				.append(maxCngTankRecordId).toString());
				// Resets the receipt timeout baseline so the first getReceipts call measures from
				// the end of the handshake.
				livedTime=System.currentTimeMillis();
				readBuffer.clear();
				break;
			}
			
			try{
				sleep(1000);
			}catch(InterruptedException e)
			{
				e.printStackTrace();
			}
			
			long currentTime=System.currentTimeMillis();
			if( (currentTime-startTime)/1000 > timedout ) 
			{
				log.info("接收Response错误：等待超时");
				throw new IOException("接收Response错误："
						+"等待超时");
			}
			
		}
	}
	
	/**
	 * 获取数据接收服务器的IP
	 * 如果不是通过RMI获取,在构造函数设定IP
	 */
	private void getIP()
	{
		// With RMI lookup enabled, polls ipGetter every 5 seconds until it returns an address, so
		// connectToReceiver blocks while none is available. ip is replaced only when its host
		// address text differs from the new one.
		if(getIPThroughRMI)
		{
			//  通过RMI获取IP地址
			InetAddress newIP=null;
		
			while((newIP=ipGetter.getIP())==null)
			{
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					System.err.println(new StringBuilder("获取数据接收服务器IP错误：")
									.append(e.getMessage()).toString());
					e.printStackTrace();
				}
			}
			
			//  如果IP和原来的不一样，则设置为新IP
			if(ip==null || !newIP.getHostAddress().equals(ip.getHostAddress()))
			{
				ip=newIP;
				log.info(new StringBuilder("数据接收服务器新IP：")
				        .append(ip.getHostAddress()).toString());
			}
		}
	}
	
}
