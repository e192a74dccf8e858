/*
 * Converts Java ints to and from four little-endian bytes, lowest byte first; the two methods
 * invert each other.
 */
package com.renrador.util;

/**
 * C++发送端的字节序(低位在前)与Java的int之间的转换
 */
public class CppByteConvert {

	/**
	 * int转换为C++字节序的4个字节
	 */
	public static byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			bytes[i] = (byte) (value >> (8 * i));
		}
		return bytes;
	}

	/**
	 * 由C++字节序的前4个字节得到int
	 */
	public static int bytesToInt(byte[] bytes) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			// Masking with 0xff stops a negative byte from sign-extending into the higher bits.
			value |= (bytes[i] & 0xff) << (8 * i);
		}
		return value;
	}
}
