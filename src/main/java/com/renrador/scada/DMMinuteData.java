/*
 * Keeps a byte value for a short point id at a sample Date; the public fields and trivial
 * accessors mean any code may change a record at any time.
 */
package com.renrador.scada;

import java.io.Serializable;
import java.util.Date;

public class DMMinuteData implements Serializable {
	public short pointId;

	public Date sampleTime;

	public byte value;


	public short getPointId() {
		return this.pointId;
	}

	public void setPointId(short pointId) {
		this.pointId = pointId;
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
