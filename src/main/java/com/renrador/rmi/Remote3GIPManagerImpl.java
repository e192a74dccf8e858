/*
 * RMI server that keeps a map from destination name to the latest address reported for it, so one
 * registry entry serves many hosts. setIP and getIP are synchronized on the instance, so
 * concurrent remote calls see the map consistently. main loads the bind name from a properties
 * file and installs a security manager. It then fixes the stub host name, exports one instance on
 * an anonymous port and rebinds it in the local registry, exiting with status 1 on any setup
 * failure.
 */
package com.renrador.rmi;

import com.renrador.util.PropertiesLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

/**
 * 注册表的ip管理器,用来动态管理每台远程服务器的ip地址,采用rmi技术,
 * 能够动态的获取到ip地址(不需要硬编码)
 * 
 */
public class Remote3GIPManagerImpl implements Remote3GIPManager {
    /**
     * Keyed by destination; a repeated setIP for the same key overwrites the earlier address, and
     * HashMap also accepts a null key.
     */
    private HashMap<String, InetAddress> map;
    
    private InetAddress ipAddress = null;
    
    protected Remote3GIPManagerImpl() throws RemoteException {
        map = new HashMap<String, InetAddress>();
    }
    
    /**
     * 获得Remote3GIP值
     * 
     * @return Remote3GIP
     */
    public synchronized InetAddress getIP(String destination) throws RemoteException {
        // Returns null for a destination that has never been set.
        return map.get(destination);
    }
    
    /**
     * 设置Remote3GIP值
     * 
     */
    public synchronized void setIP(String destination, InetAddress ipAddress) throws RemoteException {
        // Example: setIP("A", x) followed by setIP("A", y) leaves getIP("A") returning y.
        map.put(destination,ipAddress);
        Date date = new Date(System.currentTimeMillis());
        System.out
            .println(date + " " + destination + " 3G IP is : " + ipAddress.toString());
    }
    
    /**
     * The entry point of the application.
     */
    public static void main(String[] args) {
        
        //读取配置文件获取参数
        final String fileName = "3gipmanager.properties";
        final String keyName = "BindName";
        String name = null;
        Properties props = null;
        try {
            props = PropertiesLoader.getProperties(fileName);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // props is null here when loading threw, so the server stops with status 1.
        if (props == null) {
            System.exit(1);
        } else {
            name = props.getProperty(keyName);
            if (name == null) {
                System.err.println("\ufffd\ufffd\ufffd\ufffd" + fileName + "\ufffd\u013c\ufffd\ufffd\ufffd\u05b8\ufffd\ufffd" + keyName);
                System.exit(1);
            }
        }
        
        //设置安全管理器
        if (System.getSecurityManager() == null)
            System.setSecurityManager(new SecurityManager());
        
        //指定服务器主机
        System.setProperty("java.rmi.server.hostname", "rmi-server.example");
        
        try {
            // 创建远程对象
            Remote3GIPManager manager = new Remote3GIPManagerImpl();
            // 导出远程对象并绑定到注册表
            Remote3GIPManager stub =
                (Remote3GIPManager) UnicastRemoteObject.exportObject(manager, 0);
            Registry registry = LocateRegistry.getRegistry();
            registry.rebind(name, stub);
            System.out.println(name + " bound");
        } catch (RemoteException e) {
            System.err.println(name + " exception:");
            e.printStackTrace();
            // Exits with status 1 so that a failed export or rebind is visible to whatever
            // launched the server.
            System.exit(1);
        }
        
    }
    
}
