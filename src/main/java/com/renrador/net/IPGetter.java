/*
 * Loads ipretrieve.properties once in the constructor to get the registry host and binding name.
 * It ends the JVM if the file cannot be read or either key is absent, then installs a security
 * manager. getIP then looks up the registry on that host, fetches the IPManager stub bound under
 * that name and returns the address it reports, or null after printing the error.
 */
package com.renrador.net;

import com.renrador.rmi.IPManager;
import com.renrador.util.PropertiesLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Properties;

public class IPGetter {

	String fileName = "ipretrieve.properties";
	String hostKey = "ManagerHost";
	String bindKey = "BindName";
	String host = null;
	String name = null;
	Properties props = null;

	public IPGetter() {
		// 读取属性文件
		try {

			props = PropertiesLoader.getProperties(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A load failure above is only printed, so props stays null and the process exits here.
		if (props == null)
			System.exit(1);
		// getProperty 返回与此键相关的值;如果该键没有值，则返回 null 值。
		host = props.getProperty(hostKey);
		if (host == null) {
			System.err.println("\ufffd\ufffd\ufffd\ufffd" + fileName + "\ufffd\ufffd\u05b8\ufffd\ufffd" + hostKey);
			System.exit(1);
		}
		name = props.getProperty(bindKey);
		if (name == null) {
			System.err.println("\ufffd\ufffd\ufffd\ufffd" + fileName + "\ufffd\ufffd\u05b8\ufffd\ufffd" + bindKey);
			System.exit(1);
		}

		if (System.getSecurityManager() == null) {
			System.setSecurityManager(new SecurityManager());
		}
	}

	public InetAddress getIP() {
		InetAddress ip = null;
		try {
			/** 获得管理端主机上的注册器 */
			Registry registry = LocateRegistry.getRegistry(host);
			// 获得注册器上绑定的IP管理器存根
			IPManager manager = (IPManager) registry.lookup(name);
			// 从RMI端获取IP地址
			ip = manager.getIP();
		} catch (Exception e) {
			System.err.println("\ufffd\ufffd\u0221IP\ufffd\ufffd\ufffd\ufffd" + e.getMessage());
		}

		return ip;
	}
}
