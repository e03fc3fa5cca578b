/*
 * Groups a zone with its id, name, its State and its spots, all readable and settable.
 */
package br.com.priteza.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Zona de um estado com os seus picos.
 */
public class Zone implements Serializable {

	private static final long serialVersionUID = 3120064639642359190L;

	private int id;
	private String name;
	/**
	 * Null until setState is called.
	 */
	private State state;
	/**
	 * Null until setSpots is called, unlike the lists in Ads or Forecast that start empty;
	 * setSpots keeps the caller's list itself rather than a copy.
	 */
	private List<Spot> spots;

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
	 * @return the state
	 */
	public State getState() {
		return state;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(State state) {
		this.state = state;
	}

	/**
	 * @return the spots
	 */
	public List<Spot> getSpots() {
		return spots;
	}

	/**
	 * @param spots
	 *            the spots to set
	 */
	public void setSpots(List<Spot> spots) {
		this.spots = spots;
	}

}
