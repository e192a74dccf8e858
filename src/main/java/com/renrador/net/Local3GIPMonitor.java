/*
 * Polls the local ppp address every five seconds on its own thread and pushes it over RMI to the
 * manager named in monitor.properties. The constructor requires ManagerIP and BindName before it
 * installs a security manager. The fields ip and sent carry state across loop passes: ip is the
 * last address seen and sent says whether it was delivered. A new address clears sent and a
 * successful push sets it.
 */
package com.renrador.net;

import com.renrador.rmi.Remote3GIPManager;
import com.renrador.util.PropertiesLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 用于读取本地3G网卡的IP地址，并在有变化的时候通知管理端
 */
public class Local3GIPMonitor extends Thread {
	private InetAddress ip;
	private Remote3GIPManager ipmanager;
	String host = null;
	String bindName = null;
	private boolean sent = false;
	// 用于加载本地配置文件
	private String propFileName = "monitor.properties";
	private Properties props;
	private Logger log = Logger.getLogger(Local3GIPMonitor.class);

	public Local3GIPMonitor() {
		try {
			props = PropertiesLoader.getProperties(propFileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();

			System.exit(1);
		} catch (IOException e) {
			e.printStackTrace();

			System.exit(1);
		}

		host = props.getProperty("ManagerIP");
		if (host == null) {
			System.err.println("请在" + propFileName + "中指定ManagerIP");
			System.exit(1);
		}

		bindName = props.getProperty("BindName");
		if (bindName == null) {
			System.err.println("请在" + propFileName + "中指定BindName");
			System.exit(1);
		}

		if (System.getSecurityManager() == null) {
			System.setSecurityManager(new SecurityManager());
		}

	}

	@Override
	public void run() {

		while (true) {
			// 获取ppp网卡的IP地址，IP改变时需重新通知
			InetAddress newIP=Local3GIPFinder.getLocal3GIP();
			if (newIP!=null)
			{
				if (ip==null||!ip.getHostAddress().equals(newIP.getHostAddress()))
				{
					ip=newIP;
					log.info("3G网卡IP:"+ip.getHostAddress());
					sent=false;
					
				}
				
			}
			else
			{
				log.info("没有3GIP");
			}
			
			// 通知远端服务
			if (ip != null && !sent) {
				log.info("通知远端服务器3G网卡IP地址改变");
				if (sendIP(ip)) {
					sent = true;
				}
			}

			// 每5秒检测一次
			try {
				sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Looks the stub up again on every call, and any failure, whether in the lookup or in the
	 * remote call, yields false rather than throwing.
	 */
	private boolean sendIP(InetAddress ip) {
		try {
			/** 获得管理端主机上的注册器 */
			Registry registry = LocateRegistry.getRegistry(host);
			ipmanager = (Remote3GIPManager) registry.lookup(bindName);
			// 向RMI端发送本机3G网卡的地址
			ipmanager.setIP("BEIBUMENZHAN", ip);
			log.info("更新BEIBUMENZHAN 3G IP:" + ip.getHostAddress());
			return true;
		} catch (Exception e) {
			log.info("更新BEIBUMENZHAN 3G IP失败：" + e.getMessage());
			return false;
		}
	}

	public static void main(String[] args) {
		Local3GIPMonitor monitor = new Local3GIPMonitor();
		monitor.start();
	}
}
