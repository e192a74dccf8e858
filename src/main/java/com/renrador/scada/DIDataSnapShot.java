/*
 * Serializable snapshot of one point whose value is a single byte rather than a float, together
 * with its id, send name and sample time. Fields are public and the accessors are plain.
 */
package com.renrador.scada;

import java.io.Serializable;
import java.util.Date;

public class DIDataSnapShot implements Serializable {

	public short pointId;
	public String pointSendName;
	public Date sampleTime;
	/**
	 * A signed byte, so it holds -128 to 127.
	 */
	public byte value;

	public short getPointId() {
		return pointId;
	}

	public void setPointId(short newPointId) {
		pointId = newPointId;
	}

	public String getPointSendName() {
		return pointSendName;
	}

	public void setPointSendName(String newPointSendName) {
		pointSendName = newPointSendName;
	}

	public Date getSampleTime() {
		return sampleTime;
	}

	public void setSampleTime(Date newSampleTime) {
		sampleTime = newSampleTime;
	}

	public byte getValue() {
		return value;
	}

	public void setValue(byte newValue) {
		value = newValue;
	}
}
