/*
 * Describes one point by a short id, four name and description strings and the zeroMean and
 * oneMean strings, as a serializable bean without validation. Unlike DIPoint and DOPoint, it has
 * no station, device or channel numbers.
 */
package com.renrador.scada;

import java.io.Serializable;

public class DMPoint implements Serializable {
	/**
	 * With no constructor declared, Java supplies a default one, so pointId starts at 0 and every
	 * String at null.
	 */
	public short pointId;

	public String pointModelName;

	public String pointPIDName;

	public String pointSendName;

	public String pointDesc;

	public String zeroMean;

	public String oneMean;

	public short getPointId() {
		return this.pointId;
	}

	public void setPointId(short pointId) {
		this.pointId = pointId;
	}

	public String getPointModelName() {
		return this.pointModelName;
	}

	public void setPointModelName(String pointModelName) {
		this.pointModelName = pointModelName;
	}

	public String getPointPIDName() {
		return this.pointPIDName;
	}

	public void setPointPIDName(String pointPIDName) {
		this.pointPIDName = pointPIDName;
	}

	public String getPointSendName() {
		return this.pointSendName;
	}

	public void setPointSendName(String pointSendName) {
		this.pointSendName = pointSendName;
	}

	public String getPointDesc() {
		return this.pointDesc;
	}

	public void setPointDesc(String pointDesc) {
		this.pointDesc = pointDesc;
	}

	public String getZeroMean() {
		return this.zeroMean;
	}

	public void setZeroMean(String zeroMean) {
		this.zeroMean = zeroMean;
	}

	public String getOneMean() {
		return this.oneMean;
	}

	public void setOneMean(String oneMean) {
		this.oneMean = oneMean;
	}

}
