package br.com.priteza.android.bean;

import java.io.Serializable;

/**
 * Serializable spot bean. Equality is decided by id alone; see equals.
 */
public class Spot implements Serializable {

	private static final long serialVersionUID = -2511961270664335074L;

	private int id;
	private String name;
	/**
	 * Boxed Float, so lat and lon are null until set. Unboxing an unset value throws
	 * NullPointerException.
	 */
	private Float lat;
	private Float lon;
	private float waveSize;
	private String surfability;
	private int stateId;
	private boolean expiring = false;
	private boolean nearest = false;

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
	 * @return the lat
	 */
	public Float getLat() {
		return lat;
	}

	/**
	 * @param lat
	 *            the lat to set
	 */
	public void setLat(Float lat) {
		this.lat = lat;
	}

	/**
	 * @return the lon
	 */
	public Float getLon() {
		return lon;
	}

	/**
	 * @param lon
	 *            the lon to set
	 */
	public void setLon(Float lon) {
		this.lon = lon;
	}

	/**
	 * @return the waveSize
	 */
	public float getWaveSize() {
		return waveSize;
	}

	/**
	 * @param waveSize
	 *            the waveSize to set
	 */
	public void setWaveSize(float waveSize) {
		this.waveSize = waveSize;
	}

	/**
	 * @return the surfability
	 */
	public String getSurfability() {
		return surfability;
	}

	/**
	 * @param surfability
	 *            the surfability to set
	 */
	public void setSurfability(String surfability) {
		this.surfability = surfability;
	}

	/**
	 * @return the stateId
	 */
	public int getStateId() {
		return stateId;
	}

	/**
	 * @param stateId
	 *            the stateId to set
	 */
	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	/**
	 * @return the expiring
	 */
	public boolean isExpiring() {
		return expiring;
	}

	/**
	 * @param expiring
	 *            the expiring to set
	 */
	public void setExpiring(boolean expiring) {
		this.expiring = expiring;
	}

	/**
	 * @return the nearest
	 */
	public boolean isNearest() {
		return nearest;
	}

	/**
	 * @param nearest
	 *            the nearest to set
	 */
	public void setNearest(boolean nearest) {
		this.nearest = nearest;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Two Spots with the same id are equal whatever their other fields hold, including two
		// with the default id 0. A null or non-Spot argument makes the cast or call throw. The
		// catch then falls back to Object.equals, which gives false for those.
		try {
			if (this.id == ((Spot) obj).getId()) {
				return true;
			} else {
				// Object.equals is true only for the same instance, and that instance cannot have
				// a different id, so differing ids give false.
				return super.equals(obj);
			}
		} catch (Exception e) {
			return super.equals(obj);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Equal Spots share their id, so they share their hash code too.
		return id;
	}

}
