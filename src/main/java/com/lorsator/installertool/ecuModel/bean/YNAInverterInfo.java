/*
 * A mutable record for one inverter, holding its inverterdevid, an int groupviewid, a channel
 * string, x and y positions and a vertical value, each with a getter and a setter.
 */
package com.lorsator.installertool.ecuModel.bean;

public class YNAInverterInfo {
	/**
	 * A boxed Long that the no-arg constructor leaves null until setId or the full constructor
	 * supplies it.
	 */
	private Long id;
	private String inverterdevid;
	/**
	 * Held as an int here while YNAGroupviewInfo stores its groupviewid as a Long, so a value
	 * passed between the two needs converting.
	 */
	private int groupviewid;
	private String channel;
	private int xposition;
	private int yposition;
	private int vertical;
	
	public YNAInverterInfo(){
		this.inverterdevid = "";
		this.groupviewid = 0;
		this.channel = "";
		this.xposition = 0;
		this.yposition = 0;
		this.vertical = 0;
	}
	
	public YNAInverterInfo(Long id, String inverterdevid, int groupviewid, String channel, int xposition, int yposition, int vertical){
		this.id = id;
		this.inverterdevid = inverterdevid;
		this.groupviewid = groupviewid;
		this.channel = channel;
		this.xposition = xposition;
		this.yposition = yposition;
		this.vertical = vertical;
	}
	
	public String getChannel() {
		return channel;
	}
	
	public int getGroupviewid() {
		return groupviewid;
	}

	public Long getId() {
		return id;
	}

	public String getInverterdevid() {
		return inverterdevid;
	}

	public int getVertical() {
		return vertical;
	}

	public int getXposition() {
		return xposition;
	}
	
	public int getYposition() {
		return yposition;
	}
	
	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	public void setGroupviewid(int groupviewid) {
		this.groupviewid = groupviewid;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public void setInverterdevid(String inverterdevid) {
		this.inverterdevid = inverterdevid;
	}
	
	public void setVertical(int vertical) {
		this.vertical = vertical;
	}
	
	public void setXposition(int xposition) {
		this.xposition = xposition;
	}
	
	public void setYposition(int yposition) {
		this.yposition = yposition;
	}
}
