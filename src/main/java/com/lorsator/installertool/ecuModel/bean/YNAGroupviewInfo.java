/*
 * A mutable record for a group view, holding its id, a name, an ecudevid, linenum and rownum
 * values, an angle and a type, with a getter and a setter for each.
 */
package com.lorsator.installertool.ecuModel.bean;

public class YNAGroupviewInfo {
	
	/**
	 * A boxed Long, so it stays null until a setter or the full constructor supplies it.
	 */
	private Long groupviewid;
	private String name;
	private String ecudevid;
	private int linenum;
	private int rownum;
	private int angle;
	private int type;
	
	/**
	 * Starts with empty strings, zero linenum, rownum and angle, and type 1 rather than 0.
	 */
	public YNAGroupviewInfo(){
		this.name = "";
		this.ecudevid = "";
		this.linenum = 0;
		this.rownum = 0;
		this.angle = 0;
		this.type = 1;
	}
	
	/**
	 * Stores each argument unchanged, and groupviewid may be null.
	 */
	public YNAGroupviewInfo(Long groupviewid, String name, String ecudevid, int linenum, int rownum, int angle, int type){
		this.groupviewid = groupviewid;
		this.name = name;
		this.ecudevid = ecudevid;
		this.linenum = linenum;
		this.rownum = rownum;
		this.angle = angle;
		this.type = type;
	}

	public int getAngle() {
		return angle;
	}

	public String getEcudevid() {
		return ecudevid;
	}

	public Long getGroupviewid() {
		return groupviewid;
	}

	public int getLinenum() {
		return linenum;
	}

	public String getName() {
		return name;
	}

	public int getRownum() {
		return rownum;
	}
	
	public int getType() {
		return type;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public void setEcudevid(String ecudevid) {
		this.ecudevid = ecudevid;
	}

	public void setGroupviewid(Long groupviewid) {
		this.groupviewid = groupviewid;
	}

	public void setLinenum(int linenum) {
		this.linenum = linenum;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRownum(int rownum) {
		this.rownum = rownum;
	}

	public void setType(int type) {
		this.type = type;
	}
}
