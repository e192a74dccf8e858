/*
 * Serializable definition of one numeric item, held in public fields with plain accessors: ids,
 * name, code, a maximum and minimum bound and a dimension string. toString turns it into one
 * comma-separated Key=value line in a fixed field order.
 */
package com.renrador.patrol;

import java.io.Serializable;

/**
 * 数结量数据项的定义
 *   
 */
public class NumericItem implements Serializable{

	public int itemId;
	/**
	 * Boxed, like the bounds below, so an unset value is null, which toString prints as an empty
	 * value; itemId is primitive and defaults to 0.
	 */
	public Integer pointId;
	public String itemName;
	public String itemCode;
    public Double maxValue;
    public Double minValue;
    public String itemDimension;

	

	
	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public Integer getPointId() {
		return pointId;
	}
	public void setPointId(Integer pointId) {
		this.pointId = pointId;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getItemCode() {
		return itemCode;
	}
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}
	public Double getMaxValue() {
		return maxValue;
	}
	public void setMaxValue(Double maxValue) {
		this.maxValue = maxValue;
	}
	public Double getMinValue() {
		return minValue;
	}
	public void setMinValue(Double minValue) {
		this.minValue = minValue;
	}
	public String getItemDimension() {
		return itemDimension;
	}
	public void setItemDimension(String itemDimension) {
		this.itemDimension = itemDimension;
	}
	/**
	 * Null fields leave their value empty, and name and code are trimmed; for example, itemId 3,
	 * itemName " Temp ", maxValue 80.0 and all other fields null give
	 * ItemId=3,PointId=,ItemName=Temp,ItemCode=,MaxValue=80.0,MinValue=,ItemDimension=.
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
		
		sb.append("MaxValue=");
		if (maxValue!=null)
			sb.append(this.maxValue.toString());
		sb.append(",");
		
		sb.append("MinValue=");
		if (minValue!=null)
			sb.append(this.minValue.toString());
		sb.append(",");
		
		sb.append("ItemDimension=");
		if (itemDimension!=null)
			sb.append(this.itemDimension.toString());
		
		return sb.toString();
	}
    
}
