/*
 * Replaces the whole AMPoint table with the data rows of the first sheet of an .xls workbook in
 * one transaction. Only identity and naming columns are read: point id, model and PID names, send
 * name, description, and dimension from column 8. A Hibernate failure rolls back and is rethrown,
 * and the session and factory are closed in every case.
 */
package com.renrador.db;

import com.renrador.scada.AMPoint;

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
 *  DCS通信文件的AM点集合保存到数据库中的AMPoint实体中
 */
public class DCSAMPointSaver {
	
	private String fileName;
	
	public DCSAMPointSaver(String fileName) {
		this.fileName = fileName;
	}
	
	public void saveToDB() throws IOException {
		
		InputStream is = new FileInputStream(fileName);
		
		HSSFWorkbook book = new HSSFWorkbook(is);

		HSSFSheet sheet = book.getSheetAt(0);
		
		Iterator<Row> rows = sheet.iterator();
    	
		SessionFactory factory = new Configuration().configure().buildSessionFactory();
		
		Session session = factory.openSession();  
		
		Transaction transaction = session.beginTransaction();
		
		Row row;
		AMPoint amPoint;
		//第一行跳过
		boolean firstRow=true;
		 
		try {
			// Delete and inserts share one transaction, so a rolled-back import keeps the previous
			// points.
			session.createQuery("delete from AMPoint").executeUpdate();
			
			while(rows.hasNext()) {
				 
			    row = rows.next();
				 
				 // The first row is a header and is never mapped.
				 if(firstRow) {
					 firstRow = false;
					 continue;
				 }
				 
			     amPoint = new AMPoint();
				
				 //把Excel中数据放入AMPoint中
				 amPoint.setPointId((short) row.getCell(0).getNumericCellValue());
				 if((row.getCell(1)!=null) && (row.getCell(1).getStringCellValue().length()>0)) {
					 amPoint.setPointModelName(row.getCell(1).getStringCellValue());
				 }
				 // A missing or empty column 2 leaves the PID name null, which makes column 3 the
				 // send name.
				 if((row.getCell(2)!=null) && (row.getCell(2).getStringCellValue().length()>0)) {
					 amPoint.setPointPIDName(row.getCell(2).getStringCellValue());
				 }
				 
				 if(amPoint.getPointPIDName() != null) {
					 amPoint.setPointSendName(amPoint.getPointPIDName());
				 } else {
				     amPoint.setPointSendName(row.getCell(3).getStringCellValue());
				 }
				 // Description (column 4) and dimension (column 8) are optional here; missing
				 // cells leave them unset.
				 if(row.getCell(4)!=null) {
				     amPoint.setPointDesc(row.getCell(4).getStringCellValue());
				 }
				 if(row.getCell(8)!=null) {
  				     amPoint.setDimension(row.getCell(8).getStringCellValue());
				 }
				 session.saveOrUpdate(amPoint);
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
	    DCSAMPointSaver saver = new DCSAMPointSaver("c://dcsam.xls");
	    
	    try {
			saver.saveToDB();
		} catch (IOException e) {
			
			e.printStackTrace();
		}		
	}

}
