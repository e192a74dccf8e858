/*
 * Holds one row of a height-to-volume table as a serializable bean; each accessor reads or writes
 * its public field directly.
 */
package com.renrador.scada;

import java.io.Serializable;

/**
 * 罐B的尺(液位高度)与容量关系表的一行
 */
public class TankBLookUp implements Serializable {

	/**
	 * Public fields let callers bypass the setters.
	 */
	public int height;
	public int volume;

	public int getHeight() {
		return height;
	}

	public void setHeight(int newHeight) {
		height = newHeight;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int newVolume) {
		volume = newVolume;
	}
}
