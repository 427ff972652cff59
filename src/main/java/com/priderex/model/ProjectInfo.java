/*
 * Mutable detail record for one project: description, price and satisfaction text, several
 * duration and procedure notes, and two integer ratings. All text values, including price and
 * satisfaction, are strings stored exactly as given, so their units and formatting come from
 * whatever fills them.
 */
package com.priderex.model;

/**
 * 项目详情
 */
public class ProjectInfo {

	private String name;
	private String desc;
	/**
	 * Price is text, not a number; sorting or arithmetic on it needs parsing and a plan for
	 * non-numeric content.
	 */
	private String price;
	private String satisfaction;
	/**
	 * The time and duration fields are free text with no unit or format enforced here.
	 */
	private String operationTime;
	private String removeStitchTime;
	private String residenceTime;
	private String hospitalization;
	private String anesthesiaMethod;
	private String recoveryProcess;
	private String advantage;
	private String disadvantage;
	private String notice;
	private String id;
	/**
	 * safety and complex are the only int fields and read as 0 when never set, which a reader
	 * cannot tell apart from an explicit 0.
	 */
	private int safety;
	private int complex;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSatisfaction() {
		return satisfaction;
	}

	public void setSatisfaction(String satisfaction) {
		this.satisfaction = satisfaction;
	}

	public String getOperationTime() {
		return operationTime;
	}

	public void setOperationTime(String operationTime) {
		this.operationTime = operationTime;
	}

	public String getRemoveStitchTime() {
		return removeStitchTime;
	}

	public void setRemoveStitchTime(String removeStitchTime) {
		this.removeStitchTime = removeStitchTime;
	}

	public String getResidenceTime() {
		return residenceTime;
	}

	public void setResidenceTime(String residenceTime) {
		this.residenceTime = residenceTime;
	}

	public String getHospitalization() {
		return hospitalization;
	}

	public void setHospitalization(String hospitalization) {
		this.hospitalization = hospitalization;
	}

	public String getAnesthesiaMethod() {
		return anesthesiaMethod;
	}

	public void setAnesthesiaMethod(String anesthesiaMethod) {
		this.anesthesiaMethod = anesthesiaMethod;
	}

	public String getRecoveryProcess() {
		return recoveryProcess;
	}

	public void setRecoveryProcess(String recoveryProcess) {
		this.recoveryProcess = recoveryProcess;
	}

	public String getAdvantage() {
		return advantage;
	}

	public void setAdvantage(String advantage) {
		this.advantage = advantage;
	}

	public String getDisadvantage() {
		return disadvantage;
	}

	public void setDisadvantage(String disadvantage) {
		this.disadvantage = disadvantage;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getSafety() {
		return safety;
	}

	public void setSafety(int safety) {
		this.safety = safety;
	}

	public int getComplex() {
		return complex;
	}

	public void setComplex(int complex) {
		this.complex = complex;
	}
}
