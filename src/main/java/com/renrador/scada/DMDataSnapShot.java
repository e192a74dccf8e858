/*
 * Pairs a point's short id and send-name string with a sample time and a byte value, as a
 * serializable record whose public fields can be set directly or through the setters.
 */
package com.renrador.scada;

import java.io.Serializable;
import java.util.Date;

public class DMDataSnapShot implements Serializable {
	public short pointId;

	public String pointSendName;

	public Date sampleTime;

	/**
	 * A byte limits the value to -128 to 127, unlike DODataSnapShot, whose value is a float.
	 */
	public byte value;


	public short getPointId() {
		return this.pointId;
	}

	public void setPointId(short pointId) {
		this.pointId = pointId;
	}

	public String getPointSendName() {
		return this.pointSendName;
	}

	public void setPointSendName(String pointSendName) {
		this.pointSendName = pointSendName;
	}

	public Date getSampleTime() {
		return this.sampleTime;
	}

	public void setSampleTime(Date sampleTime) {
		this.sampleTime = sampleTime;
	}

	public byte getValue() {
		return this.value;
	}

	public void setValue(byte value) {
		this.value = value;
	}
}
