/*
 * Holds a key's display name, with its numeric code in value and its position in index.
 */
package com.qx.gamingroom.model;

public class KeyEntry {

	public String name;
	public int value;
	public int index;
	

	public KeyEntry() {
		
	}
	
	public KeyEntry(String name, int code, int order){
		this.name = name;
		this.value = code;
		this.index = order;
	}

}
