/*
 * Holds a forecast series with its build number; the Data list starts empty and getData returns
 * that list for callers to fill in place.
 */
package br.com.priteza.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Série da previsão: um Data por horário.
 */
public class Forecast implements Serializable {

	private static final long serialVersionUID = -651203574895259915L;

	private long build;
	private List<Data> data = new ArrayList<Data>();

	/**
	 * @param build
	 *            the build to set
	 */
	public void setBuild(long build) {
		this.build = build;
	}

	/**
	 * @return the data
	 */
	public List<Data> getData() {
		return data;
	}

}
