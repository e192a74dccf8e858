/*
 * Serializable description of one point that carries only an id, model, PID, send and descriptive
 * names, and a unit string. Unlike AIPoint it has no address bytes, range or alarm limits. Fields
 * are public and accessors just read or assign them.
 */
package com.renrador.scada;

import java.io.Serializable;

public class AMPoint implements Serializable {

	public short pointId;
	public String pointModelName;
	public String pointPIDName;
	public String pointSendName;
	public String pointDesc;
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

	public String getDimension() {
		return dimension;
	}

	/**
	 * The parameter shadows the field, so the this qualifier is required; without it the
	 * assignment would do nothing.
	 */
	public void setDimension(String dimension) {
		this.dimension = dimension;
	}
}
