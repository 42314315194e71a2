/*
 * Plain holder for a version byte, a data array and an optional file; the data-only constructor
 * sets version 1.
 */
package com.uc.base.data.core;

import java.io.File;

public class DataEntry {

	public byte mVer = 0;
	public byte[] mData = null;
	public File mFile = null;

	public DataEntry(byte ver, byte[] data, File file) {
		this.mVer = ver;
		this.mData = data;
		this.mFile = file;
	}

	public DataEntry(byte[] data) {
		this.mVer = 1;
		this.mData = data;
		this.mFile = null;
	}
}
