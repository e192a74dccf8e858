/*
 * Loads a height-to-volume lookup table for tank B from the first sheet of an .xls workbook into
 * the database through Hibernate. saveToDB skips the first row as a header and turns columns 0 and
 * 1 of every later row into one TankBLookUp. All rows are saved in a single transaction, committed
 * after a final flush or rolled back on a HibernateException. main runs it against a fixed file
 * path.
 */
package com.renrador.db;

import com.renrador.scada.TankBLookUp;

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
 * <p>
 * 将罐B的尺与容量关系表存入数据库
 * </p>
 *
 */
public class TankBLookUpSaver {
  private String fileName;

  public TankBLookUpSaver(String fileName) {
    this.fileName = fileName;
  }

  /**
   * Each numeric cell is cast to int, which truncates fractions, so 12.7 becomes 12. A row missing
   * cell 0 or 1 gets null from getCell and throws a NullPointerException. That is not caught by
   * the rollback branch, but the finally block still closes the session and factory.
   */
  public void saveToDB() throws IOException {
    InputStream is = new FileInputStream(fileName);
    @SuppressWarnings("resource")
    HSSFWorkbook book = new HSSFWorkbook(is);
    HSSFSheet sheet = book.getSheetAt(0);
    Iterator<Row> rows = sheet.iterator();
    
    // The factory is created per call and closed in finally, so repeated calls each pay the
    // configuration cost.
    SessionFactory factory = new Configuration().configure().buildSessionFactory();
    Session session = factory.openSession();
    Transaction transaction = session.beginTransaction();
    boolean firstRow = true;
    try {
      while (rows.hasNext()) {
        Row row = rows.next();
        // 跳过表头
        if (firstRow) {
          firstRow = false;
        } else {
          TankBLookUp tankB = new TankBLookUp();
          tankB.setHeight((int) row.getCell(0).getNumericCellValue());
          tankB.setVolume((int) row.getCell(1).getNumericCellValue());
         
          session.saveOrUpdate(tankB);
        }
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

  public static void main(String[] args) {
    TankBLookUpSaver saver = new TankBLookUpSaver("c://tankblookup.xls");
    try {
      saver.saveToDB();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
