/*
 * Remote interface through which RMI clients store and read one shared address; each call can fail
 * with RemoteException.
 */
package com.renrador.rmi;

import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IPManager extends Remote {
    
    /**
     * 设置Remote3GIP值
     * 
     * 
     */
    void setIP(InetAddress ipAddress) throws RemoteException;
    
    /**
     * 获得Remote3GIP值
     * 
     * 
     */
    InetAddress getIP() throws RemoteException;
    
}
