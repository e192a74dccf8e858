/*
 * Serializable triple of point id, sample time and float value. Fields are public; each getter and
 * setter reads or writes a field directly, with no validation.
 */
package com.renrador.scada;

import java.io.Serializable;
import java.util.Date;

public class AIMinuteData implements Serializable {

	public short pointId;
	public Date sampleTime;
	public float value;

	public short getPointId() {
		return pointId;
	}

	public void setPointId(short newPointId) {
		pointId = newPointId;
	}

	public Date getSampleTime() {
		return sampleTime;
	}

	public void setSampleTime(Date newSampleTime) {
		sampleTime = newSampleTime;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float newValue) {
		value = newValue;
	}
}
