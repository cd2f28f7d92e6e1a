package com.qx.gamingroom.model;

import java.io.Serializable;

/**
 * Plain holder of 62 signed byte slots, value1 to value62, each with its own getter and setter.
 * Unset slots read 0. Every slot is signed, range -128 to 127. A caller holding unsigned data must
 * mask with 0xFF when reading, e.g. 200 is stored as -56 and (getValueN() & 0xFF) gives 200 back.
 */
public class ExtendedKeyRecord implements Serializable{

	/**
	 * Fixed so that streams written earlier still deserialize. Changing it makes those streams
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 2686189395723495147L;
	/**
	 * Declaration order is not the numeric order. Default serialization matches fields by name, so
	 * moving these lines leaves the stream form unchanged. Renaming a field or changing its type
	 * drops or breaks that slot's value in streams already written.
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
	 * value1 to value11 sit between value37 and value38 in the source. Code that walks fields by
	 * reflection must not rely on declaration order to mean slot number.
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
	 * Adding a field here keeps old streams readable, and the new slot reads 0 from them. Removing
	 * one makes old streams silently lose that slot.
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
	 * Accessors do no range or ordering checks, so any byte is accepted and any slot can be read
	 * before it is set.
	 */
	public byte getValue1() {
		return value1;
	}
	public void setValue1(byte value1) {
		this.value1 = value1;
	}
	public byte getValue2() {
		return value2;
	}
	public void setValue2(byte value2) {
		this.value2 = value2;
	}
	public byte getValue3() {
		return value3;
	}
	public void setValue3(byte value3) {
		this.value3 = value3;
	}
	public byte getValue4() {
		return value4;
	}
	public void setValue4(byte value4) {
		this.value4 = value4;
	}
	public byte getValue5() {
		return value5;
	}
	public void setValue5(byte value5) {
		this.value5 = value5;
	}
	public byte getValue6() {
		return value6;
	}
	public void setValue6(byte value6) {
		this.value6 = value6;
	}
	public byte getValue7() {
		return value7;
	}
	public void setValue7(byte value7) {
		this.value7 = value7;
	}
	public byte getValue8() {
		return value8;
	}
	public void setValue8(byte value8) {
		this.value8 = value8;
	}
	public byte getValue9() {
		return value9;
	}
	public void setValue9(byte value9) {
		this.value9 = value9;
	}
	public byte getValue10() {
		return value10;
	}
	public void setValue10(byte value10) {
		this.value10 = value10;
	}
	public byte getValue11() {
		return value11;
	}
	public void setValue11(byte value11) {
		this.value11 = value11;
	}
	public byte getValue12() {
		return value12;
	}
	public void setValue12(byte value12) {
		this.value12 = value12;
	}
	public byte getValue13() {
		return value13;
	}
	public void setValue13(byte value13) {
		this.value13 = value13;
	}
	public byte getValue14() {
		return value14;
	}
	public void setValue14(byte value14) {
		this.value14 = value14;
	}
	public byte getValue15() {
		return value15;
	}
	public void setValue15(byte value15) {
		this.value15 = value15;
	}
	public byte getValue16() {
		return value16;
	}
	public void setValue16(byte value16) {
		this.value16 = value16;
	}
	public byte getValue17() {
		return value17;
	}
	public void setValue17(byte value17) {
		this.value17 = value17;
	}
	public byte getValue18() {
		return value18;
	}
	public void setValue18(byte value18) {
		this.value18 = value18;
	}
	public byte getValue19() {
		return value19;
	}
	public void setValue19(byte value19) {
		this.value19 = value19;
	}
	public byte getValue20() {
		return value20;
	}
	public void setValue20(byte value20) {
		this.value20 = value20;
	}
	public byte getValue21() {
		return value21;
	}
	public void setValue21(byte value21) {
		this.value21 = value21;
	}
	public byte getValue22() {
		return value22;
	}
	public void setValue22(byte value22) {
		this.value22 = value22;
	}
	public byte getValue23() {
		return value23;
	}
	public void setValue23(byte value23) {
		this.value23 = value23;
	}
	public byte getValue24() {
		return value24;
	}
	public void setValue24(byte value24) {
		this.value24 = value24;
	}
	public byte getValue25() {
		return value25;
	}
	public void setValue25(byte value25) {
		this.value25 = value25;
	}
	public byte getValue26() {
		return value26;
	}
	public void setValue26(byte value26) {
		this.value26 = value26;
	}
	public byte getValue27() {
		return value27;
	}
	public void setValue27(byte value27) {
		this.value27 = value27;
	}
	public byte getValue28() {
		return value28;
	}
	public void setValue28(byte value28) {
		this.value28 = value28;
	}
	public byte getValue29() {
		return value29;
	}
	public void setValue29(byte value29) {
		this.value29 = value29;
	}
	public byte getValue30() {
		return value30;
	}
	public void setValue30(byte value30) {
		this.value30 = value30;
	}
	public byte getValue31() {
		return value31;
	}
	public void setValue31(byte value31) {
		this.value31 = value31;
	}
	public byte getValue32() {
		return value32;
	}
	public void setValue32(byte value32) {
		this.value32 = value32;
	}
	public byte getValue33() {
		return value33;
	}
	public void setValue33(byte value33) {
		this.value33 = value33;
	}
	public byte getValue34() {
		return value34;
	}
	public void setValue34(byte value34) {
		this.value34 = value34;
	}
	public byte getValue35() {
		return value35;
	}
	public void setValue35(byte value35) {
		this.value35 = value35;
	}
	public byte getValue36() {
		return value36;
	}
	public void setValue36(byte value36) {
		this.value36 = value36;
	}
	public byte getValue37() {
		return value37;
	}
	public void setValue37(byte value37) {
		this.value37 = value37;
	}
	public byte getValue38() {
		return value38;
	}
	public void setValue38(byte value38) {
		this.value38 = value38;
	}
	public byte getValue39() {
		return value39;
	}
	public void setValue39(byte value39) {
		this.value39 = value39;
	}
	public byte getValue40() {
		return value40;
	}
	public void setValue40(byte value40) {
		this.value40 = value40;
	}
	public byte getValue41() {
		return value41;
	}
	public void setValue41(byte value41) {
		this.value41 = value41;
	}
	public byte getValue42() {
		return value42;
	}
	public void setValue42(byte value42) {
		this.value42 = value42;
	}
	public byte getValue43() {
		return value43;
	}
	public void setValue43(byte value43) {
		this.value43 = value43;
	}
	public byte getValue44() {
		return value44;
	}
	public void setValue44(byte value44) {
		this.value44 = value44;
	}
	public byte getValue45() {
		return value45;
	}
	public void setValue45(byte value45) {
		this.value45 = value45;
	}
	public byte getValue46() {
		return value46;
	}
	public void setValue46(byte value46) {
		this.value46 = value46;
	}
	public byte getValue47() {
		return value47;
	}
	public void setValue47(byte value47) {
		this.value47 = value47;
	}
	public byte getValue48() {
		return value48;
	}
	public void setValue48(byte value48) {
		this.value48 = value48;
	}
	public byte getValue49() {
		return value49;
	}
	public void setValue49(byte value49) {
		this.value49 = value49;
	}
	public byte getValue50() {
		return value50;
	}
	public void setValue50(byte value50) {
		this.value50 = value50;
	}
	public byte getValue51() {
		return value51;
	}
	public void setValue51(byte value51) {
		this.value51 = value51;
	}
	public byte getValue52() {
		return value52;
	}
	public void setValue52(byte value52) {
		this.value52 = value52;
	}
	public byte getValue53() {
		return value53;
	}
	public void setValue53(byte value53) {
		this.value53 = value53;
	}
	public byte getValue54() {
		return value54;
	}
	public void setValue54(byte value54) {
		this.value54 = value54;
	}
	public byte getValue55() {
		return value55;
	}
	public void setValue55(byte value55) {
		this.value55 = value55;
	}
	public byte getValue56() {
		return value56;
	}
	public void setValue56(byte value56) {
		this.value56 = value56;
	}
	public byte getValue57() {
		return value57;
	}
	public void setValue57(byte value57) {
		this.value57 = value57;
	}
	public byte getValue58() {
		return value58;
	}
	public void setValue58(byte value58) {
		this.value58 = value58;
	}
	public byte getValue59() {
		return value59;
	}
	public void setValue59(byte value59) {
		this.value59 = value59;
	}
	public byte getValue60() {
		return value60;
	}
	public void setValue60(byte value60) {
		this.value60 = value60;
	}
	public byte getValue61() {
		return value61;
	}
	public void setValue61(byte value61) {
		this.value61 = value61;
	}
	/**
	 * Highest slot. There is no array or count, so code that iterates over slots must hard-code
	 * the 62 names.
	 */
	public byte getValue62() {
		return value62;
	}
	public void setValue62(byte value62) {
		this.value62 = value62;
	}
	
}
