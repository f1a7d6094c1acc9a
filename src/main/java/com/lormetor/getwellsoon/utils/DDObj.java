/*
 * Pairs a display string with an integer id, as for dropdown entries, while toString yields only
 * the string.
 */
package com.lormetor.getwellsoon.utils;

public class DDObj {
	private String dValue;
	private int dId;
	
	public DDObj(String pVal, int pId) {
		this.dValue = pVal;
		this.dId = pId;
	}

	public String getValue() {
		return dValue;
	}

	public void setdValue(String dValue) {
		this.dValue = dValue;
	}

	public int getId() {
		return dId;
	}

	public void setdId(int dId) {
		this.dId = dId;
	}

	public String toString() {
		return dValue;
	}

	@Override
	public boolean equals(Object o) {//custom comparison
		boolean retVal = false;
		if (this.dId == ((DDObj) o).getId() && this.dValue.equals(((DDObj) o).getValue())) {
			retVal = true;
		}
		return retVal;
	}


}
