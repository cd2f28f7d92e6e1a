/*
 * Serializable holder of ten signed byte slots reached through named accessors: value1 is the
 * type, value2 the key code, value3 to value6 two x/y pairs, and value7 to value10 four
 * parameters.
 */
package com.qx.gamingroom.model;

import java.io.Serializable;

public class EventRecord implements Serializable{
	private static final long serialVersionUID = 8184573505684883008L;
	private byte value1;
	private byte value2;
	private byte value3;
	private byte value4;
	private byte value5;
	private byte value6;		
	private byte value7;
	private byte value8;
	private byte value9;
	private byte value10;
	/**
	 * Every slot is signed, so a stored 200 reads back as -56; masking with 0xFF recovers 200.
	 */
	public byte getType() {
		return value1;
	}
	public void setType(byte value1) {
		this.value1 = value1;
	}
	public byte getKeyCode() {
		return value2;
	}
	public void setKeyCode(byte value2) {
		this.value2 = value2;
	}
	public byte getX1() {
		return value3;
	}
	public void setX1(byte value3) {
		this.value3 = value3;
	}
	public byte getY1() {
		return value4;
	}
	public void setY1(byte value4) {
		this.value4 = value4;
	}
	public byte getX2() {
		return value5;
	}
	public void setX2(byte value5) {
		this.value5 = value5;
	}
	public byte getY2() {
		return value6;
	}
	public void setY2(byte value6) {
		this.value6 = value6;
	}
	/**
	 * Param1 to Param4 map in order to value7 through value10, so Param3 reads value9.
	 */
	public byte getParam1() {
		return value7;
	}
	public void setParam1(byte value7) {
		this.value7 = value7;
	}
	public byte getParam2() {
		return value8;
	}
	public void setParam2(byte value8) {
		this.value8 = value8;
	}
	public byte getParam3() {
		return value9;
	}
	public void setParam3(byte value9) {
		this.value9 = value9;
	}
	public byte getParam4() {
		return value10;
	}
	public void setParam4(byte value10) {
		this.value10 = value10;
	}
	
}
