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
 * Imports AI point definitions from the first sheet of an .xls workbook into the database within
 * one transaction.
 */
public class FGSPLCAIPointSaver {

	private String fileName = null;
	
	public FGSPLCAIPointSaver(String inFileName)
	{
		fileName = inFileName;
	}
	
	/**
	 * Builds and closes its own SessionFactory on each call. A HibernateException from any row
	 * rolls back the whole import.
	 */
	public void saveToDB() throws IOException
	{
		InputStream is = new FileInputStream( fileName ); 
		  
        HSSFWorkbook book = new HSSFWorkbook( is );
        
        HSSFSheet sheet = book.getSheetAt( 0 );

        Iterator<Row> rows = sheet.iterator();
        
        SessionFactory factory = new Configuration().configure().buildSessionFactory();
        
        Session session = factory.openSession();

		boolean firstLine = true;
        
		AIPoint aiPoint = null;
		
		Transaction trans = session.beginTransaction();
		
		try {
			
			while (rows.hasNext()) {
				Row row = rows.next();
				
				// The first row is a header and is skipped.
				if(firstLine)
				{
					firstLine = false;
					continue;
				}

				aiPoint = new AIPoint();
				
				// Column 0 must be a numeric cell; the cast to short drops any fraction.
				aiPoint.setPointId( ( short )row.getCell( 0 ).getNumericCellValue() );	
				
				if( ( row.getCell( 1 ) != null ) && ( row.getCell( 1 ).getStringCellValue().length() > 0 ) )
				{				
					aiPoint.setPointModelName( row.getCell( 1 ).getStringCellValue() );	
				}

				if( ( row.getCell( 2 ) != null ) && ( row.getCell( 2 ).getStringCellValue().length() > 0 ) )
				{				
					aiPoint.setPointPIDName( row.getCell( 2 ).getStringCellValue() );	
				}
				
				// The send name prefers the PID name. Column 3 is read only when column 2 is
				// missing or empty, and must then be present.
				if( aiPoint.getPointPIDName() != null )
				{
					aiPoint.setPointSendName( aiPoint.getPointPIDName() );
				}
				else
				{
					aiPoint.setPointSendName( row.getCell( 3 ).getStringCellValue() );
				}
				
				aiPoint.setPointDesc( row.getCell( 4 ).getStringCellValue() );
				
				// Columns 5 to 10 must be numeric cells and column 11 a text cell; getCell returns
				// null for a missing cell.
				aiPoint.setUpperRange( ( float )row.getCell( 5 ).getNumericCellValue() );			
				
				aiPoint.setLowerRange( ( float )row.getCell( 6 ).getNumericCellValue() );			
				
				aiPoint.setHighHighAlarmLimit( ( float )row.getCell( 7 ).getNumericCellValue() );			
				
				aiPoint.setHighAlarmLimit( ( float )row.getCell( 8 ).getNumericCellValue() );			
				
				aiPoint.setLowAlarmLimit( ( float )row.getCell( 9 ).getNumericCellValue() );			

				aiPoint.setLowLowAlarmLimit( ( float )row.getCell( 10 ).getNumericCellValue() );			
				
				aiPoint.setDimension( row.getCell( 11 ).getStringCellValue() );			
				
				session.saveOrUpdate( aiPoint );
				
			}
			
			// Flush before commit so every queued save is sent inside this transaction.
			session.flush();
						
			session.clear();
			
			trans.commit();
			
			
		} catch (HibernateException e)
		{
			trans.rollback();
			throw e;
		} finally
		{
			// Runs on success and failure alike, releasing the per-call session and factory.
			session.clear();
			session.close();
			factory.close();
		}

	}
	
	public static void main(String args[])
	{
		FGSPLCAIPointSaver saver = new FGSPLCAIPointSaver( "c://fgsplcai.xls" );
		try {
			saver.saveToDB();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
			
}
