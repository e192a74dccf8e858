package com.renrador.patrol;

import java.io.Serializable;
import java.util.Date;

/**
 * 用于记录开关量数据项
 *   
 */
public class LogicalItemRec implements Serializable{
	public long recId;
	public int itemId;
	public Date recTime;
	/**
	 * Stored as a byte and printed by toString as a signed decimal number.
	 */
	public byte recValue;
	public String recPerson;
	public String recTimePoint;

	/**
	 * @return the recId
	 */
	public long getRecId() {
		return recId;
	}

	/**
	 * @param recId the recId to set
	 */
	public void setRecId(long recId) {
		this.recId = recId;
	}

	/**
	 * @return the itemId
	 */
	public int getItemId() {
		return itemId;
	}

	/**
	 * @param itemId the itemId to set
	 */
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	/**
	 * @return the recTime
	 */
	public Date getRecTime() {
		return recTime;
	}

	/**
	 * @param recTime the recTime to set
	 */
	public void setRecTime(Date recTime) {
		this.recTime = recTime;
	}

	/**
	 * @return the recValue
	 */
	public byte getRecValue() {
		return recValue;
	}

	/**
	 * @param recValue the recValue to set
	 */
	public void setRecValue(byte recValue) {
		this.recValue = recValue;
	}
	/**
	 * @return the recPerson
	 */
	public String getRecPerson() {
		return recPerson;
	}
	/**
	 * @param recPerson the recPerson to set
	 */
	public void setRecPerson(String recPerson) {
		this.recPerson = recPerson;
	}
	/**
	 * @return the recTimePoint
	 */
	public String getRecTimePoint() {
		return recTimePoint;
	}
	/**
	 * @param recTimePoint the recTimePoint to set
	 */
	public void setRecTimePoint(String recTimePoint) {
		this.recTimePoint = recTimePoint;
	}

	/**
	 * recTime must be non-null or this throws NullPointerException; recPerson and recTimePoint
	 * print empty when null. recId 7, itemId 3, recValue 1 with no person or time point ends with
	 * "RecValue=1,RecPerson=,RecTimePoint=".
	 */
	public String toString()
	{
		StringBuilder sb=new StringBuilder();
		sb.append("RecId="+this.recId+",");
		sb.append("ItemId="+this.itemId+",");
		sb.append("RecTime="+this.recTime.toString()+",");
		sb.append("RecValue="+this.recValue+",");
		sb.append("RecPerson=");
		if (recPerson!=null)
			sb.append(recPerson);
		sb.append(",");
		sb.append("RecTimePoint=");
		if (recTimePoint!=null)
			sb.append(recTimePoint);
		
		return sb.toString();
	}
	
	
}
