/*
 * Replaces the whole DIPoint table with the data rows of the first sheet of an .xls workbook in
 * one transaction. Each row supplies point id, names, description, station, device and channel
 * numbers, and the texts for the zero and one states. A Hibernate failure rolls back and is
 * rethrown, and the session and factory are closed in every case.
 */
package com.renrador.db;

import com.renrador.scada.DIPoint;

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
 *  DCS通信文件的DI点集合保存到数据库中的DIPoint实体中
 */
public class DCSDIPointSaver {
	
	private String fileName;
	
	public DCSDIPointSaver(String fileName) {
		this.fileName = fileName;
	}
	
	public void saveToDB() throws IOException {
		
		InputStream is = new FileInputStream(fileName);
		
		HSSFWorkbook book = new HSSFWorkbook(is);

		HSSFSheet sheet = book.getSheetAt(0); 
		
		//Excel数据遍行器
		Iterator<Row> rows = sheet.iterator();
    	
		SessionFactory factory = new Configuration().configure().buildSessionFactory();
		
		Session session = factory.openSession();  
		
		//得到数据库事务
		Transaction transaction = session.beginTransaction();
		
		Row row;
		DIPoint diPoint;
		
		//Excel中第一行不是数据
		boolean firstRow=true;
		
		// The delete and every insert commit together, so a rolled-back import keeps the previous
		// points.
		try {
			//首先删除表中数据，再更新
			session.createQuery("delete from DIPoint").executeUpdate();
			
			while(rows.hasNext()) {
				 
				 row = rows.next();
				 
				 // The header row is skipped before any cell is read.
				 if(firstRow) {
					 firstRow = false;
					 continue;
				 }
				 
				 diPoint = new DIPoint();
				
				 //把Excel中数据放入DIPoint中
				 diPoint.setPointId((short) row.getCell(0).getNumericCellValue());
				 // Model and PID names are optional: a missing or empty cell leaves the field
				 // unset.
				 if((row.getCell(1)!=null) && (row.getCell(1).getStringCellValue().length()>0)) {
					 diPoint.setPointModelName(row.getCell(1).getStringCellValue());
				 }
				 if((row.getCell(2)!=null) && (row.getCell(2).getStringCellValue().length()>0)) {
					 diPoint.setPointPIDName(row.getCell(2).getStringCellValue());
				 }
				 
				 // The send name prefers the PID name; column 3 is read only when column 2 was
				 // missing or empty.
				 if(diPoint.getPointPIDName() != null) {
					 diPoint.setPointSendName(diPoint.getPointPIDName());
				 } else {
				     diPoint.setPointSendName(row.getCell(3).getStringCellValue());
				 }
				 
				 diPoint.setPointDesc(row.getCell(4).getStringCellValue());
				 // Narrowing to byte keeps values only within -128..127; 200.0 would become -56.
				 diPoint.setStationNumber((byte) row.getCell(5).getNumericCellValue());
				 diPoint.setDeviceNumber((byte) row.getCell(6).getNumericCellValue());
				 diPoint.setChannelNumber((byte) row.getCell(7).getNumericCellValue());
				 // Columns 8 and 9 are read without a null check, so a row missing either cell
				 // throws a non-Hibernate exception that skips the rollback branch but still
				 // reaches the finally block.
				 diPoint.setZeroMean(row.getCell(8).getStringCellValue());
				 diPoint.setOneMean(row.getCell(9).getStringCellValue());
				 session.saveOrUpdate(diPoint);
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
	    DCSDIPointSaver saver = new DCSDIPointSaver("c://dcsdi.xls");
	    
	    try {
			saver.saveToDB();
		} catch (IOException e) {
			
			e.printStackTrace();
		}		
	}

}
