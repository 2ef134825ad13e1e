/*
 * Jumps unconditionally: rendering appends nothing and returns the stored address as the next pc.
 * The parser makes one with address -1 at an __else and sets the address at the matching end, or
 * passes a loop's index; the target links back to the opening instruction.
 */
package com.norsarix.templateengine.compile;

import java.util.Map;

/**
 * Branch is an unconditional jump to its address; it remembers the
 * instruction it was created for.
 */

class Branch extends Token2 implements JumpTarget
{
    private Token2 target;
    private int address;

public Branch(int _row, int _col, Token2 _target) {

	super(null, _row, _col);
    target = _target;
    address = -1;

}

public Branch(int _row, int _col, Token2 _target, int _address) {

	super(null, _row, _col);
    target = _target;
    address = _address;

}

@Override
public int getAddress() {

	return address;

}


@Override
public int render( StringBuffer txt, Map _hash, Map substitution_map, int pc)
{
	// An address of -1 means it was never set, so rendering fails rather than jumping.
	int adr = getAddress();

	if (adr == -1)
		throw new IllegalStateException ( "Destination address not set");

	return adr;
}

@Override
public String describe( int current_pc, int limit) {

	int adr = getAddress();

	// An address at or past the program length prints as end.
	String addr = (adr < limit) ? String.valueOf ( adr) : "end";
	StringBuffer txt = header ( current_pc).append ( addr);

	return txt.toString();

}

@Override
public void setAddress( int Address) {

	this.address = Address;

}

 
@Override
public String typeName() {

	return "branch";

}

public Token2 getTarget() {

	return target;

}

@Override
public String toString() {

	StringBuffer txt = new StringBuffer ( super.toString());
	txt.append ( ' ').append ( getAddress());

	return txt.toString();

}
}
