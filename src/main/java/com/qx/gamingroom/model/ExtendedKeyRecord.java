/*
 * Mutable, serializable container for one 62-byte key record: a type byte, a key code byte, then
 * fifteen four-byte point groups. It does no packing or parsing itself. Code that builds a record
 * from raw bytes must call each setter with the byte at the matching offset, and code that writes
 * one out must read the getters in slot order.
 */
package com.qx.gamingroom.model;

import java.io.Serializable;

/**
 * Plain holder of 62 signed byte slots, value1 to value62, each with its own getter and setter.
 * Unset slots read 0. Every slot is signed, range -128 to 127. A caller holding unsigned data must
 * mask with 0xFF when reading, e.g. 200 is stored as -56 and (getPoint0U() & 0xFF) gives 200 back.
 * Byte k of the 62-byte record is value(k+1): value1 type, value2 keyCode, then for point N
 * (0-14) value(3+4N), value(4+4N), value(5+4N), value(6+4N) = U, V, Radius, Axis.
 */
public class ExtendedKeyRecord implements Serializable{

	/**
	 * A fixed UID lets stored instances deserialize as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 2686189395723495147L;
	/**
	 * Fields are declared out of slot order, with value12 to value37 before value1. Only the
	 * number in each name fixes the slot's place in the record.
	 */
	private byte value12;
	private byte value13;
	private byte value14;
	private byte value15;
	private byte value16;
	private byte value17;
	private byte value18;
	private byte value19;
	private byte value20;
	private byte value21;
	private byte value22;
	private byte value23;
	private byte value24;
	private byte value25;
	private byte value26;
	private byte value27;
	private byte value28;
	private byte value29;
	private byte value30;
	private byte value31;
	private byte value32;
	private byte value33;
	private byte value34;
	private byte value35;
	private byte value36;
	private byte value37;
	/**
	 * value1 to value11 hold the type, the key code, points 0 and 1, and Point2U.
	 */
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
	private byte value11;
	/**
	 * value38 resumes at Point8Axis and runs to value62, which is Point14Axis.
	 */
	private byte value38;
	private byte value39;
	private byte value40;
	private byte value41;
	private byte value42;
	private byte value43;
	private byte value44;
	private byte value45;
	private byte value46;
	private byte value47;
	private byte value48;
	private byte value49;
	private byte value50;
	private byte value51;
	private byte value52;
	private byte value53;
	private byte value54;
	private byte value55;
	private byte value56;
	private byte value57;
	private byte value58;
	private byte value59;
	private byte value60;
	private byte value61;
	private byte value62;
	/**
	 * Type and key code take slots 1 and 2, which are bytes 0 and 1, so point data begins at byte
	 * 2.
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
	/**
	 * Point 0: with N=0 the formula gives value3 to value6, bytes 2 to 5.
	 */
	public byte getPoint0U() {
		return value3;
	}
	public void setPoint0U(byte value3) {
		this.value3 = value3;
	}
	public byte getPoint0V() {
		return value4;
	}
	public void setPoint0V(byte value4) {
		this.value4 = value4;
	}
	public byte getPoint0Radius() {
		return value5;
	}
	public void setPoint0Radius(byte value5) {
		this.value5 = value5;
	}
	public byte getPoint0Axis() {
		return value6;
	}
	public void setPoint0Axis(byte value6) {
		this.value6 = value6;
	}
	/**
	 * Point 1: 3+4*1 = 7, so U, V, Radius and Axis are value7 to value10, bytes 6 to 9.
	 */
	public byte getPoint1U() {
		return value7;
	}
	public void setPoint1U(byte value7) {
		this.value7 = value7;
	}
	public byte getPoint1V() {
		return value8;
	}
	public void setPoint1V(byte value8) {
		this.value8 = value8;
	}
	public byte getPoint1Radius() {
		return value9;
	}
	public void setPoint1Radius(byte value9) {
		this.value9 = value9;
	}
	public byte getPoint1Axis() {
		return value10;
	}
	public void setPoint1Axis(byte value10) {
		this.value10 = value10;
	}
	/**
	 * Point 2 starts at 3+8 = 11. Its U is the last field of the second declaration block, and its
	 * V continues in the first block at value12.
	 */
	public byte getPoint2U() {
		return value11;
	}
	public void setPoint2U(byte value11) {
		this.value11 = value11;
	}
	public byte getPoint2V() {
		return value12;
	}
	public void setPoint2V(byte value12) {
		this.value12 = value12;
	}
	public byte getPoint2Radius() {
		return value13;
	}
	public void setPoint2Radius(byte value13) {
		this.value13 = value13;
	}
	public byte getPoint2Axis() {
		return value14;
	}
	public void setPoint2Axis(byte value14) {
		this.value14 = value14;
	}
	/**
	 * Point 3: 3+12 = 15, so it spans value15 to value18, bytes 14 to 17.
	 */
	public byte getPoint3U() {
		return value15;
	}
	public void setPoint3U(byte value15) {
		this.value15 = value15;
	}
	public byte getPoint3V() {
		return value16;
	}
	public void setPoint3V(byte value16) {
		this.value16 = value16;
	}
	public byte getPoint3Radius() {
		return value17;
	}
	public void setPoint3Radius(byte value17) {
		this.value17 = value17;
	}
	public byte getPoint3Axis() {
		return value18;
	}
	public void setPoint3Axis(byte value18) {
		this.value18 = value18;
	}
	/**
	 * Point 4: 3+16 = 19, so it spans value19 to value22, bytes 18 to 21.
	 */
	public byte getPoint4U() {
		return value19;
	}
	public void setPoint4U(byte value19) {
		this.value19 = value19;
	}
	public byte getPoint4V() {
		return value20;
	}
	public void setPoint4V(byte value20) {
		this.value20 = value20;
	}
	public byte getPoint4Radius() {
		return value21;
	}
	public void setPoint4Radius(byte value21) {
		this.value21 = value21;
	}
	public byte getPoint4Axis() {
		return value22;
	}
	public void setPoint4Axis(byte value22) {
		this.value22 = value22;
	}
	/**
	 * Point 5: 3+20 = 23, so it spans value23 to value26, bytes 22 to 25.
	 */
	public byte getPoint5U() {
		return value23;
	}
	public void setPoint5U(byte value23) {
		this.value23 = value23;
	}
	public byte getPoint5V() {
		return value24;
	}
	public void setPoint5V(byte value24) {
		this.value24 = value24;
	}
	public byte getPoint5Radius() {
		return value25;
	}
	public void setPoint5Radius(byte value25) {
		this.value25 = value25;
	}
	public byte getPoint5Axis() {
		return value26;
	}
	public void setPoint5Axis(byte value26) {
		this.value26 = value26;
	}
	/**
	 * Point 6: 3+24 = 27, so it spans value27 to value30, bytes 26 to 29.
	 */
	public byte getPoint6U() {
		return value27;
	}
	public void setPoint6U(byte value27) {
		this.value27 = value27;
	}
	public byte getPoint6V() {
		return value28;
	}
	public void setPoint6V(byte value28) {
		this.value28 = value28;
	}
	public byte getPoint6Radius() {
		return value29;
	}
	public void setPoint6Radius(byte value29) {
		this.value29 = value29;
	}
	public byte getPoint6Axis() {
		return value30;
	}
	public void setPoint6Axis(byte value30) {
		this.value30 = value30;
	}
	/**
	 * Point 7: 3+28 = 31, so it spans value31 to value34, bytes 30 to 33.
	 */
	public byte getPoint7U() {
		return value31;
	}
	public void setPoint7U(byte value31) {
		this.value31 = value31;
	}
	public byte getPoint7V() {
		return value32;
	}
	public void setPoint7V(byte value32) {
		this.value32 = value32;
	}
	public byte getPoint7Radius() {
		return value33;
	}
	public void setPoint7Radius(byte value33) {
		this.value33 = value33;
	}
	public byte getPoint7Axis() {
		return value34;
	}
	public void setPoint7Axis(byte value34) {
		this.value34 = value34;
	}
	/**
	 * Point 8 crosses the declaration blocks: U, V and Radius are value35 to value37 in the first
	 * block, and Axis is value38 in the third.
	 */
	public byte getPoint8U() {
		return value35;
	}
	public void setPoint8U(byte value35) {
		this.value35 = value35;
	}
	public byte getPoint8V() {
		return value36;
	}
	public void setPoint8V(byte value36) {
		this.value36 = value36;
	}
	public byte getPoint8Radius() {
		return value37;
	}
	public void setPoint8Radius(byte value37) {
		this.value37 = value37;
	}
	public byte getPoint8Axis() {
		return value38;
	}
	public void setPoint8Axis(byte value38) {
		this.value38 = value38;
	}
	/**
	 * Point 9: 3+36 = 39, so it spans value39 to value42, bytes 38 to 41.
	 */
	public byte getPoint9U() {
		return value39;
	}
	public void setPoint9U(byte value39) {
		this.value39 = value39;
	}
	public byte getPoint9V() {
		return value40;
	}
	public void setPoint9V(byte value40) {
		this.value40 = value40;
	}
	public byte getPoint9Radius() {
		return value41;
	}
	public void setPoint9Radius(byte value41) {
		this.value41 = value41;
	}
	public byte getPoint9Axis() {
		return value42;
	}
	public void setPoint9Axis(byte value42) {
		this.value42 = value42;
	}
	/**
	 * Point 10: 3+40 = 43, so it spans value43 to value46, bytes 42 to 45.
	 */
	public byte getPoint10U() {
		return value43;
	}
	public void setPoint10U(byte value43) {
		this.value43 = value43;
	}
	public byte getPoint10V() {
		return value44;
	}
	public void setPoint10V(byte value44) {
		this.value44 = value44;
	}
	public byte getPoint10Radius() {
		return value45;
	}
	public void setPoint10Radius(byte value45) {
		this.value45 = value45;
	}
	public byte getPoint10Axis() {
		return value46;
	}
	public void setPoint10Axis(byte value46) {
		this.value46 = value46;
	}
	/**
	 * Point 11: 3+44 = 47, so it spans value47 to value50, bytes 46 to 49.
	 */
	public byte getPoint11U() {
		return value47;
	}
	public void setPoint11U(byte value47) {
		this.value47 = value47;
	}
	public byte getPoint11V() {
		return value48;
	}
	public void setPoint11V(byte value48) {
		this.value48 = value48;
	}
	public byte getPoint11Radius() {
		return value49;
	}
	public void setPoint11Radius(byte value49) {
		this.value49 = value49;
	}
	public byte getPoint11Axis() {
		return value50;
	}
	public void setPoint11Axis(byte value50) {
		this.value50 = value50;
	}
	/**
	 * Point 12: 3+48 = 51, so it spans value51 to value54, bytes 50 to 53.
	 */
	public byte getPoint12U() {
		return value51;
	}
	public void setPoint12U(byte value51) {
		this.value51 = value51;
	}
	public byte getPoint12V() {
		return value52;
	}
	public void setPoint12V(byte value52) {
		this.value52 = value52;
	}
	public byte getPoint12Radius() {
		return value53;
	}
	public void setPoint12Radius(byte value53) {
		this.value53 = value53;
	}
	public byte getPoint12Axis() {
		return value54;
	}
	public void setPoint12Axis(byte value54) {
		this.value54 = value54;
	}
	/**
	 * Point 13: 3+52 = 55, so it spans value55 to value58, bytes 54 to 57.
	 */
	public byte getPoint13U() {
		return value55;
	}
	public void setPoint13U(byte value55) {
		this.value55 = value55;
	}
	public byte getPoint13V() {
		return value56;
	}
	public void setPoint13V(byte value56) {
		this.value56 = value56;
	}
	public byte getPoint13Radius() {
		return value57;
	}
	public void setPoint13Radius(byte value57) {
		this.value57 = value57;
	}
	public byte getPoint13Axis() {
		return value58;
	}
	public void setPoint13Axis(byte value58) {
		this.value58 = value58;
	}
	/**
	 * Point 14, the last, starts at 3+56 = 59. Its Axis, value62, is byte 61, the final byte of
	 * the record. A radius of 150 stored here reads back as -106.
	 */
	public byte getPoint14U() {
		return value59;
	}
	public void setPoint14U(byte value59) {
		this.value59 = value59;
	}
	public byte getPoint14V() {
		return value60;
	}
	public void setPoint14V(byte value60) {
		this.value60 = value60;
	}
	public byte getPoint14Radius() {
		return value61;
	}
	public void setPoint14Radius(byte value61) {
		this.value61 = value61;
	}
	public byte getPoint14Axis() {
		return value62;
	}
	public void setPoint14Axis(byte value62) {
		this.value62 = value62;
	}
	
}
