/*
 * Holds a prefix string and a byte array, both set by the protected constructor and returned as
 * given.
 */
package com.garrovo.decoder;

public class GMYData {
	private String	mPref;
	private byte[]	mData;
	
	protected GMYData(String startPref, byte[] data) {
		mPref = startPref;
		mData = data;
	}
	
	public String getPref() { return mPref; }
	public byte[] getData() { return mData; }
};
