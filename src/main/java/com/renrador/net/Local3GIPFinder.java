/*
 * Walks the local network interfaces in enumeration order and returns the first address of the
 * first interface whose name starts with "ppp". It returns null if no such interface has an
 * address or if enumeration throws a SocketException.
 */
package com.renrador.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 从当前服务器本地获取3G网卡（ppp开头）的IP地址
 *
 */
public class Local3GIPFinder {
	// 获取当前本地服务器的3G网卡IP地址，如果没有返回null
	public static InetAddress getLocal3GIP() {

		try {
			// 获得本地网卡枚举器
			Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
			// 循环所有网卡
			while (netInterfaces.hasMoreElements()) {
				NetworkInterface ni = netInterfaces.nextElement();
				String interfaceName = ni.getName();

				// 如果不是以ppp开头的网卡跳过
				if (!interfaceName.startsWith("ppp"))
					continue;

				// 返回该网卡的第一个地址
				Enumeration<InetAddress> nii = ni.getInetAddresses();
				// A ppp interface with no address is passed over, so a later ppp interface can
				// still match.
				if (nii.hasMoreElements()) {
					return nii.nextElement();
				}

			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
