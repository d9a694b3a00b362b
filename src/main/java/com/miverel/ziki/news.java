/*
 * Keeps a reference to the main activity and does nothing else.
 */
package com.miverel.ziki;

public class news {
	ZikiActivity cntx;
	public news(ZikiActivity c){
		cntx = c;
	}
}
