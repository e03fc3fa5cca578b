/*
 * One class serves two levels. A tide table fills id, name, GMT, ref, sunrise and sunset and lists
 * its extremes in tides, and each extreme is a Tide of its own that uses date and level. Every
 * instance starts with an empty tides list, the extremes included.
 */
package br.com.priteza.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tábua de maré (nome, sol e a lista de extremos) ou um extremo (data e nível).
 */
public class Tide implements Serializable {

	private static final long serialVersionUID = -3696924657747961324L;

	private int id;
	private String name;
	/**
	 * Set as text through setGMT; there is no getter.
	 */
	private String GMT;
	private int ref;
	private String sunRise;
	private String sunSet;
	/**
	 * A long, kept together with level for each extreme; this class doesn't turn it into a
	 * calendar date.
	 */
	private long date;
	/**
	 * A float, so fractional levels are kept; no unit is stated here.
	 */
	private float level;
	/**
	 * Holds further Tide objects; getTides returns this list itself for callers to append to.
	 */
	private List<Tide> tides = new ArrayList<Tide>();

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param GMT
	 *            the GMT to set
	 */
	public void setGMT(String GMT) {
		this.GMT = GMT;
	}

	/**
	 * @param ref
	 *            the ref to set
	 */
	public void setRef(int ref) {
		this.ref = ref;
	}

	/**
	 * @return the sunRise
	 */
	public String getSunRise() {
		return sunRise;
	}

	/**
	 * @param sunRise
	 *            the sunRise to set
	 */
	public void setSunRise(String sunRise) {
		this.sunRise = sunRise;
	}

	/**
	 * @return the sunSet
	 */
	public String getSunSet() {
		return sunSet;
	}

	/**
	 * @param sunSet
	 *            the sunSet to set
	 */
	public void setSunSet(String sunSet) {
		this.sunSet = sunSet;
	}

	/**
	 * @return the date
	 */
	public long getDate() {
		return date;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * @return the level
	 */
	public float getLevel() {
		return level;
	}

	/**
	 * @param level
	 *            the level to set
	 */
	public void setLevel(float level) {
		this.level = level;
	}

	/**
	 * @return the tides
	 */
	public List<Tide> getTides() {
		return tides;
	}

}
