/*
 * Carries a station name, a statDate, a shift byte and thirty-four boxed numeric figures, counts
 * as Integer and quantities as Double. Every field is public and also has a getter and setter, so
 * callers may use either path and both see the same value. No method computes, validates or
 * defaults anything, and every field starts as null.
 */
package com.renrador.stat;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable with no declared serialVersionUID, and every field is serialized because none is
 * static or transient. Adding or retyping a field changes the derived identifier.
 */
public class ProductionSaleStat implements Serializable{

	/**
	 * The setters do nothing beyond assignment, so writing these public fields directly behaves
	 * the same as calling them.
	 */
	public Long id;		//编码
	public String station;//站点
	/**
	 * This is java.util.Date, which carries a time of day as well as the date, and nothing here
	 * truncates it.
	 */
	public Date statDate;	//日期
	/**
	 * Byte, so a shift value ranges from -128 to 127 or is null.
	 */
	public Byte shift;	//班次
	public Double lngConsume;//lng消耗量
	public Double lngProduct;//lng生产量
	public Double lngInventory;//lng库存量
	/**
	 * The counts and quantities are all boxed, so unboxing a null one into int or double
	 * arithmetic throws NullPointerException.
	 */
	public Integer tankFillNum;//tank车个数
	public Double tankFillQuant;//tank车总灌装量
	public Double tractorFillQuant;//牵引车灌装量
	public Double cngOutputQuant;//cng输出量
	/**
	 * TrailerFillNum and TaxiFillQuant start with a capital letter, but their accessors expose the
	 * properties trailerFillNum and taxiFillQuant. Field-based and property-based access therefore
	 * see different names.
	 */
	public Integer TrailerFillNum;//长管拖车个数
	public Double cngFillQuant;//长管拖车灌装量
	public Double TaxiFillQuant;//出租车灌装量
	public Double cngBackQuant;//回气量
	/**
	 * jiangyinTankFillQuant, huagangTankFillQuant and their two counts are stored separately from
	 * tankFillQuant and tankFillNum, and nothing here sums them into those totals.
	 */
	public Double jiangyinTankFillQuant;
	public Double huagangTankFillQuant;
	public Integer huagangTankFillNum;
	public Integer jiangyinTankFillNum;
	public Double lngPowerConsum;//lng电耗
	public Integer lngCarNum;//lng车辆数
	public Integer cngCarNum;//cng车辆数
	public Double lngYeWeiA;//lng液位A
	public Double lngYeWeiB;//lng液位B
	public Double enterPress;//门站压力
	public Double cityPress;//城区压力
	public Double cityConsum;//城区用气量
	public Double daoReYouConsum;//导热油用量
	public Double guoLuConsum;//锅炉耗气量
	public Double shiTangConsum;//食堂耗气量
	public Double ziYongQiConsum;//自用气量
	/**
	 * Stored as given, since no method derives jinQiHeJi from the other fields.
	 */
	public Double jinQiHeJi; //进气合计
	public Double lngEnterConsum;//门站lng消耗量
	public Double cityBackConsum;//公司内部回气量
	public Double lengChuiQiConsum;//冷吹气耗气量
	public Double lngTankBackConsum;//低温储罐消气量
	public Double lngBackTank;//lng回罐量
	public Integer checkNum;//测量记录数


	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getStation() {
		return station;
	}
	public void setStation(String station) {
		this.station = station;
	}
	public Date getStatDate() {
		// Returns the stored Date object itself, and Date is mutable, so changing it changes this
		// record.
		return statDate;
	}
	public void setStatDate(Date statDate) {
		this.statDate = statDate;
	}
	public Byte getShift() {
		return shift;
	}
	public void setShift(Byte shift) {
		this.shift = shift;
	}
	public Double getLngConsume() {
		return lngConsume;
	}
	public void setLngConsume(Double lngConsume) {
		this.lngConsume = lngConsume;
	}
	public Double getLngProduct() {
		return lngProduct;
	}
	public void setLngProduct(Double lngProduct) {
		this.lngProduct = lngProduct;
	}
	public Double getLngInventory() {
		return lngInventory;
	}
	public void setLngInventory(Double lngInventory) {
		this.lngInventory = lngInventory;
	}
	public Integer getTankFillNum() {
		return tankFillNum;
	}
	public void setTankFillNum(Integer tankFillNum) {
		this.tankFillNum = tankFillNum;
	}
	public Double getTankFillQuant() {
		return tankFillQuant;
	}
	public void setTankFillQuant(Double tankFillQuant) {
		this.tankFillQuant = tankFillQuant;
	}
	public Double getTractorFillQuant() {
		return tractorFillQuant;
	}
	public void setTractorFillQuant(Double tractorFillQuant) {
		this.tractorFillQuant = tractorFillQuant;
	}
	public Double getCngOutputQuant() {
		return cngOutputQuant;
	}
	public void setCngOutputQuant(Double cngOutputQuant) {
		this.cngOutputQuant = cngOutputQuant;
	}
	public Integer getTrailerFillNum() {
		return TrailerFillNum;
	}
	public void setTrailerFillNum(Integer trailerFillNum) {
		// The parameter differs from the field TrailerFillNum only in case, so the unqualified
		// name resolves to the field. If the parameter were renamed TrailerFillNum, this line
		// would assign the parameter to itself.
		TrailerFillNum = trailerFillNum;
	}
	public Double getCngFillQuant() {
		return cngFillQuant;
	}
	public void setCngFillQuant(Double cngFillQuant) {
		this.cngFillQuant = cngFillQuant;
	}
	public Double getTaxiFillQuant() {
		return TaxiFillQuant;
	}
	public void setTaxiFillQuant(Double taxiFillQuant) {
		// Same case-only difference as setTrailerFillNum, with TaxiFillQuant as the field and
		// taxiFillQuant as the parameter.
		TaxiFillQuant = taxiFillQuant;
	}
	public Double getCngBackQuant() {
		return cngBackQuant;
	}
	public void setCngBackQuant(Double cngBackQuant) {
		this.cngBackQuant = cngBackQuant;
	}
	public Double getJiangyinTankFillQuant() {
		return jiangyinTankFillQuant;
	}
	public void setJiangyinTankFillQuant(Double jiangyinTankFillQuant) {
		this.jiangyinTankFillQuant = jiangyinTankFillQuant;
	}
	public Double getHuagangTankFillQuant() {
		return huagangTankFillQuant;
	}
	public void setHuagangTankFillQuant(Double huagangTankFillQuant) {
		this.huagangTankFillQuant = huagangTankFillQuant;
	}
	public Integer getHuagangTankFillNum() {
		return huagangTankFillNum;
	}
	public void setHuagangTankFillNum(Integer huagangTankFillNum) {
		this.huagangTankFillNum = huagangTankFillNum;
	}
	public Integer getJiangyinTankFillNum() {
		return jiangyinTankFillNum;
	}
	public void setJiangyinTankFillNum(Integer jiangyinTankFillNum) {
		this.jiangyinTankFillNum = jiangyinTankFillNum;
	}
	public Double getLngPowerConsum() {
		return lngPowerConsum;
	}
	public void setLngPowerConsum(Double lngPowerConsum) {
		this.lngPowerConsum = lngPowerConsum;
	}
	public Integer getLngCarNum() {
		return lngCarNum;
	}
	public void setLngCarNum(Integer lngCarNum) {
		this.lngCarNum = lngCarNum;
	}
	public Integer getCngCarNum() {
		return cngCarNum;
	}
	public void setCngCarNum(Integer cngCarNum) {
		this.cngCarNum = cngCarNum;
	}
	public Double getLngYeWeiA() {
		return lngYeWeiA;
	}
	public void setLngYeWeiA(Double lngYeWeiA) {
		this.lngYeWeiA = lngYeWeiA;
	}
	public Double getLngYeWeiB() {
		return lngYeWeiB;
	}
	public void setLngYeWeiB(Double lngYeWeiB) {
		this.lngYeWeiB = lngYeWeiB;
	}
	public Double getEnterPress() {
		return enterPress;
	}
	public void setEnterPress(Double enterPress) {
		this.enterPress = enterPress;
	}
	public Double getCityPress() {
		return cityPress;
	}
	public void setCityPress(Double cityPress) {
		this.cityPress = cityPress;
	}
	public Double getCityConsum() {
		return cityConsum;
	}
	public void setCityConsum(Double cityConsum) {
		this.cityConsum = cityConsum;
	}
	public Double getDaoReYouConsum() {
		return daoReYouConsum;
	}
	public void setDaoReYouConsum(Double daoReYouConsum) {
		this.daoReYouConsum = daoReYouConsum;
	}
	public Double getGuoLuConsum() {
		return guoLuConsum;
	}
	public void setGuoLuConsum(Double guoLuConsum) {
		this.guoLuConsum = guoLuConsum;
	}
	public Double getShiTangConsum() {
		return shiTangConsum;
	}
	public void setShiTangConsum(Double shiTangConsum) {
		this.shiTangConsum = shiTangConsum;
	}
	public Double getZiYongQiConsum() {
		return ziYongQiConsum;
	}
	public void setZiYongQiConsum(Double ziYongQiConsum) {
		this.ziYongQiConsum = ziYongQiConsum;
	}
	public Double getJinQiHeJi() {
		return jinQiHeJi;
	}
	public void setJinQiHeJi(Double jinQiHeJi) {
		this.jinQiHeJi = jinQiHeJi;
	}
	public Double getLngEnterConsum() {
		return lngEnterConsum;
	}
	public void setLngEnterConsum(Double lngEnterConsum) {
		this.lngEnterConsum = lngEnterConsum;
	}
	public Double getCityBackConsum() {
		return cityBackConsum;
	}
	public void setCityBackConsum(Double cityBackConsum) {
		this.cityBackConsum = cityBackConsum;
	}
	public Double getLengChuiQiConsum() {
		return lengChuiQiConsum;
	}
	public void setLengChuiQiConsum(Double lengChuiQiConsum) {
		this.lengChuiQiConsum = lengChuiQiConsum;
	}
	public Double getLngTankBackConsum() {
		return lngTankBackConsum;
	}
	public void setLngTankBackConsum(Double lngTankBackConsum) {
		this.lngTankBackConsum = lngTankBackConsum;
	}
	public Double getLngBackTank() {
		return lngBackTank;
	}
	public void setLngBackTank(Double lngBackTank) {
		this.lngBackTank = lngBackTank;
	}
	public Integer getCheckNum() {
		return checkNum;
	}
	public void setCheckNum(Integer checkNum) {
		this.checkNum = checkNum;
	}
	
	
}
