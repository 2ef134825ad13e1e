package com.norsarix.templateengine.compile;

/**
 * Instructions whose jump address the parser sets once the closing field is reached.
 */
interface JumpTarget  { 

	int getAddress();

	void setAddress( int address);
};
