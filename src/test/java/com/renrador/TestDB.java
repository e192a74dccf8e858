/*
 * Test-side database helpers that share one lazily built Hibernate SessionFactory, configured from
 * hibernate.cfg.xml on the classpath. Each helper opens its own session and closes it before
 * returning, so tests see only committed data and get detached results. Tests use clear and save
 * to set up tables, query and await to check what the code under test wrote, and
 * killOtherConnections to act like a database restart.
 */
package com.renrador;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * 测试用数据库辅助: 与程序相同的 hibernate.cfg.xml (测试时为 station_test 库)
 */
public class TestDB {

	private static SessionFactory factory;

	/**
	 * Synchronized so that helpers called from several threads at once build only one factory.
	 */
	private static synchronized SessionFactory factory() {
		if (factory == null)
			factory = new Configuration().configure().buildSessionFactory();
		return factory;
	}

	/** 清空给出的实体表 */
	public static void clear(String... entities) {
		Session session = factory().openSession();
		Transaction transaction = session.beginTransaction();
		for (String entity : entities)
			session.createQuery("delete from " + entity).executeUpdate();
		transaction.commit();
		session.close();
	}

	/** 保存给出的对象 */
	public static void save(Object... objects) {
		Session session = factory().openSession();
		Transaction transaction = session.beginTransaction();
		for (Object object : objects)
			session.save(object);
		transaction.commit();
		session.close();
	}

	/** 执行HQL查询, 返回结果列表 */
	public static List<?> query(String hql) {
		Session session = factory().openSession();
		try {
			return session.createQuery(hql).list();
		} finally {
			session.close();
		}
	}

	/** 执行HQL更新 */
	public static void update(String hql) {
		Session session = factory().openSession();
		Transaction transaction = session.beginTransaction();
		session.createQuery(hql).executeUpdate();
		transaction.commit();
		session.close();
	}

	/** 断开本辅助类以外的所有数据库连接, 如同数据库重启 */
	public static void killOtherConnections() {
		Session session = factory().openSession();
		// Uses the MySQL processlist to list every other connection on the current database; its
		// own connection is excluded so the loop does not kill itself.
		List<?> ids = session.createSQLQuery(
				"select id from information_schema.processlist where db = database() and id <> connection_id()").list();
		for (Object id : ids)
			session.createSQLQuery("kill " + id).executeUpdate();
		session.close();
	}

	/** 在timeoutMillis内反复查询, 直到结果有count条 */
	public static List<?> await(String hql, int count, long timeoutMillis) throws InterruptedException {
		// Polls every 200 ms and returns the last list even when it is still short, so callers
		// must assert its size. Example: count 1 with a timeout of 10000 runs about 50 queries at
		// most.
		long end = System.currentTimeMillis() + timeoutMillis;
		List<?> list = query(hql);
		while (list.size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			list = query(hql);
		}
		return list;
	}
}
