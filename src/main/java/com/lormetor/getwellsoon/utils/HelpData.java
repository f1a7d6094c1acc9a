/*
 * Holds one help entry made of two integer ids, two names and an optional list of strings, filled
 * through a constructor or the setters.
 */
package com.lormetor.getwellsoon.utils;

import java.util.List;

public class HelpData {
	int hid;
	int htid;
	String hName;
	String hTName;
	List<String> hTData;
	
	/**
	 * Leaves both ids at 0 and every reference null until the setters fill them.
	 */
	public HelpData() { }

	/**
	 * Leaves hTData null, so callers needing the list use the five-argument form or sethTData.
	 */
	public HelpData(int hid, int htid, String hName, String hTName) {
		super();
		this.hid = hid;
		this.htid = htid;
		this.hName = hName;
		this.hTName = hTName;
	}

	public HelpData(int hid, int htid, String hName, String hTName, List<String> hTData) {
		super();
		this.hid = hid;
		this.htid = htid;
		this.hName = hName;
		this.hTName = hTName;
		this.hTData = hTData;
	}

	public int getHid() {
		return hid;
	}
	public void setHid(int hid) {
		this.hid = hid;
	}
	public int getHtid() {
		return htid;
	}
	public void setHtid(int htid) {
		this.htid = htid;
	}
	public String gethName() {
		return hName;
	}
	public void sethName(String hName) {
		this.hName = hName;
	}
	public String gethTName() {
		return hTName;
	}
	public void sethTName(String hTName) {
		this.hTName = hTName;
	}
	public List<String> gethTData() {
		return hTData;
	}
	public void sethTData(List<String> hTData) {
		this.hTData = hTData;
	}
}
