/*
 * Holds two lists of measurement data side by side for a graph, set together through the
 * constructor and replaceable through the setters.
 */
package com.lormetor.getwellsoon.utils;

import com.lormetor.getwellsoon.measurement.MeasurementData;

import java.util.List;

public class GraphValuesData {
	List<MeasurementData>	values1;
	/**
	 * The constructor always assigns this from its argument, so the null initializer has no
	 * lasting effect.
	 */
	List<MeasurementData> values2 = null;

	public GraphValuesData(List<MeasurementData> values1, List<MeasurementData> values2) {
		super();
		this.values1 = values1;
		this.values2 = values2;
	}

	public List<MeasurementData> getValues1() {
		return values1;
	}

	public void setValues1(List<MeasurementData> values1) {
		this.values1 = values1;
	}

	public List<MeasurementData> getValues2() {
		return values2;
	}

	public void setValues2(List<MeasurementData> values2) {
		this.values2 = values2;
	}

}
