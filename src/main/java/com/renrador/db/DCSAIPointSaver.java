/*
 * Replaces the whole AIPoint table with the data rows of the first sheet of an .xls workbook,
 * mapping fixed column positions onto each point. The delete and all inserts run in one
 * transaction, so a Hibernate failure rolls back to the old table contents and is rethrown. The
 * session and factory are closed in every case.
 */
package com.renrador.db;

import com.renrador.scada.AIPoint;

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
 *  DCS通信文件的AI点集合保存到数据库中的AIPoint实体中
 */
public class DCSAIPointSaver {
	
	private String fileName;
	
	public DCSAIPointSaver(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * Opens the file, skips the header row and saves one AIPoint per remaining row; an IOException
	 * from reading the file reaches the caller.
	 */
	public void saveToDB() throws IOException {
		
		InputStream is = new FileInputStream(fileName);
		
		HSSFWorkbook book = new HSSFWorkbook(is);

		HSSFSheet sheet = book.getSheetAt(0);
		
		Iterator<Row> rows = sheet.iterator();
    	
		SessionFactory factory = new Configuration().configure().buildSessionFactory();
		
		Session session = factory.openSession();  
		
		Transaction transaction = session.beginTransaction();
		
		Row row;
		AIPoint aiPoint;
		//第一行跳过
		boolean firstRow=true;
		
		try {
			// Runs inside the import transaction, so a Hibernate failure later on rolls this
			// delete back too.
			session.createQuery("delete from AIPoint").executeUpdate();
			
			while(rows.hasNext()) {
				 
				 row = rows.next();
				 
				 if(firstRow) {
					 firstRow = false;
					 continue;
				 }
				 
				 aiPoint = new AIPoint();
				
				 //把Excel中数据放入AIPoint中
				 aiPoint.setPointId((short) row.getCell(0).getNumericCellValue());
				 // Model and PID names are optional: a missing or empty cell leaves the field
				 // unset.
				 if((row.getCell(1)!=null) && (row.getCell(1).getStringCellValue().length()>0)) {
					 aiPoint.setPointModelName(row.getCell(1).getStringCellValue());
				 }
				 if((row.getCell(2)!=null) && (row.getCell(2).getStringCellValue().length()>0)) {
					 aiPoint.setPointPIDName(row.getCell(2).getStringCellValue());
				 }
				 
				 // The send name prefers the PID name; column 3 is read only when column 2 was
				 // missing or empty.
				 if(aiPoint.getPointPIDName() != null) {
					 aiPoint.setPointSendName(aiPoint.getPointPIDName());
				 } else {
				     aiPoint.setPointSendName(row.getCell(3).getStringCellValue());
				 }
				 aiPoint.setPointDesc(row.getCell(4).getStringCellValue());
				 // Station, device and channel numbers are narrowed to byte, so cell values
				 // outside -128..127 wrap, for example 200.0 becomes -56.
				 aiPoint.setStationNumber((byte) row.getCell(5).getNumericCellValue());
				 aiPoint.setDeviceNumber((byte) row.getCell(6).getNumericCellValue());
				 aiPoint.setChannelNumber((byte) row.getCell(7).getNumericCellValue());
				 aiPoint.setLowerRange((float) row.getCell(8).getNumericCellValue());
				 aiPoint.setUpperRange((float) row.getCell(9).getNumericCellValue());
				 aiPoint.setDimension(row.getCell(10).getStringCellValue());
				 // High and high-high limits both come from column 14, low and low-low both from
				 // column 16.
				 aiPoint.setHighAlarmLimit((float) row.getCell(14).getNumericCellValue());
				 aiPoint.setHighHighAlarmLimit((float) row.getCell(14).getNumericCellValue());
				 aiPoint.setLowAlarmLimit((float) row.getCell(16).getNumericCellValue());
				 aiPoint.setLowLowAlarmLimit((float) row.getCell(16).getNumericCellValue());
				 
				 session.saveOrUpdate(aiPoint);
			}
			session.flush(); 
		    session.clear(); 
			transaction.commit();
			 
		} catch (HibernateException e) {       
			// Rethrown after rollback; any other exception, such as a POI cell of the wrong type,
			// skips this branch but still reaches the finally block.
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
	    DCSAIPointSaver saver = new DCSAIPointSaver("c://dcsai.xls");
	    
	    try {
			saver.saveToDB();
		} catch (IOException e) {
			
			e.printStackTrace();
		}		
	}

}
