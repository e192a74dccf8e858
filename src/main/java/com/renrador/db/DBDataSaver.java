/*
 * Persists batches of scan samples of six kinds (AI, AM, AO, DI, DM, DO) through one long-lived
 * Hibernate session. The constructor opens the session and transaction and seeds one id counter
 * per kind from that table's current maximum id. Each save method then stamps consecutive ids onto
 * its list, saves, flushes and commits. A false return marks a failed batch, after which the
 * caller can use reconnect to replace the session and transaction that all save methods share; the
 * id counters survive reconnect and are not re-read.
 */
package com.renrador.db;

import com.renrador.scada.AISampleData;
import com.renrador.scada.AMSampleData;
import com.renrador.scada.AOSampleData;
import com.renrador.scada.DISampleData;
import com.renrador.scada.DMSampleData;
import com.renrador.scada.DOSampleData;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * 
 *扫描数据存储器
 */
public class DBDataSaver {
	
	/**
	 * Built once from the default Hibernate configuration and kept so reconnect can open new
	 * sessions.
	 */
	private SessionFactory factory;
	/**
	 * Session and transaction are shared by all six save methods and are replaced together by
	 * reconnect.
	 */
	private Session session;
	private Transaction transaction;
	private Logger log = Logger.getLogger(DBDataSaver.class); 

	/**
	 * Next id to assign per sample kind; a save method advances its counter by the list size
	 * before commit, so ids of a failed batch are not reused.
	 */
	private long aiDataId=1;
	private long amDataId=1;
	private long aoDataId=1;
	private long diDataId=1;
	private long dmDataId=1;
	private long doDataId=1;

	
	public DBDataSaver() {
		//构造存储环境
		factory = new Configuration().configure().buildSessionFactory();
		session = factory.openSession(); 
		transaction = session.beginTransaction();
		
		 //获取表中最新的扫描数据记录的编号
		Long aiLatestId = (Long) session.createQuery("select max(id) from AISampleData").uniqueResult();  
		// max(id) is null on an empty table, which leaves the counter at 1; otherwise a maximum of
		// 41, for example, makes the next id 42.
		if(aiLatestId != null) {
			aiDataId = aiLatestId+1;
		}
	    Long amLatestId = (Long) session.createQuery("select max(id) from AMSampleData").uniqueResult();  
		if(amLatestId != null) {
			amDataId = amLatestId+1;
		}
	    Long aoLatestId = (Long) session.createQuery("select max(id) from AOSampleData").uniqueResult();  
		if(aoLatestId != null) {
			aoDataId = aoLatestId+1;
		}
	    Long diLatestId = (Long) session.createQuery("select max(id) from DISampleData").uniqueResult();  
		if(diLatestId != null) {
			diDataId = diLatestId+1;
		}
	    Long dmLatestId = (Long) session.createQuery("select max(id) from DMSampleData").uniqueResult();  
		if(dmLatestId != null) {
			dmDataId = dmLatestId+1;
		}
	    Long doLatestId = (Long) session.createQuery("select max(id) from DOSampleData").uniqueResult();  
		if(doLatestId != null) {
			doDataId = doLatestId+1;
		}		
	}
	
     /**
      * 重新连接数据库
      */
   public void reconnect() {
	  
	   try {
		   
	       // Only a connected session is closed before the new one is opened; the old reference is
	       // dropped either way.
	       if(session.isConnected()) {   //处于已连接状态就先关闭会话，再重新打开
	    	  session.close();   
	       }
		   
		   session = factory.openSession(); 		 
		   transaction = session.beginTransaction();
		   
	    } catch (HibernateException e) {
		  
		   // A failure is only printed, and the session and transaction fields keep whatever they
		   // held before the failing call.
		   e.printStackTrace();
	   }
   }
	
	/**
	 * Saves one batch of AI samples in one commit and returns true, or false if Hibernate throws;
	 * an empty list returns true without touching the database. With aiDataId at 42, three samples
	 * get 42, 43 and 44 and leave it at 45.
	 */
	public boolean saveAIDatas(ArrayList<AISampleData> list) {
		
		if(list.size()>0) {
		  try { 
			// Restarts the shared transaction object for this batch.
			transaction.begin(); 
			for(int i=0; i<list.size();i++) {
				AISampleData aiData = list.get(i);
				aiData.setId(aiDataId++);
				session.save(aiData);
			};
			
		     // flush sends the inserts before commit, and clear empties the session cache so saved
		     // samples do not pile up across batches.
		     session.flush(); 
		     session.clear();
		     transaction.commit();
		     return true;
		   }catch(HibernateException ex){  
		    	 // Detaching the failed batch keeps it from being flushed again by a later call on
		    	 // this session.
		    	 session.clear();
		    	 try {
		    		 transaction.rollback();
		    	 } catch(HibernateException e) {}	//连接已断开时回滚也会失败: 仍返回false, 由调用者重新连接
		    	 return false;
		   } 
		} else {
			return true;
		} 	
	}
	
	/**
	 * Same batch flow and return rules as saveAIDatas, drawing ids from amDataId.
	 */
	public boolean saveAMDatas(ArrayList<AMSampleData> list) {
		
		if(list.size()>0) {
		  try { 
			transaction.begin(); 
			for(int i=0; i<list.size();i++) {
				AMSampleData amData = list.get(i);
				amData.setId(amDataId++);
				session.save(amData);
			};
			
		     session.flush(); 
		     session.clear();
		     transaction.commit();
		     return true;
		   }catch(HibernateException ex){  
		    	 session.clear();
		    	 try {
		    		 transaction.rollback();
		    	 } catch(HibernateException e) {}	//连接已断开时回滚也会失败: 仍返回false, 由调用者重新连接
		    	 return false;
		   } 
		} else {
			return true;
		} 	
	}
	
	/**
	 * Same batch flow and return rules as saveAIDatas, drawing ids from aoDataId.
	 */
	public boolean saveAODatas(ArrayList<AOSampleData> list) {
		
		if(list.size()>0) {
		  try { 
			transaction.begin(); 
			for(int i=0; i<list.size();i++) {
				AOSampleData aoData = list.get(i);
				aoData.setId(aoDataId++);
				session.save(aoData);
			};
			
		     session.flush(); 
		     session.clear();
		     transaction.commit();
		     return true;
		   }catch(HibernateException ex){  
		    	 session.clear();
		    	 try {
		    		 transaction.rollback();
		    	 } catch(HibernateException e) {}	//连接已断开时回滚也会失败: 仍返回false, 由调用者重新连接
		    	 return false;
		   } 
		} else {
			return true;
		} 	
	}
	
	/**
	 * Same batch flow and return rules as saveAIDatas, drawing ids from diDataId.
	 */
	public boolean saveDIDatas(ArrayList<DISampleData> list) {
		
		if(list.size()>0) {
		  try { 
			transaction.begin(); 
			for(int i=0; i<list.size();i++) {
				DISampleData diData = list.get(i);
				diData.setId(diDataId++);
				session.save(diData);
			};
			
		     session.flush(); 
		     session.clear();
		     transaction.commit();
		     return true;
		   }catch(HibernateException ex){  
		    	 session.clear();
		    	 try {
		    		 transaction.rollback();
		    	 } catch(HibernateException e) {}	//连接已断开时回滚也会失败: 仍返回false, 由调用者重新连接
		    	 return false;
		   } 
		} else {
			return true;
		} 	
	}
	
	/**
	 * Same batch flow and return rules as saveAIDatas, drawing ids from dmDataId.
	 */
	public boolean saveDMDatas(ArrayList<DMSampleData> list) {
		
		if(list.size()>0) {
		  try { 
			transaction.begin(); 
			for(int i=0; i<list.size();i++) {
				DMSampleData dmData = list.get(i);
				dmData.setId(dmDataId++);
				session.save(dmData);
			};
			
		     session.flush(); 
		     session.clear();
		     transaction.commit();
		     return true;
		   }catch(HibernateException ex){  
		    	 session.clear();
		    	 try {
		    		 transaction.rollback();
		    	 } catch(HibernateException e) {}	//连接已断开时回滚也会失败: 仍返回false, 由调用者重新连接
		    	 return false;
		   } 
		} else {
			return true;
		} 	
	}
	
	/**
	 * Same batch flow and return rules as saveAIDatas, drawing ids from doDataId.
	 */
	public boolean saveDODatas(ArrayList<DOSampleData> list) {
		
		if(list.size()>0) {
		  try { 
			transaction.begin(); 
			for(int i=0; i<list.size();i++) {
				DOSampleData doData = list.get(i);
				doData.setId(doDataId++);
				session.save(doData);
			};
			
		     session.flush(); 
		     session.clear();
		     transaction.commit();
		     return true;
		   }catch(HibernateException ex){  
		    	 session.clear();
		    	 try {
		    		 transaction.rollback();
		    	 } catch(HibernateException e) {}	//连接已断开时回滚也会失败: 仍返回false, 由调用者重新连接
		    	 return false;
		   } 
		} else {
			return true;
		} 	
	}
	
	
}
