/*
 * Holds one record with a station name, a start and end time, east and west start and end numbers
 * with their totals, an overall total, a description and a supervisor. It has a no-argument, an
 * id-only and an all-field constructor, plus a getter and setter per field. Nothing in it computes
 * or checks a value, and each setter stores its argument as given.
 */
package com.renrador.stat;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Serializable with no declared serialVersionUID, so the runtime derives one from the class shape.
 * Adding, removing or retyping a field changes that value, and previously serialized copies no
 * longer read back.
 */
public class Cngtankaccout implements Serializable {

	// Fields

	private Long id;
	private String stationName;
	private Timestamp startTime;
	private Timestamp endTime;
	private String description;
	/**
	 * The numbers are boxed Double, so null can mean not set, and unboxing a null into a double
	 * throws NullPointerException.
	 */
	private Double eastStartNumber;
	private Double eastEndNumber;
	/**
	 * eastTotal is not derived from eastStartNumber and eastEndNumber, and total is not derived
	 * from eastTotal and westTotal. Whoever fills the record keeps them consistent.
	 */
	private Double eastTotal;
	private Double westStartNumber;
	private Double westEndNumber;
	private Double westTotal;
	private Double total;
	private String supervisor;

	// Constructors

	/** default constructor */
	public Cngtankaccout() {
	}

	/** minimal constructor */
	public Cngtankaccout(Long id) {
		// Only id is set, and every other field stays null until its setter runs.
		this.id = id;
	}

	/** full constructor */
	public Cngtankaccout(Long id, String stationName, Timestamp startTime,
			Timestamp endTime, String description, Double eastStartNumber,
			Double eastEndNumber, Double eastTotal, Double westStartNumber,
			Double westEndNumber, Double westTotal, Double total,
			String supervisor) {
		// Arguments are assigned by position. The seven Double parameters share one type, so
		// swapping two of them still compiles.
		this.id = id;
		this.stationName = stationName;
		this.startTime = startTime;
		this.endTime = endTime;
		this.description = description;
		this.eastStartNumber = eastStartNumber;
		this.eastEndNumber = eastEndNumber;
		this.eastTotal = eastTotal;
		this.westStartNumber = westStartNumber;
		this.westEndNumber = westEndNumber;
		this.westTotal = westTotal;
		this.total = total;
		this.supervisor = supervisor;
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

	public Timestamp getStartTime() {
		// Returns the stored Timestamp itself, which is mutable, so changing the returned object
		// changes this record.
		return this.startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return this.endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Double getEastStartNumber() {
		return this.eastStartNumber;
	}

	public void setEastStartNumber(Double eastStartNumber) {
		this.eastStartNumber = eastStartNumber;
	}

	public Double getEastEndNumber() {
		return this.eastEndNumber;
	}

	public void setEastEndNumber(Double eastEndNumber) {
		this.eastEndNumber = eastEndNumber;
	}

	public Double getEastTotal() {
		return this.eastTotal;
	}

	public void setEastTotal(Double eastTotal) {
		this.eastTotal = eastTotal;
	}

	public Double getWestStartNumber() {
		return this.westStartNumber;
	}

	public void setWestStartNumber(Double westStartNumber) {
		this.westStartNumber = westStartNumber;
	}

	public Double getWestEndNumber() {
		return this.westEndNumber;
	}

	public void setWestEndNumber(Double westEndNumber) {
		this.westEndNumber = westEndNumber;
	}

	public Double getWestTotal() {
		return this.westTotal;
	}

	public void setWestTotal(Double westTotal) {
		this.westTotal = westTotal;
	}

	public Double getTotal() {
		return this.total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	public String getSupervisor() {
		return this.supervisor;
	}

	public void setSupervisor(String supervisor) {
		this.supervisor = supervisor;
	}

}
