/*
 * Holds one record of station, vehicle and trailer numbers, enter and leave times, pressures and
 * quantities, a fill quantity, client, bill number, supervisor, shfitId and updateFlag. It has
 * three constructors and a getter and setter per field. Values are stored exactly as passed, and
 * nothing is computed or validated.
 */
package com.renrador.stat;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Serializable with no declared serialVersionUID, so any change to the field list changes the
 * runtime-derived value, and older serialized copies fail to read.
 */
public class Cngtankrecord implements Serializable {

	// Fields

	private Long id;
	private String stationName;
	private String vehicleNumber;
	private String trailerNumber;
	private Timestamp enterTime;
	private Double enterPresure;
	private Timestamp leaveTime;
	private Double leavePresure;
	/**
	 * fillQuantity is stored on its own, and nothing here derives it from enterQuant and
	 * leaveQuant or from the two pressures. Callers keep these values consistent.
	 */
	private Double fillQuantity;
	private String client;
	private String billNumber;
	private String supervisor;
	private Long shfitId;
	private Double enterQuant;
	private Double leaveQuant;
	/**
	 * Short rather than short, so a record made with the default constructor has a null flag until
	 * setUpdateFlag runs.
	 */
	private Short updateFlag;

	// Constructors

	/** default constructor */
	public Cngtankrecord() {
	}

	/** minimal constructor */
	public Cngtankrecord(Long id, Short updateFlag) {
		// Sets only id and updateFlag, and the other fourteen fields stay null.
		this.id = id;
		this.updateFlag = updateFlag;
	}

	/** full constructor */
	public Cngtankrecord(Long id, String stationName, String vehicleNumber,
			String trailerNumber, Timestamp enterTime, Double enterPresure,
			Timestamp leaveTime, Double leavePresure, Double fillQuantity,
			String client, String billNumber, String supervisor, Long shfitId,
			Double enterQuant, Double leaveQuant, Short updateFlag) {
		// Arguments are assigned by position. enterPresure and leavePresure, and enterQuant and
		// leaveQuant, share type Double, and id and shfitId share Long, so a swapped pair compiles
		// without complaint.
		this.id = id;
		this.stationName = stationName;
		this.vehicleNumber = vehicleNumber;
		this.trailerNumber = trailerNumber;
		this.enterTime = enterTime;
		this.enterPresure = enterPresure;
		this.leaveTime = leaveTime;
		this.leavePresure = leavePresure;
		this.fillQuantity = fillQuantity;
		this.client = client;
		this.billNumber = billNumber;
		this.supervisor = supervisor;
		this.shfitId = shfitId;
		this.enterQuant = enterQuant;
		this.leaveQuant = leaveQuant;
		this.updateFlag = updateFlag;
	}

	// Property accessors

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getStationName() {
		return this.stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getVehicleNumber() {
		return this.vehicleNumber;
	}

	public void setVehicleNumber(String vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}

	public String getTrailerNumber() {
		return this.trailerNumber;
	}

	public void setTrailerNumber(String trailerNumber) {
		this.trailerNumber = trailerNumber;
	}

	public Timestamp getEnterTime() {
		// Returns the stored Timestamp object, which is mutable, so changes made to it show up in
		// this record.
		return this.enterTime;
	}

	public void setEnterTime(Timestamp enterTime) {
		this.enterTime = enterTime;
	}

	public Double getEnterPresure() {
		return this.enterPresure;
	}

	public void setEnterPresure(Double enterPresure) {
		this.enterPresure = enterPresure;
	}

	public Timestamp getLeaveTime() {
		return this.leaveTime;
	}

	public void setLeaveTime(Timestamp leaveTime) {
		this.leaveTime = leaveTime;
	}

	public Double getLeavePresure() {
		return this.leavePresure;
	}

	public void setLeavePresure(Double leavePresure) {
		this.leavePresure = leavePresure;
	}

	public Double getFillQuantity() {
		return this.fillQuantity;
	}

	public void setFillQuantity(Double fillQuantity) {
		this.fillQuantity = fillQuantity;
	}

	public String getClient() {
		return this.client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getBillNumber() {
		return this.billNumber;
	}

	public void setBillNumber(String billNumber) {
		this.billNumber = billNumber;
	}

	public String getSupervisor() {
		return this.supervisor;
	}

	public void setSupervisor(String supervisor) {
		this.supervisor = supervisor;
	}

	public Long getShfitId() {
		return this.shfitId;
	}

	public void setShfitId(Long shfitId) {
		this.shfitId = shfitId;
	}

	public Double getEnterQuant() {
		return this.enterQuant;
	}

	public void setEnterQuant(Double enterQuant) {
		this.enterQuant = enterQuant;
	}

	public Double getLeaveQuant() {
		return this.leaveQuant;
	}

	public void setLeaveQuant(Double leaveQuant) {
		this.leaveQuant = leaveQuant;
	}

	public Short getUpdateFlag() {
		return this.updateFlag;
	}

	public void setUpdateFlag(Short updateFlag) {
		this.updateFlag = updateFlag;
	}

}
