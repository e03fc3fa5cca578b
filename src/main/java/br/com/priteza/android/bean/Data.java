package br.com.priteza.android.bean;

import java.io.Serializable;

/**
 * Serializable value holder. Every field is a primitive, so an unset field reads as zero, never
 * null.
 */
public class Data implements Serializable {

	/**
	 * Keep this fixed. Changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -6117922926605564193L;

	/**
	 * Stored as a raw long. Nothing here converts it or checks its unit.
	 */
	private long time;
	private int wvh;
	private float wvp;
	private float wvd;
	private float wns;
	private float wnd;

	/**
	 * @return the time
	 */
	public long getTime() {
		return time;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * @return the wvh
	 */
	public int getWvh() {
		return wvh;
	}

	/**
	 * @param wvh
	 *            the wvh to set
	 */
	public void setWvh(int wvh) {
		this.wvh = wvh;
	}

	/**
	 * @return the wvp
	 */
	public float getWvp() {
		return wvp;
	}

	/**
	 * @param wvp
	 *            the wvp to set
	 */
	public void setWvp(float wvp) {
		this.wvp = wvp;
	}

	/**
	 * @return the wvd
	 */
	public float getWvd() {
		return wvd;
	}

	/**
	 * @param wvd
	 *            the wvd to set
	 */
	public void setWvd(float wvd) {
		this.wvd = wvd;
	}

	/**
	 * @return the wns
	 */
	public float getWns() {
		return wns;
	}

	/**
	 * @param wns
	 *            the wns to set
	 */
	public void setWns(float wns) {
		this.wns = wns;
	}

	/**
	 * @return the wnd
	 */
	public float getWnd() {
		return wnd;
	}

	/**
	 * @param wnd
	 *            the wnd to set
	 */
	public void setWnd(float wnd) {
		this.wnd = wnd;
	}

	
}
