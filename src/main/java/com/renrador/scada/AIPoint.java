/*
 * Serializable configuration record for one float-valued point. It holds identity and naming
 * strings, a station, device and channel address stored as bytes, a measuring range, a unit string
 * and four alarm limits. Every field is public and each accessor pair only reads or assigns it, so
 * no ordering between limits or range ends is enforced here.
 */
package com.renrador.scada;

import java.io.Serializable;

public class AIPoint implements Serializable {

	/**
	 * Signed 16-bit, so ids span -32768 to 32767.
	 */
	public short pointId;
	public String pointModelName;
	public String pointPIDName;
	public String pointSendName;
	public String pointDesc;
	/**
	 * Java bytes are signed, so values above 127 read back negative; masking with 0xFF recovers 0
	 * to 255.
	 */
	public byte stationNumber;
	public byte deviceNumber;
	public byte channelNumber;
	/**
	 * No check ties upperRange to lowerRange; any pair of floats, including an inverted one, is
	 * accepted.
	 */
	public float upperRange;
	public float lowerRange;
	public String dimension;
	/**
	 * The four limits are independent floats; no setter checks that they stay in descending order
	 * from highHigh to lowLow.
	 */
	public float highHighAlarmLimit;
	public float highAlarmLimit;
	public float lowAlarmLimit;
	public float lowLowAlarmLimit;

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

	public float getUpperRange() {
		return upperRange;
	}

	public void setUpperRange(float newUpperRange) {
		upperRange = newUpperRange;
	}

	public float getLowerRange() {
		return lowerRange;
	}

	public void setLowerRange(float newLowerRange) {
		lowerRange = newLowerRange;
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String newDimension) {
		dimension = newDimension;
	}

	public float getHighHighAlarmLimit() {
		return highHighAlarmLimit;
	}

	public void setHighHighAlarmLimit(float newHighHighAlarmLimit) {
		highHighAlarmLimit = newHighHighAlarmLimit;
	}

	public float getHighAlarmLimit() {
		return highAlarmLimit;
	}

	public void setHighAlarmLimit(float newHighAlarmLimit) {
		highAlarmLimit = newHighAlarmLimit;
	}

	public float getLowAlarmLimit() {
		return lowAlarmLimit;
	}

	public void setLowAlarmLimit(float newLowAlarmLimit) {
		lowAlarmLimit = newLowAlarmLimit;
	}

	public float getLowLowAlarmLimit() {
		return lowLowAlarmLimit;
	}

	public void setLowLowAlarmLimit(float newLowLowAlarmLimit) {
		lowLowAlarmLimit = newLowLowAlarmLimit;
	}
}
