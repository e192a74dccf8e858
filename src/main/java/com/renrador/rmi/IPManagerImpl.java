/*
 * Standalone RMI server that holds one address, which remote clients overwrite with setIP and read
 * back with getIP. main reads the bind name from a properties file and installs a security
 * manager. It then fixes the host name written into stubs, exports one instance on an anonymous
 * port and rebinds it in the local registry. Each setIP replaces the previous value, and nothing
 * outlives the process.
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
import java.util.Properties;

/**
 * 注册表的ip管理器,用来动态管理远程服务器的ip地址,采用rmi技术,
 * 能够动态的获取到ip地址(不需要硬编码)
 * 
 */
public class IPManagerImpl implements IPManager {
    
    /**
     * Latest address reported by a client; it is null until the first setIP call, so getIP returns
     * null before then.
     */
    private InetAddress ipAddress = null;
    
    protected IPManagerImpl() throws RemoteException {
    }
    
    /**
     * 获得3GIP
     * 
     * @return 3GIP地址
     */
    public InetAddress getIP() throws RemoteException {
        return this.ipAddress;
    }
    
    /**
     * 设置3GIP
     * 
     * @param ipAddress
     *            要设置的3GIP
     */
    public void setIP(InetAddress ipAddress) throws RemoteException {
        this.ipAddress = ipAddress;
        Date date = new Date(System.currentTimeMillis());
        System.out
            .println(date + ": New Remote 3G address is : " + ipAddress.toString());
    }
    
    /**
     * The entry point of the application.
     */
    public static void main(String[] args) {
        
        //读取配置文件获取参数
        final String fileName = "ipmanager.properties";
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
        // props is still null when either exception above was caught, so the process exits with
        // status 1 instead of running without a bind name.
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
        
        // The hostname property set above is read when the object is exported, so it has to be set
        // before exportObject runs.
        try {
            // 创建远程对象
            IPManager manager = new IPManagerImpl();
            // 导出远程对象并绑定到注册表
            IPManager stub =
                (IPManager) UnicastRemoteObject.exportObject(manager, 0);
            // getRegistry only builds a reference to the registry on this host's default port; if
            // no registry is listening, the RemoteException comes from rebind and is caught below.
            Registry registry = LocateRegistry.getRegistry();
            // rebind replaces any object already bound under name, so a restarted server takes
            // over the old binding.
            registry.rebind(name, stub);
            System.out.println(name + " bound");
        } catch (RemoteException e) {
            System.err.println(name + " exception:");
            e.printStackTrace();
        }
        
    }
    
}
