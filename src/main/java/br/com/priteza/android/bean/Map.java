package br.com.priteza.android.bean;

import java.io.Serializable;

/**
 * Serializable map descriptor. Only setPrefix changes its input before storing it.
 */
public class Map implements Serializable {

	/**
	 * Keep fixed so instances serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = 4365504431238965146L;

	private String server;
	private String prefix;
	private String wave;
	private String wind;
	private String period;
	private int timeZone;
	private String start;
    
	/**
	 * @return the timeZone
	 */
	public int getTimeZone() {
		return timeZone;
	}

	/**
	 * @param timeZone
	 *            the timeZone to set
	 */
	public void setTimeZone(int timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * @return the server
	 */
	public String getServer() {
		return server;
	}

	/**
	 * @param server
	 *            the server to set
	 */
	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * @return the prefix
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * @param prefix
	 *            the prefix to set
	 */
	public void setPrefix(String prefix) {
		// Removes every "-ip" occurrence, not only a trailing one: "abc-ip" becomes "abc" and
		// "x-ipy" becomes "xy". A null prefix throws NullPointerException here.
		this.prefix = prefix.replace("-ip", "");
	}

	/**
	 * @return the wave
	 */
	public String getWave() {
		return wave;
	}

	/**
	 * @param wave
	 *            the wave to set
	 */
	public void setWave(String wave) {
		this.wave = wave;
	}

	/**
	 * @return the wind
	 */
	public String getWind() {
		return wind;
	}

	/**
	 * @param wind
	 *            the wind to set
	 */
	public void setWind(String wind) {
		this.wind = wind;
	}

	/**
	 * @return the period
	 */
	public String getPeriod() {
		return period;
	}

	/**
	 * @param period
	 *            the period to set
	 */
	public void setPeriod(String period) {
		this.period = period;
	}

	/**
	 * @return the start
	 */
	public String getStart() {
		return start;
	}

	/**
	 * @param start
	 *            the start to set
	 */
	public void setStart(String start) {
		this.start = start;
	}

}
