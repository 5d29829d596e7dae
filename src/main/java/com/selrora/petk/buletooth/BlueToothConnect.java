/*
 * Base for both link ends: holds the side type and an empty readData hook.
 */
package com.selrora.petk.buletooth;

public class BlueToothConnect {
	int type;
	public void readData(int bytes, byte buffer[]){
		
	}
}
