/*
 * Holds a key's label and code text for a selectable list, with a public index and a selected flag
 * that only setSelected changes.
 */
package com.qx.gamingroom.model;

public class KeyItem {
	public int index;
	private String label;
	private String code;
	private boolean selected;

	public KeyItem() {

	}

	/**
	 * This constructor leaves index at 0.
	 */
	public KeyItem(String label, String code) {
		this.label = label;
		this.code = code;
	}
	
	public KeyItem(int index, String label, String code) {
		this.index = index;
		this.label = label;
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public String getCode() {
		return code;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

}
