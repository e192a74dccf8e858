/*
 * Replaces the whole DOPoint table with the data rows of the first sheet of an .xls workbook in
 * one transaction. Each row supplies point id, names, description, station, device and channel
 * numbers, and optional texts for the zero and one states. A Hibernate failure rolls back and is
 * rethrown, and the session and factory are closed in every case.
 */
package com.renrador.db;

import com.renrador.scada.DOPoint;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * 
 *  DCS通信文件的DO点集合保存到数据库中的DOPoint实体中
 */
public class DCSDOPointSaver {
	
	private String fileName;
	
	public DCSDOPointSaver(String fileName) {
		this.fileName = fileName;
	}
	
	public void saveToDB() throws IOException {
		
		InputStream is = new FileInputStream(fileName);
		
		HSSFWorkbook book = new HSSFWorkbook(is);

		HSSFSheet sheet = book.getSheetAt(0);
    	
		SessionFactory factory = new Configuration().configure().buildSessionFactory();
		
		Session session = factory.openSession();  
		
		Transaction transaction = session.beginTransaction();
		//遍历Excel中点
		Iterator<Row> rows = sheet.iterator();
		
		try {
			//删除原有底层发送数据
			session.createQuery("delete from DOPoint").executeUpdate();

			// Row state lives inside the try block, which is the only place it is used.
			Row row;
			DOPoint doPoint;
			//第一行跳过
			boolean firstRow=true;
		
			while(rows.hasNext()) {
			 
				 row = rows.next();
			 
				 // The header row is skipped before any cell is read.
				 if(firstRow) {
					 firstRow = false;
					 continue;
				 }
			 
				 doPoint = new DOPoint();
			
				 //把Excel中数据放入DOPoint中
				 doPoint.setPointId((short) row.getCell(0).getNumericCellValue());
				 if((row.getCell(1)!=null) && (row.getCell(1).getStringCellValue().length()>0)) {
					 doPoint.setPointModelName(row.getCell(1).getStringCellValue());
				 }
				 if((row.getCell(2)!=null) && (row.getCell(2).getStringCellValue().length()>0)) {
					 doPoint.setPointPIDName(row.getCell(2).getStringCellValue());
				 }
			 
				 // The send name prefers the PID name from column 2 and falls back to column 3.
				 if(doPoint.getPointPIDName() != null) {
					 doPoint.setPointSendName(doPoint.getPointPIDName());
				 } else {
				     doPoint.setPointSendName(row.getCell(3).getStringCellValue());
				 }
				 doPoint.setPointDesc(row.getCell(4).getStringCellValue());
				 // Narrowing to byte keeps values only within -128..127; 200.0 would become -56.
				 doPoint.setStationNumber((byte) row.getCell(5).getNumericCellValue());
				 doPoint.setDeviceNumber((byte) row.getCell(6).getNumericCellValue());
				 doPoint.setChannelNumber((byte) row.getCell(7).getNumericCellValue());
				 // Unlike the DI import, both state texts are optional here; missing cells leave
				 // them unset.
				 if(row.getCell(8)!=null) {
	  			     doPoint.setZeroMean(row.getCell(8).getStringCellValue());
				 }
				 if(row.getCell(9)!=null) {
					 doPoint.setOneMean(row.getCell(9).getStringCellValue());
				 }
				 session.saveOrUpdate(doPoint);
			}
			session.flush(); 
		    session.clear();  
			transaction.commit();
		} catch (HibernateException e) {
			// Undoes the delete as well as any inserts, then passes the exception on.
			transaction.rollback();
			throw e;
		} finally {
			session.clear();
			session.close();
			factory.close();
		}
	}	
	
	public static void main(String [] args) {
		
	    // Imports from a fixed path and only prints a file error.
	    DCSDOPointSaver saver = new DCSDOPointSaver("c://dcsdo.xls");
	    
	    try {
			saver.saveToDB();
		} catch (IOException e) {
			
			e.printStackTrace();
		}		
	}
}
