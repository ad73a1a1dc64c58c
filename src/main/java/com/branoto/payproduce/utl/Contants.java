/*
 * Holds two public int constants, 3 and 4, for other classes to share.
 */
package com.branoto.payproduce.utl;

public class Contants {
	
	public static final int ENABLE_BTN = 3;
	public static final int UNENABLE_BTN = 4;

    
}
