/*
 * Replaces the whole AOPoint table with the data rows of the first sheet of an .xls workbook, all
 * in one transaction. Each row supplies point id, names, description, station, device and channel
 * numbers, output limits and an optional dimension. A Hibernate failure rolls back and is
 * rethrown, and the session and factory are closed in every case.
 */
package com.renrador.db;

import com.renrador.scada.AOPoint;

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
 *  DCS通信文件的AO点集合保存到数据库中的AOPoint实体中
 */
public class DCSAOPointSaver {
	
	private String fileName;
	
	public DCSAOPointSaver(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * Private, so only this class's main runs the import.
	 */
	private void saveToDB() throws IOException {
		
		InputStream is = new FileInputStream(fileName);
		
		HSSFWorkbook book = new HSSFWorkbook(is);

		HSSFSheet sheet = book.getSheetAt(0);
		
		Iterator<Row> rows = sheet.iterator();
    	
		SessionFactory factory = new Configuration().configure().buildSessionFactory();
		
		Session session = factory.openSession();  
		
		Transaction transaction = session.beginTransaction();
		
		Row row;
		AOPoint aoPoint;
		//第一行跳过
		boolean firstRow=true;
		
		try {
			// Part of the import transaction, so a rollback restores the deleted points.
			session.createQuery("delete from AOPoint").executeUpdate();
			
			while(rows.hasNext()) {
				 
				 row = rows.next();
				 
				 // The first row is a header and is never mapped.
				 if(firstRow) {
					 firstRow = false;
					 continue;
				 }
				 
				 aoPoint = new AOPoint();
				
				 //把Excel中数据放入AOPoint中
				 aoPoint.setPointId((short) row.getCell(0).getNumericCellValue());
				 if((row.getCell(1)!=null) && (row.getCell(1).getStringCellValue().length()>0)) {
					 aoPoint.setPointModelName(row.getCell(1).getStringCellValue());
				 }
				 if((row.getCell(2)!=null) && (row.getCell(2).getStringCellValue().length()>0)) {
					 aoPoint.setPointPIDName(row.getCell(2).getStringCellValue());
				 }
				 
				 // The send name prefers the PID name from column 2 and falls back to column 3.
				 if(aoPoint.getPointPIDName() != null) {
					 aoPoint.setPointSendName(aoPoint.getPointPIDName());
				 } else {
				     aoPoint.setPointSendName(row.getCell(3).getStringCellValue());
				 }
				 aoPoint.setPointDesc(row.getCell(4).getStringCellValue());
				 // Narrowing to byte keeps values only within -128..127; 200.0 would become -56.
				 aoPoint.setStationNumber((byte) row.getCell(5).getNumericCellValue());
				 aoPoint.setDeviceNumber((byte) row.getCell(6).getNumericCellValue());
				 aoPoint.setChannelNumber((byte) row.getCell(7).getNumericCellValue());
				 // Column 8 is the high limit and column 9 the low; the int cast truncates toward
				 // zero, so 99.7 becomes 99.
				 aoPoint.setHighOutputLimit((int) row.getCell(8).getNumericCellValue());
				 aoPoint.setLowOutputLimit((int) row.getCell(9).getNumericCellValue());
				 // Column 10 may be absent, leaving the dimension unset.
				 if(row.getCell(10)!=null) {
				     aoPoint.setDimension(row.getCell(10).getStringCellValue());
				 }
				 session.saveOrUpdate(aoPoint);
			}
			session.flush(); 
		    session.clear(); 
			transaction.commit();
			 
		} catch (HibernateException e) {       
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
	    DCSAOPointSaver saver = new DCSAOPointSaver("c://dcsao.xls");
	    
	    try {
			saver.saveToDB();
		} catch (IOException e) {
			
			e.printStackTrace();
		}		
	}
}
