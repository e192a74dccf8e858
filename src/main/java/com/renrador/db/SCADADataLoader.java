/*
 * Runs one background thread that pages eleven kinds of Hibernate-mapped records from the database
 * into in-memory FIFO buffers, which consumer threads drain through the get methods. On each pass,
 * run checks every buffer and, if it holds fewer than size rows, calls that kind's load method. A
 * load fetches rows whose id exceeds a per-kind cursor, appends them, and moves the cursor to the
 * last id returned. Each buffer is guarded by its own lock, while the load methods and reset share
 * the instance lock. reset raises the stop flag, moves all cursors and empties the buffers before
 * loading resumes.
 */
package com.renrador.db;

import com.renrador.patrol.LogicalItemRec;
import com.renrador.patrol.NumericItemRec;
import com.renrador.scada.AISampleData;
import com.renrador.scada.AMSampleData;
import com.renrador.scada.AOSampleData;
import com.renrador.scada.DISampleData;
import com.renrador.scada.DMSampleData;
import com.renrador.scada.DOSampleData;
import com.renrador.stat.Cngtankaccout;
import com.renrador.stat.Cngtankrecord;
import com.renrador.stat.ProductionSaleStat;

import java.util.LinkedList;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * <p>
 * 从数据库中分批加载SCADA数据
 * </p>
 */
public class SCADADataLoader extends Thread {
  /**
   * Each buffer holds loaded rows in ascending id order; the loader thread appends at the tail and
   * the get methods remove from the head, always while synchronized on the list itself.
   */
  private LinkedList<AISampleData> aiDataList;
  private LinkedList<AMSampleData> amDataList;
  private LinkedList<AOSampleData> aoDataList;
  private LinkedList<DISampleData> diDataList;
  private LinkedList<DMSampleData> dmDataList;
  private LinkedList<DOSampleData> doDataList;
  private LinkedList<LogicalItemRec> logicalItemRecList;
  private LinkedList<NumericItemRec> numericItemRecList;
  private LinkedList<ProductionSaleStat> psDataList;
  private LinkedList<Cngtankaccout> cngTankAccoutList;
  private LinkedList<Cngtankrecord> cngTankRecordList;

  /**
   * Cursors: the id, or recId for the two item-record kinds, of the last row copied into the
   * matching buffer; the next query asks only for ids strictly greater. All start at 0 until reset
   * assigns them.
   */
  private long startAIDataId;
  private long startAMDataId;
  private long startAODataId;
  private long startDIDataId;
  private long startDMDataId;
  private long startDODataId;
  private long startLogicalItemRecId;
  private long startNumericItemRecId;
  private long startPSDataId;
  private long startCngTankAccoutId;
  private long startCngTankRecordId;

  /**
   * Used both as the refill threshold in run and as the row cap per query, so a buffer holding 999
   * rows is topped up with up to 1000 more and can hold up to 1999.
   */
  private int size = 1000;

  /**
   * The session is opened in the constructor and reused by every load until reconnect replaces it;
   * the factory stays open for the loader's lifetime.
   */
  private SessionFactory factory = null;
  private Session session = null;

  /**
   * Created lazily by getSCADADataLoader, and its thread is started at the same moment.
   */
  private static SCADADataLoader loader = null;

  private boolean stop = false; // 外部控制SCADADataLoader暂停的信号
  private boolean stopped = false; // 判断SCADADataLoader是否已经暂停

  /**
   * Private, so instances come only from getSCADADataLoader; configure() with no argument reads
   * the default hibernate.cfg.xml from the classpath, and a failure there propagates out of the
   * getter.
   */
  private SCADADataLoader() {
    // 读取配置文件
    factory = new Configuration().configure().buildSessionFactory();
    session = factory.openSession();

    aiDataList = new LinkedList<>();
    amDataList = new LinkedList<>();
    aoDataList = new LinkedList<>();
    diDataList = new LinkedList<>();
    dmDataList = new LinkedList<>();
    doDataList = new LinkedList<>();
    logicalItemRecList = new LinkedList<>();
    numericItemRecList = new LinkedList<>();
    psDataList = new LinkedList<>();
    cngTankAccoutList = new LinkedList<>();
    cngTankRecordList = new LinkedList<>();
  }

  /**
   * 获取SCADADataLoader唯一实例
   * 
   * @return
   */
  public static synchronized SCADADataLoader getSCADADataLoader() {
    // The getter is synchronized, which makes this check-and-create atomic: concurrent first
    // callers share one instance and the thread is started exactly once.
    if (loader == null) {
      loader = new SCADADataLoader();
      loader.start();
    }

    return loader;
  }

  /**
   * Removes up to len rows from the head of the buffer and returns them in id order. If fewer are
   * buffered the result is shorter, and an empty buffer or a len of 0 or less yields an empty
   * list. Holding the buffer lock keeps a concurrent append from the loader out of the middle of
   * the removal.
   */
  public LinkedList<AISampleData> getAIData(int len) {
    LinkedList<AISampleData> list = new LinkedList<>();
    synchronized (aiDataList) {
      for (int i = 0; i < len && !aiDataList.isEmpty(); i++) {
        list.add(aiDataList.remove(0));
      }

      return list;
    }
  }

  public LinkedList<AMSampleData> getAMData(int len) {
    LinkedList<AMSampleData> list = new LinkedList<>();
    synchronized (amDataList) {
      for (int i = 0; i < len && !amDataList.isEmpty(); i++) {
        list.add(amDataList.remove(0));
      }

      return list;
    }
  }

  public LinkedList<AOSampleData> getAOData(int len) {
    LinkedList<AOSampleData> list = new LinkedList<>();
    synchronized (aoDataList) {
      for (int i = 0; i < len && !aoDataList.isEmpty(); i++) {
        // remove() and the remove(0) used by other getters both take the list head, so every
        // getter drains its buffer in FIFO order.
        list.add(aoDataList.remove());
      }

      return list;
    }
  }

  public LinkedList<DISampleData> getDIData(int len) {
    LinkedList<DISampleData> list = new LinkedList<>();
    synchronized (diDataList) {
      for (int i = 0; i < len && !diDataList.isEmpty(); i++) {
        list.add(diDataList.remove(0));
      }

      return list;
    }
  }

  public LinkedList<DMSampleData> getDMData(int len) {
    LinkedList<DMSampleData> list = new LinkedList<>();
    synchronized (dmDataList) {
      for (int i = 0; i < len && !dmDataList.isEmpty(); i++) {
        list.add(dmDataList.remove(0));
      }

      return list;
    }
  }

  public LinkedList<DOSampleData> getDOData(int len) {
    LinkedList<DOSampleData> list = new LinkedList<>();
    synchronized (doDataList) {
      for (int i = 0; i < len && !doDataList.isEmpty(); i++) {
        list.add(doDataList.remove());
      }

      return list;
    }
  }

  public LinkedList<LogicalItemRec> getLogicalItemRec(int len) {
    LinkedList<LogicalItemRec> list = new LinkedList<>();
    synchronized (logicalItemRecList) {
      for (int i = 0; i < len && !logicalItemRecList.isEmpty(); i++) {
        list.add(logicalItemRecList.remove());
      }

      return list;
    }
  }

  public LinkedList<NumericItemRec> getNumericItemRec(int len) {
    LinkedList<NumericItemRec> list = new LinkedList<>();
    synchronized (numericItemRecList) {
      for (int i = 0; i < len && !numericItemRecList.isEmpty(); i++) {
        list.add(numericItemRecList.remove());
      }

      return list;
    }
  }

  public LinkedList<ProductionSaleStat> getPSData(int len) {
    LinkedList<ProductionSaleStat> list = new LinkedList<>();
    synchronized (psDataList) {
      for (int i = 0; i < len && !psDataList.isEmpty(); i++) {
        list.add(psDataList.remove(0));
      }

      return list;
    }
  }

  public LinkedList<Cngtankaccout> getCngTankAccData(int len) {
    LinkedList<Cngtankaccout> list = new LinkedList<>();
    synchronized (cngTankAccoutList) {
      for (int i = 0; i < len && !cngTankAccoutList.isEmpty(); i++) {
        list.add(cngTankAccoutList.remove(0));
      }

      return list;
    }
  }

  public LinkedList<Cngtankrecord> getCngTankRecData(int len) {
    LinkedList<Cngtankrecord> list = new LinkedList<>();
    synchronized (cngTankRecordList) {
      for (int i = 0; i < len && !cngTankRecordList.isEmpty(); i++) {
        list.add(cngTankRecordList.remove(0));
      }

      return list;
    }
  }

  @Override
  public void run() {
    // The loop has no exit, so the thread keeps running until the process ends.
    while (true) {
      // While stop is set, a pass does no database work and only marks stopped.
      if (!stop) {
        stopped = false;
        try {
          // Each kind is topped up independently in this fixed order, and a kind whose buffer
          // already holds size rows is skipped this pass.
          if (aiDataList.size() < size) {
            loadAIData();
          }

          if (amDataList.size() < size) {
            loadAMData();
          }

          if (aoDataList.size() < size) {
            loadAOData();
          }

          if (diDataList.size() < size) {
            loadDIData();
          }

          if (dmDataList.size() < size) {
            loadDMData();
          }

          if (doDataList.size() < size) {
            loadDOData();
          }

          if (logicalItemRecList.size() < size) {
            loadLogicalItemRec();
          }

          if (numericItemRecList.size() < size) {
            loadNumericItemRec();
          }

          if (psDataList.size() < size) {
            loadPSData();
          }

          if (cngTankAccoutList.size() < size) {
            loadCngTankAccData();
          }

          if (cngTankRecordList.size() < size) {
            loadCngTankRecData();
          }
        } catch (HibernateException e) {
          // A HibernateException from any load skips the remaining loads of this pass. After a 5
          // second pause the session is replaced, and the next pass retries from the same cursors,
          // because a failing load throws before it reaches its cursor update.
          e.printStackTrace();

          try {
            sleep(5000);
          } catch (InterruptedException e1) {
            e1.printStackTrace();
          }

          reconnect();
        }
      } else {
        stopped = true;
      }

      try {
        // With every buffer full, the loop still wakes about once a millisecond to recheck the
        // sizes.
        sleep(1);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 重新连接数据库
   */
  public void reconnect() {
    try {
      // Closes the old session only if it still reports a connection, then opens a new one from
      // the same factory. If either step throws, the exception is printed and the field keeps the
      // old session.
      if (session.isConnected()) {
        session.close();
      }

      session = factory.openSession();
    } catch (HibernateException e) {
      e.printStackTrace();
    }
  }

  /**
   * Synchronized on the loader, so reset, which takes the same lock, cannot move the cursor while
   * a batch is in flight. Rows come ordered by id and capped at size, so the last element carries
   * the greatest id. With the cursor at 0 and ids 1 to 1000 returned, the cursor becomes 1000 and
   * the next query asks for id > 1000. An empty result leaves the cursor unchanged, so rows
   * inserted later are picked up on a later pass.
   */
  private synchronized void loadAIData() throws HibernateException {
    Query query = session.createQuery("from AISampleData as a where a.id > ? order by id");
    query.setLong(0, startAIDataId);
    query.setMaxResults(size);
    List<AISampleData> list = query.list();
    if (!list.isEmpty()) {
      synchronized (aiDataList) {
        aiDataList.addAll(list);
      }

      startAIDataId = list.get(list.size() - 1).getId();
    }
    
    // Clearing after every batch, even an empty one, detaches the loaded entities so the
    // long-lived session's cache does not grow with each page.
    session.clear(); // 清除session缓存
  }

  private synchronized void loadAMData() throws HibernateException {
    Query query = session.createQuery("from AMSampleData as a where a.id > ? order by id");
    query.setLong(0, startAMDataId);
    query.setMaxResults(size);
    List<AMSampleData> list = query.list();
    if (!list.isEmpty()) {
      synchronized (amDataList) {
        amDataList.addAll(list);
      }

      startAMDataId = list.get(list.size() - 1).getId();
    }
    
    session.clear(); // 清除session缓存
  }

  private synchronized void loadAOData() throws HibernateException {
    Query query = session.createQuery("from AOSampleData as a where a.id > ? order by id");
    query.setLong(0, startAODataId);
    query.setMaxResults(size);
    List<AOSampleData> list = query.list();
    if (!list.isEmpty()) {
      synchronized (aoDataList) {
        aoDataList.addAll(list);
      }

      startAODataId = list.get(list.size() - 1).getId();
    }
    
    session.clear(); // 清除session缓存
  }

  private synchronized void loadDIData() throws HibernateException {
    Query query = session.createQuery("from DISampleData as a where a.id > ? order by id");
    query.setLong(0, startDIDataId);
    query.setMaxResults(size);
    List<DISampleData> list = query.list();
    if (!list.isEmpty()) {
      synchronized (diDataList) {
        diDataList.addAll(list);
      }

      startDIDataId = list.get(list.size() - 1).getId();
    }
    
    session.clear(); // 清除session缓存
  }

  private synchronized void loadDMData() throws HibernateException {
    Query query = session.createQuery("from DMSampleData as a where a.id > ? order by id");
    query.setLong(0, startDMDataId);
    query.setMaxResults(size);
    List<DMSampleData> list = query.list();
    if (!list.isEmpty()) {
      synchronized (dmDataList) {
        dmDataList.addAll(list);
      }

      startDMDataId = list.get(list.size() - 1).getId();
    }
    
    session.clear(); // 清除session缓存
  }

  private synchronized void loadDOData() throws HibernateException {
    Query query = session.createQuery("from DOSampleData as a where a.id > ? order by id");
    query.setLong(0, startDODataId);
    query.setMaxResults(size);
    List<DOSampleData> list = query.list();
    if (!list.isEmpty()) {
      synchronized (doDataList) {
        doDataList.addAll(list);
      }

      startDODataId = list.get(list.size() - 1).getId();
    }
    
    session.clear(); // 清除session缓存
  }

  private synchronized void loadLogicalItemRec() throws HibernateException {
    Query query = session.createQuery("from LogicalItemRec where id > ? order by id");
    query.setLong(0, startLogicalItemRecId);
    query.setMaxResults(size);
    List<LogicalItemRec> list = query.list();
    if (!list.isEmpty()) {
      synchronized (logicalItemRecList) {
        logicalItemRecList.addAll(list);
      }

      // For this kind the cursor is taken from getRecId of the last row, while the query filters
      // on id.
      startLogicalItemRecId = list.get(list.size() - 1).getRecId();
    }
    
    session.clear(); // 清除session缓存
  }

  private synchronized void loadNumericItemRec() throws HibernateException {
    Query query = session.createQuery("from NumericItemRec where id > ? order by id");
    query.setLong(0, startNumericItemRecId);
    query.setMaxResults(size);
    List<NumericItemRec> list = query.list();
    if (!list.isEmpty()) {
      synchronized (numericItemRecList) {
        numericItemRecList.addAll(list);
      }

      startNumericItemRecId = list.get(list.size() - 1).getRecId();
    }
    
    session.clear(); // 清除session缓存
  }

  private synchronized void loadPSData() throws HibernateException {
    // Only rows with checknum = 1 are fetched, yet the cursor still jumps to the last returned id.
    // A lower-id row that was not at checknum 1 when the cursor passed it is not queried again.
    Query query = session
        .createQuery("from ProductionSaleStat where id > ? and checknum = 1 order by id");
    query.setLong(0, startPSDataId);
    query.setMaxResults(size);
    List<ProductionSaleStat> list = query.list();
    session.clear(); // 清除session缓存
    if (!list.isEmpty()) {
      synchronized (psDataList) {
        psDataList.addAll(list);
      }

      startPSDataId = list.get(list.size() - 1).getId();
    }
  }

  private synchronized void loadCngTankAccData() throws HibernateException {
    Query query = session.createQuery("from Cngtankaccout where id > ?  order by id");
    query.setLong(0, startCngTankAccoutId);
    query.setMaxResults(size);
    List<Cngtankaccout> list = query.list();
    session.clear(); // 清除session缓存
    if (!list.isEmpty()) {
      synchronized (cngTankAccoutList) {
        cngTankAccoutList.addAll(list);
      }

      startCngTankAccoutId = list.get(list.size() - 1).getId();
    }

  }

  private synchronized void loadCngTankRecData() throws HibernateException {
    Query query = session.createQuery("from Cngtankrecord where id > ?  order by id");
    query.setLong(0, startCngTankRecordId);
    query.setMaxResults(size);
    List<Cngtankrecord> list = query.list();
    session.clear(); // 清除session缓存
    if (!list.isEmpty()) {
      synchronized (cngTankRecordList) {
        cngTankRecordList.addAll(list);
      }

      startCngTankRecordId = list.get(list.size() - 1).getId();
    }
  }

  /**
   * Moves every cursor to the given ids, so the next rows of each kind have ids strictly greater
   * than the matching argument. It holds the loader lock throughout, so no load method can run
   * until it returns. sleep is the static Thread.sleep, so it pauses the calling thread for one
   * second after the stop flag is raised.
   */
  public synchronized void reset(long startAIDataId, long startAMDataId, long startAODataId,
      long startDIDataId, long startDMDataId, long startDODataId, long startLogicalItemRecId,
      long startNumericItemRecId, long startPSDataId, long startCngTankAccoutId,
      long startCngTankRecordId) {
    stopRun();
    try {
      sleep(1000);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    this.startAIDataId = startAIDataId;
    this.startAMDataId = startAMDataId;
    this.startAODataId = startAODataId;
    this.startDIDataId = startDIDataId;
    this.startDMDataId = startDMDataId;
    this.startDODataId = startDODataId;
    this.startLogicalItemRecId = startLogicalItemRecId;
    this.startNumericItemRecId = startNumericItemRecId;
    this.startPSDataId = startPSDataId;
    this.startCngTankAccoutId = startCngTankAccoutId;
    this.startCngTankRecordId = startCngTankRecordId;

    // Buffers are emptied after the cursors change, so consumers never receive rows read from the
    // old positions, and the next refill starts from the new cursors.
    synchronized (aiDataList) {
      aiDataList.clear();
    }
    synchronized (amDataList) {
      amDataList.clear();
    }
    synchronized (aoDataList) {
      aoDataList.clear();
    }
    synchronized (diDataList) {
      diDataList.clear();
    }
    synchronized (dmDataList) {
      dmDataList.clear();
    }
    synchronized (doDataList) {
      doDataList.clear();
    }
    synchronized (logicalItemRecList) {
      logicalItemRecList.clear();
    }
    synchronized (numericItemRecList) {
      numericItemRecList.clear();
    }
    synchronized (psDataList) {
      psDataList.clear();
    }
    synchronized (cngTankAccoutList) {
      cngTankAccoutList.clear();
    }
    synchronized (cngTankRecordList) {
      cngTankRecordList.clear();
    }

    // Clearing stop lets the next pass of run refill every emptied buffer from the new cursors.
    startRun();
  }

  /**
   * 设置停止SCADADataLoader信号
   */
  private void stopRun() {
    // Read by run on each pass, and set here only by reset.
    stop = true;
  }

  /**
   * 设置开始SCADADataLoader信号
   */
  private void startRun() {
    stop = false;
  }
}
