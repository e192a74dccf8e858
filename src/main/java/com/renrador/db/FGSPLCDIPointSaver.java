/*
 * Imports digital-input point definitions from the first sheet of an .xls workbook, read with
 * Apache POI, into the database through Hibernate. saveToDB skips the header row, turns every
 * later row into a DIPoint and queues it in one session, then flushes and commits all rows in a
 * single transaction. A Hibernate failure rolls the whole import back and is rethrown. The session
 * factory is built from the default Hibernate configuration on each call and closed in the finally
 * block. main runs an import against a fixed path.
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

public class FGSPLCDIPointSaver {

	private String fileName = null;
	
	public FGSPLCDIPointSaver(String inFileName)
	{
		fileName = inFileName;
	}
	
	public void saveToDB() throws IOException
	{
		InputStream is = new FileInputStream( fileName ); 
		  
        HSSFWorkbook book = new HSSFWorkbook( is );
        
        HSSFSheet sheet = book.getSheetAt( 0 );

        Iterator<Row> rows = sheet.iterator();
        
        SessionFactory factory = new Configuration().configure().buildSessionFactory();
        
        Session session = factory.openSession();

		// The first row holds column headings, so it is skipped.
		boolean firstLine = true;
        
		DIPoint diPoint = null;
		
		Transaction trans = session.beginTransaction();
		
		try {
			
			while (rows.hasNext()) {
				Row row = rows.next();
				
				if(firstLine)
				{
					firstLine = false;
					continue;
				}

				diPoint = new DIPoint();
				
				// Column 0 is numeric and is truncated to a short, so 12.0 becomes point id 12.
				diPoint.setPointId( ( short )row.getCell( 0 ).getNumericCellValue() );	
				
				// Columns 1 and 2 are optional: a missing cell or empty text leaves the field
				// unset.
				if( ( row.getCell( 1 ) != null ) && ( row.getCell( 1 ).getStringCellValue().length() > 0 ) )
				{				
					diPoint.setPointModelName( row.getCell( 1 ).getStringCellValue() );	
				}

				if( ( row.getCell( 2 ) != null ) && ( row.getCell( 2 ).getStringCellValue().length() > 0 ) )
				{				
					diPoint.setPointPIDName( row.getCell( 2 ).getStringCellValue() );	
				}
				
				// The send name is the PID name when column 2 gave one; otherwise it falls back to
				// column 3, so a row with an empty column 2 is sent under its column 3 text.
				if( diPoint.getPointPIDName() != null )
				{
					diPoint.setPointSendName( diPoint.getPointPIDName() );
				}
				else
				{
					diPoint.setPointSendName( row.getCell( 3 ).getStringCellValue() );
				}

				// Columns 4 to 6 (and column 3 when it is used) are required text cells; an absent
				// cell returns null and the string read throws.
				diPoint.setPointDesc( row.getCell( 4 ).getStringCellValue() );
				
				diPoint.setZeroMean( row.getCell( 5 ).getStringCellValue() );
				
				diPoint.setOneMean( row.getCell( 6 ).getStringCellValue() );
				
				// The point is only queued in the session; nothing is written until the flush
				// below.
				session.saveOrUpdate( diPoint );
				
			}
			
			session.flush();
						
			session.clear();
			
			trans.commit();
			
			
		} catch (HibernateException e)
		{
			// Undoing the transaction means a failed import leaves no partial set of points.
			trans.rollback();
			throw e;
		} finally
		{
			// Runs on success and on failure, so the session and factory built by this call are
			// always released.
			session.clear();
			session.close();
			factory.close();
		}

	}
	
	public static void main(String args[])
	{
		FGSPLCDIPointSaver saver = new FGSPLCDIPointSaver( "c://fgsplcdi.xls" );
		try {
			saver.saveToDB();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
			
}
