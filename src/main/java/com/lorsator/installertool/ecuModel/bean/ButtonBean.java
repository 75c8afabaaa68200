/*
 * A plain data holder for one button's settings: a number, two int values called name and
 * drawable, visibility, clickability, a rotation angle and two string labels. Only the last five
 * have setters, so number, name and drawable stay fixed once a constructor has run.
 */
package com.lorsator.installertool.ecuModel.bean;

public class ButtonBean {
	private int number;
	private int name;
	private int drawable;
	private boolean visibleFlag;
	private String buttonAttr;
	private boolean buttonClick;
	private float buttonRotation;
	private String buttonSort;
	
	/**
	 * The defaults give a visible, clickable, unrotated button with attribute "content" and sort
	 * "inverterConfig", and number, name and drawable all start at zero.
	 */
	public ButtonBean(){
		this.name = 0;
		this.drawable = 0;
		this.number = 0;
		this.visibleFlag = true;
		this.buttonAttr = "content";
		this.buttonClick = true;
		this.buttonRotation = 0;
		this.buttonSort = "inverterConfig";
	}
	
	/**
	 * Stores every argument exactly as given, with no checks, so the string arguments may be null.
	 */
	public ButtonBean(int number, int name, int drawable, boolean visibleFlag, String buttonAttr, boolean buttonClick, float buttonRotation, String buttonSort){
		this.number = number;
		this.name = name;
		this.drawable = drawable;
		this.visibleFlag = visibleFlag;
		this.buttonAttr = buttonAttr;
		this.buttonClick = buttonClick;
		this.buttonRotation = buttonRotation;
		this.buttonSort = buttonSort;
	}
	
	/** 取得Button屬性 */
	public String getButtonAttr(){
		return this.buttonAttr;
	}
	
	/** 取得Button是否可點擊 */
	public boolean getButtonClick(){
		return this.buttonClick;
	}
	
	/** 取得Button旋轉角度 */
	public float getButtonRotation(){
		return this.buttonRotation;
	}
	
	/** 取得Button分類 */
	public String getButtonSort(){
		return this.buttonSort;
	}
	
	/** 取得Button基本圖片 */
	public int getDrawable(){
		return this.drawable;
	}

	/** 取得Button基本文字 */
	public int getName(){
		return this.name;
	}
	
	/** 取得Button編號 */
	public int getNumber(){
		return this.number;
	}
	
	/** 取得Button可見情形 */
	public boolean getVisibleFlag(){
		return this.visibleFlag;
	}
 
	/** 設定Button屬性 */
	public void setButtonAttr(String buttonAttr){
		this.buttonAttr = buttonAttr;
	}
	
	/** 設定Button是否可點擊 */
	public void setButtonClick(boolean buttonClick){
		this.buttonClick = buttonClick;
	}
	
	/** 設定Button旋轉角度 */
	public void setButtonRotation(float buttonRotation){
		this.buttonRotation = buttonRotation;
	}
	
	/** 設定Button分類 */
	public void setButtonSort(String buttonSort){
		this.buttonSort = buttonSort;
	}
	
	/** 設定Button可見情形 */
	public void setVisibleFlag(boolean visibleFlag){
		this.visibleFlag = visibleFlag;
	}
}
