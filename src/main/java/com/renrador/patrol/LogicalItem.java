package com.renrador.patrol;

import java.io.Serializable;

/**
 * 开关量数据项的定义
 *   
 */
public class LogicalItem implements Serializable{

	/**
	 * itemId is a primitive and always has a value; pointId is boxed and may be null.
	 */
	public int itemId;
	public Integer pointId;
	public String itemName;
	public String itemCode;
	public String zeroMean;
	public String oneMean;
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
	 * @return the pointId
	 */
	public Integer getPointId() {
		return pointId;
	}
	/**
	 * @param pointId the pointId to set
	 */
	public void setPointId(Integer pointId) {
		this.pointId = pointId;
	}
	/**
	 * @return the itemName
	 */
	public String getItemName() {
		return itemName;
	}
	/**
	 * @param itemName the itemName to set
	 */
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	/**
	 * @return the itemCode
	 */
	public String getItemCode() {
		return itemCode;
	}
	/**
	 * @param itemCode the itemCode to set
	 */
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}
	/**
	 * @return the zeroMean
	 */
	public String getZeroMean() {
		return zeroMean;
	}
	/**
	 * @param zeroMean the zeroMean to set
	 */
	public void setZeroMean(String zeroMean) {
		this.zeroMean = zeroMean;
	}
	/**
	 * @return the oneMean
	 */
	public String getOneMean() {
		return oneMean;
	}
	/**
	 * @param oneMean the oneMean to set
	 */
	public void setOneMean(String oneMean) {
		this.oneMean = oneMean;
	}
	
	/**
	 * Comma-separated key=value pairs; a null field prints nothing after its key, and text fields
	 * are trimmed. itemId 3 with only itemName " Pump " set gives
	 * "ItemId=3,PointId=,ItemName=Pump,ItemCode=,ZeroMean=,OneMean=".
	 */
	public String toString()
	{
		StringBuilder sb=new StringBuilder();
		sb.append("ItemId="+itemId);
		sb.append(",");
		
		sb.append("PointId=");
		if (pointId!=null)
			sb.append(pointId);
		sb.append(",");
		
		sb.append("ItemName=");
		if (itemName!=null)
			sb.append(this.itemName.trim());
		sb.append(",");
		
		sb.append("ItemCode=");
		if (itemCode!=null)
			sb.append(this.itemCode.trim());
		sb.append(",");
		
		sb.append("ZeroMean=");
		if (zeroMean!=null)
			sb.append(this.zeroMean.trim());
		sb.append(",");
		
		sb.append("OneMean=");
		if (oneMean!=null)
			sb.append(this.oneMean.trim());
		
		return sb.toString();
	}
}
