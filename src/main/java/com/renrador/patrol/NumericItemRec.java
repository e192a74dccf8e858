/*
 * Serializable record of one reading of a numeric item, with its id, item id, time, value, person
 * and time-point text, kept in public fields with plain accessors. toString lists these fields
 * separated by tabs.
 */
package com.renrador.patrol;

import java.io.Serializable;
import java.util.Date;

/**
 * 用于记录数结量数据项
 *   
 */
public class NumericItemRec implements Serializable{
	public long recId;
	public int itemId;
	public Date recTime;
	public double recValue;
	public String recPerson;
	public String recTimePoint;

	public long getRecId() {
		return recId;
	}
	public void setRecId(long recId) {
		this.recId = recId;
	}
	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public Date getRecTime() {
		return recTime;
	}
	public void setRecTime(Date recTime) {
		this.recTime = recTime;
	}
	public double getRecValue() {
		return recValue;
	}
	public void setRecValue(double recValue) {
		this.recValue = recValue;
	}
	
	
	public String getRecPerson() {
		return recPerson;
	}
	public void setRecPerson(String recPerson) {
		this.recPerson = recPerson;
	}
	public String getRecTimePoint() {
		return recTimePoint;
	}
	public void setRecTimePoint(String recTimePoint) {
		this.recTimePoint = recTimePoint;
	}
	public String toString()
	{
		StringBuilder sb=new StringBuilder();
		// Fields are joined by tabs, with two after RecValue, and the first key is written as
		// lowercase recId, unlike the other keys.
		sb.append("recId="+this.recId+"\t");
		sb.append("ItemId="+this.itemId+"\t");
		// recTime must be set before calling toString, since only recPerson and recTimePoint are
		// null-checked.
		sb.append("RecTime="+this.recTime.toString()+"\t");
		sb.append("RecValue="+this.recValue+"\t\t");
		sb.append("RecPerson=");
		if (recPerson!=null)
			sb.append(recPerson);
		sb.append("\t");
		sb.append("RecTimePoint=");
		if (recTimePoint!=null)
			sb.append(recTimePoint);
		
		return sb.toString();
	}
	
}
