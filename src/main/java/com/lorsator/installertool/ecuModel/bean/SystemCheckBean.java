/*
 * Bundles warning data from a system check: a list of ECU warnings and a list of inverter
 * warnings, each entry a string-keyed map, plus one map of warning flags.
 */
package com.lorsator.installertool.ecuModel.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemCheckBean {
	/** ECU 警告列表 */
	private List<Map<String, String>> listEcuWarningInfo = new ArrayList<>();
	/** Inverter 警告列表 */
	private List<Map<String, String>> listInverterWarningInfo = new ArrayList<>();
	/** 警告旗標資訊列表 */
	private Map<String, String> mapWarningFlagInfo = new HashMap<>();
	
	public SystemCheckBean(){
	
	}
	
	/**
	 * Keeps the caller's list and map references without copying them, and the getters return
	 * those same objects, so a change made through either side is seen by both.
	 */
	public SystemCheckBean(List<Map<String, String>> listEcuWarningInfo, List<Map<String, String>> listInverterWarningInfo, Map<String, String> mapWarningFlagInfo){
		this.mapWarningFlagInfo = mapWarningFlagInfo;
		this.listInverterWarningInfo = listInverterWarningInfo;
		this.listEcuWarningInfo = listEcuWarningInfo;
	}
	
	/** 取得 ECU 警告資訊 */
	public List<Map<String, String>> getEcuWarningInfo(){
		return this.listEcuWarningInfo;
	}
	
	/** 取得 Inverter 警告資訊 */
	public List<Map<String, String>> getInverterWarningInfo(){
		return this.listInverterWarningInfo;
	}
	
	/** 取得警告旗標資訊 */
	public Map<String, String> getWarningFlagInfo(){
		return this.mapWarningFlagInfo;
	}
}
