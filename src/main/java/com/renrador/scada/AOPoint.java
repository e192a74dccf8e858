/*
 * Serializable configuration record for one float-valued point. It holds naming strings, a
 * station, device and channel address as signed bytes, a pair of output limits and a unit string.
 * Accessors only read or assign the public fields, so nothing keeps lowOutputLimit below
 * highOutputLimit.
 */
package com.renrador.scada;

import java.io.Serializable;

public class AOPoint implements Serializable {

	/**
	 * Signed short, covering -32768 to 32767.
	 */
	public short pointId;
	public String pointModelName;
	public String pointPIDName;
	public String pointSendName;
	public String pointDesc;
	/**
	 * Java bytes are signed: storing 200 reads back as -56, so masking with 0xFF recovers the 0 to
	 * 255 range.
	 */
	public byte stationNumber;
	public byte deviceNumber;
	public byte channelNumber;
	/**
	 * Output limits are plain floats with no validation; any value, including NaN, is accepted.
	 */
	public float highOutputLimit;
	public float lowOutputLimit;
	public String dimension;

	public short getPointId() {
		return pointId;
	}

	public void setPointId(short newPointId) {
		pointId = newPointId;
	}

	public String getPointModelName() {
		return pointModelName;
	}

	public void setPointModelName(String newPointModelName) {
		pointModelName = newPointModelName;
	}

	public String getPointPIDName() {
		return pointPIDName;
	}

	public void setPointPIDName(String newPointPIDName) {
		pointPIDName = newPointPIDName;
	}

	public String getPointSendName() {
		return pointSendName;
	}

	public void setPointSendName(String newPointSendName) {
		pointSendName = newPointSendName;
	}

	public String getPointDesc() {
		return pointDesc;
	}

	public void setPointDesc(String newPointDesc) {
		pointDesc = newPointDesc;
	}

	public byte getStationNumber() {
		return stationNumber;
	}

	public void setStationNumber(byte newStationNumber) {
		stationNumber = newStationNumber;
	}

	public byte getDeviceNumber() {
		return deviceNumber;
	}

	public void setDeviceNumber(byte newDeviceNumber) {
		deviceNumber = newDeviceNumber;
	}

	public byte getChannelNumber() {
		return channelNumber;
	}

	public void setChannelNumber(byte newChannelNumber) {
		channelNumber = newChannelNumber;
	}

	public float getHighOutputLimit() {
		return highOutputLimit;
	}

	public void setHighOutputLimit(float newHighOutputLimit) {
		highOutputLimit = newHighOutputLimit;
	}

	public float getLowOutputLimit() {
		return lowOutputLimit;
	}

	public void setLowOutputLimit(float newLowOutputLimit) {
		lowOutputLimit = newLowOutputLimit;
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String newDimension) {
		dimension = newDimension;
	}
}
