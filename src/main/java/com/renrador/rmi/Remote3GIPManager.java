/*
 * Remote interface that lets RMI clients record and look up one address per destination string, so
 * several remote hosts can be tracked through one object.
 */
package com.renrador.rmi;

import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Remote3GIPManager extends Remote {
    
    /**
     * 设置Remote3GIP值
     * 
     */
    void setIP(String destination, InetAddress remote3GIP) throws RemoteException;
    
    /**
     * 获得Remote3GIP值
     * 
     * @return Remote3GIP
     */
    InetAddress getIP(String destination) throws RemoteException;
    
}
