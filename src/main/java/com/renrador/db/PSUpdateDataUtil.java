/*
 * Background thread that passes database rows marked as changed to other threads, one row of each
 * kind at a time. Every second it looks for one ProductionSaleStat with checknum > 1 and one
 * Cngtankrecord with updateFlag = 1. It holds each in a list and sets its complete flag false, so
 * nothing new loads until a caller fetches the row and confirms its id. On the next pass after
 * confirmation, the held row is written back as handled and the next row is loaded. All database
 * work goes through one session and transaction that are replaced on reconnect. A Hibernate
 * failure waits five seconds, drops the held rows, resets both flags and reconnects.
 */
package com.renrador.db;

import com.renrador.stat.Cngtankrecord;
import com.renrador.stat.ProductionSaleStat;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

public class PSUpdateDataUtil extends Thread{
	
	private LinkedList<ProductionSaleStat> psUpdateDataList;
	private LinkedList<Cngtankrecord> cngTRUpdateDataList;
	/**
	 * True means no loaded row is waiting for confirmation; it starts true so the first pass loads
	 * a row.
	 */
	private boolean PSDataUpdateComplete = true;
	private boolean cngTRDataUpdateComplete = true;
	private SessionFactory factory = null;
	private Session session = null;
	private Transaction transaction = null;
	/**
	 * The single instance returned by getPSUpdateDataUtil.
	 */
	private static PSUpdateDataUtil dataUtil = null;
	private Logger log = Logger.getLogger(getClass());
	
	/**
	 * The session and transaction opened here serve every later query and update until reconnect
	 * replaces them.
	 */
	private PSUpdateDataUtil()
	{
		factory = new Configuration().configure().buildSessionFactory();
		session = factory.openSession();
		transaction = session.beginTransaction();
		psUpdateDataList = new LinkedList<ProductionSaleStat>();
		cngTRUpdateDataList = new LinkedList<Cngtankrecord>();
	}
	
	/**
	 * The first call builds the instance and starts its polling thread; later calls return that
	 * same running instance.
	 */
	public static synchronized PSUpdateDataUtil getPSUpdateDataUtil()
	{
		if(dataUtil == null)
		{			
			
			dataUtil = new PSUpdateDataUtil();
			dataUtil.start();
		}
		
		return dataUtil;
	}
	
	public void run()
	{
		while (true) {
			
			try {
				
				// The held row is marked handled before the next query, because until then it
				// still matches checknum > 1 and would be loaded again.
				if(PSDataUpdateComplete)
				{
					if(!psUpdateDataList.isEmpty())
					{
						clearPSUpdateData();
					}
					loadPSUpdateData();				
				}
				
				if(cngTRDataUpdateComplete)
				{
					if(!cngTRUpdateDataList.isEmpty())
					{
						clearCngTRUpdateData();
					}
					
					loadCngTRUpdateData();				
				}						
			}catch(HibernateException he)
			{
				// Held rows are dropped without being marked; any row whose mark was not committed
				// still matches its query and is loaded again after reconnect.
				he.printStackTrace();
				try {
					sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				synchronized( psUpdateDataList ) { psUpdateDataList.clear(); }
				synchronized( cngTRUpdateDataList ) { cngTRUpdateDataList.clear(); }
				PSDataUpdateComplete = true;
				cngTRDataUpdateComplete = true;
				this.reconnect();
			}
						
			try {
				// Sets the poll interval to one second.
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void reconnect()
	{
		try
		{
			// The old session is closed only while connected; a new session and transaction are
			// opened in either case.
			if(session.isConnected())
			{
				session.close();
			}
			
			session = factory.openSession();
			transaction = session.beginTransaction();
		}catch(HibernateException he)
		{
			he.printStackTrace();
		}
		
	}
	
	private synchronized void loadPSUpdateData() throws HibernateException
	{	
		Query query = session.createQuery("from ProductionSaleStat where checknum > 1");
		// One row at most, so each list holds no more than one entry and get(0) is the row
		// awaiting confirmation.
		query.setMaxResults( 1 );
		
		List<ProductionSaleStat> updateDataList = query.list();
		// Clearing detaches the loaded row; the later update reattaches it.
		session.clear();

		if( !updateDataList.isEmpty() )
		{			
			synchronized( psUpdateDataList )
			{
				psUpdateDataList.addAll( updateDataList );	
			}
			log.info( "加载修改的生产日报数据，id为" + updateDataList.get(0).getId().longValue() + "\n" );
			PSDataUpdateComplete = false;
		}
		
	}
	
	private synchronized void loadCngTRUpdateData() throws HibernateException
	{
		Query query = session.createQuery( "from Cngtankrecord where updateFlag = 1" );
		query.setMaxResults( 1 );
		
		List< Cngtankrecord > updateDataList = query.list();
		session.clear();
		
		if( !updateDataList.isEmpty() )
		{
			synchronized( cngTRUpdateDataList )
			{
				cngTRUpdateDataList.addAll( updateDataList );	
			}
			
			log.info( "加载修改的撬车加车记录数据，id为" + updateDataList.get(0).getId().longValue() + "\n" );
			cngTRDataUpdateComplete = false;
		}
	}
	
	private synchronized void clearPSUpdateData() throws HibernateException
	{
		synchronized( psUpdateDataList )
		{
			ProductionSaleStat psData = null;
			
			// Each row is updated and committed on its own; checknum 1 takes it out of the
			// checknum > 1 query.
			for(int i = 0; i < psUpdateDataList.size(); i ++)
			{
				psData = psUpdateDataList.get( i );
				psData.setCheckNum( 1 );
				transaction.begin();
				session.update( psData );
				session.flush();
				session.clear();
				transaction.commit();
			}

			psUpdateDataList.clear();
		}
	}
	
	private synchronized void clearCngTRUpdateData() throws HibernateException
	{
		synchronized( cngTRUpdateDataList )
		{
			Cngtankrecord cngTRData = null;
			
			for( int i = 0; i < cngTRUpdateDataList.size(); i ++)
			{
				cngTRData = cngTRUpdateDataList.get( i );
				// updateFlag 0 takes the row out of the updateFlag = 1 query.
				cngTRData.setUpdateFlag( (short)0 );
				transaction.begin();
				session.update( cngTRData );
				session.flush();
				session.clear();
				transaction.commit();
			}
			
			cngTRUpdateDataList.clear();
		}
	}
	
	public LinkedList<ProductionSaleStat> getPSUpdateData()
	{
		synchronized( psUpdateDataList )
		{
			// Returns a new list holding the same row objects, empty when nothing is held, so the
			// caller can iterate without holding the lock.
			LinkedList<ProductionSaleStat> psData = new LinkedList<ProductionSaleStat>();

			for(int i = 0; i < psUpdateDataList.size() && ( !psUpdateDataList.isEmpty() ); i ++)
			{
				psData.add( psUpdateDataList.get( i ) );
			}

			return psData;	
			
		}
	}
	
	public LinkedList<Cngtankrecord> getCngTRUpdateData()
	{
		synchronized( cngTRUpdateDataList )
		{
			LinkedList< Cngtankrecord > cngTRData = new LinkedList<Cngtankrecord>();

			for(int i = 0; i < cngTRUpdateDataList.size() && ( ! cngTRUpdateDataList.isEmpty() ); i ++)
			{
				cngTRData.add( cngTRUpdateDataList.get( i ) );
			}
			
			return cngTRData;
		}
	}
	
	public void completeUpdatePSData( long dataId )
	{
		synchronized( psUpdateDataList )
		{
			// Only the id of the held row counts; any other id, or a call while the list is empty,
			// is ignored and loading stays paused.
			if( ( !psUpdateDataList.isEmpty() ) && ( psUpdateDataList.get(0).getId() == dataId ) )
			{
				PSDataUpdateComplete = true;
				log.info( "服务器成功接收修改的生产日报数据，id为" + dataId + "\n" );
			}
		}
	}
	
	public void completeUpdateCNGRecData( long dataId )
	{
		synchronized( cngTRUpdateDataList )
		{
			// Same rule as completeUpdatePSData: only the id of the held tank record ends the
			// wait.
			if( ( !cngTRUpdateDataList.isEmpty() ) && ( cngTRUpdateDataList.get( 0 ).getId() == dataId ) )
			{
				cngTRDataUpdateComplete = true;
				log.info( "服务器成功接收修改的撬车加车记录数据，id为" + dataId + "\n" );
			}
		}
	}

}
