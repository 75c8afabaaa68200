/*
 * Holds one grid profile entry together with its country/region and continent, each as a code, a
 * name and an int option index. There are no setters, so the values are fixed by whichever of the
 * three constructors built the bean. toString returns the grid profile code, so that code is what
 * appears wherever the bean's string form is shown.
 */
package com.lorsator.installertool.ecuModel.bean;

import androidx.annotation.NonNull;

public class GridProfileBean {
	/** 電網代碼 */
	private String gridProfileCode = "";
	/** 電網名稱 */
	private String gridProfileName = "";
	/** 國家/地區代碼 */
	private String countryCode = "";
	/** 國家/地區名稱 */
	private String countryName = "";
	/** 洲代碼 */
	private String continentsCode = "";
	/** 洲名稱 */
	private String continentsName = "";
	/** 電網代碼索引 */
	private int gridProfileOptions = 0;
	/** 國家/地區代碼索引 */
	private int countryOptions = 0;
	/** 洲代碼索引 */
	private int continentsOptions = 0;
	
	/**
	 * Reassigns the same empty strings and zero indexes that the field initializers have already
	 * set.
	 */
	public GridProfileBean(){
		this.gridProfileCode = "";
		this.gridProfileName = "";
		this.countryCode = "";
		this.countryName = "";
		this.continentsCode = "";
		this.continentsName = "";
		this.gridProfileOptions = 0;
		this.countryOptions = 0;
		this.continentsOptions = 0;
	}
	
	/**
	 * Mind the argument order: each code and name is followed by its own index, with grid profile
	 * first, then country, then continent.
	 */
	public GridProfileBean(String gridProfileCode, String gridProfileName, int gridProfileOptions, String countryCode, String countryName, int countryOptions, String continentsCode, String continentsName, int continentsOptions){
		this.gridProfileCode = gridProfileCode;
		this.gridProfileName = gridProfileName;
		this.countryCode = countryCode;
		this.countryName = countryName;
		this.continentsCode = continentsCode;
		this.continentsName = continentsName;
		this.gridProfileOptions = gridProfileOptions;
		this.countryOptions = countryOptions;
		this.continentsOptions = continentsOptions;
	}
	/* 電網代碼、國家/地區、洲 */
	public GridProfileBean(String gridProfileCode, String countryName, String continentsName){
		this.gridProfileCode = gridProfileCode;
		this.countryName = countryName;
		this.continentsName = continentsName;
	}
	
	/** 取得洲代碼 */
	public String getContinentsCode(){
		return this.continentsCode;
	}
	
	/** 取得洲名稱 */
	public String getContinentsName(){
		return this.continentsName;
	}
	
	/** 取得洲代碼索引 */
	public int getContinentsOptions(){
		return this.continentsOptions;
	}
	
	/** 取得國家/地區代碼 */
	public String getCountryCode(){
		return this.countryCode;
	}
	
	/** 取得國家/地區名稱 */
	public String getCountryName(){
		return this.countryName;
	}
	
	/** 取得國家/地區代碼索引 */
	public int getCountryOptions() {
		return this.countryOptions;
	}
	
	/** 取得電網代碼 */
	public String getGridProfileCode() {
		return this.gridProfileCode;
	}
	
	/** 取得電網名稱 */
	public String getGridProfileName(){
		return this.gridProfileName;
	}
	
	/** 取得電網代碼索引 */
	public int getGridProfileOptions(){
		return this.gridProfileOptions;
	}
	
	/** 以電網代碼作為顯示文字 */
	@NonNull
	@Override
	public String toString() {
		return gridProfileCode;
	}
}
