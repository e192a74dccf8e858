package com.renrador.db;

import com.renrador.scada.DMPoint;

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
 *  DCS通信文件的DM点集合保存到数据库中的DMPoint实体中
 */
public class DCSDMPointSaver {
	
	private String fileName;
	
	public DCSDMPointSaver(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * Replaces every DMPoint row with the first sheet's data rows, skipping the header. The delete
	 * and the inserts commit together, and a Hibernate error rolls both back and is rethrown.
	 */
	public void saveToDB() throws IOException {
		
		InputStream is = new FileInputStream(fileName);
		
		HSSFWorkbook book = new HSSFWorkbook(is);

		HSSFSheet sheet = book.getSheetAt(0);
		
		Iterator<Row> rows = sheet.iterator();
    	
		SessionFactory factory = new Configuration().configure().buildSessionFactory();
		
		Session session = factory.openSession();  
		
		Transaction transaction = session.beginTransaction();
		
		try {
			session.createQuery("delete from DMPoint").executeUpdate();

			Row row;
			DMPoint dmPoint;
			//第一行跳过
			boolean firstRow=true;
		
			while(rows.hasNext()) {
			 
				 row = rows.next();
			 
				 if(firstRow) {
					 firstRow = false;
					 continue;
				 }
			 
				 dmPoint = new DMPoint();
			
				 //把Excel中数据放入DMPoint中
				 dmPoint.setPointId((short) row.getCell(0).getNumericCellValue());
				 if((row.getCell(1)!=null) && (row.getCell(1).getStringCellValue().length()>0)) {
					 dmPoint.setPointModelName(row.getCell(1).getStringCellValue());
				 }
				 if((row.getCell(2)!=null) && (row.getCell(2).getStringCellValue().length()>0)) {
					 dmPoint.setPointPIDName(row.getCell(2).getStringCellValue());
				 }
			 
				 if(dmPoint.getPointPIDName() != null) {
					 dmPoint.setPointSendName(dmPoint.getPointPIDName());
				 } else {
				     dmPoint.setPointSendName(row.getCell(3).getStringCellValue());
				 }
				 // Description and the state texts in columns 5 and 6 are optional. No station,
				 // device or channel numbers are read for DM rows.
				 if(row.getCell(4)!=null) {
				     dmPoint.setPointDesc(row.getCell(4).getStringCellValue());
				 }
				 if(row.getCell(5)!=null) {
				     dmPoint.setZeroMean(row.getCell(5).getStringCellValue());
				 }
				 if(row.getCell(6)!=null) {
				     dmPoint.setOneMean(row.getCell(6).getStringCellValue());
				 }
				 session.saveOrUpdate(dmPoint);
			}
			// Flushing sends the inserts before commit. The session is cleared and closed in
			// finally whether or not the commit succeeds.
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
		
	    DCSDMPointSaver saver = new DCSDMPointSaver("c://dcsdm.xls");
	    
	    try {
			saver.saveToDB();
		} catch (IOException e) {
			
			e.printStackTrace();
		}		
	}
}
