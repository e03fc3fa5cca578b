/*
 * Serializable record of a single user's surf check. It holds the id, date, spot, author id and
 * name, photo, comment, wave size and color, and wave and wind directions. Id, date, user, photo,
 * wave size and color can be read back; userId, comment and both directions can only be set.
 */
package br.com.priteza.android.bean;

import java.io.Serializable;

/**
 * Boletim de um internauta dentro do report de um pico.
 */
public class UserReport implements Serializable {

	private static final long serialVersionUID = -533446135244924212L;

	private int id;
	private String date;
	/**
	 * Created along with the object and without a setter, so it's filled through getSpot and is
	 * never null at the start.
	 */
	private Spot spot = new Spot();
	/**
	 * userId can be set but not read; the author readers get is the user String.
	 */
	private int userId;
	private String user;
	private String photo;
	private String comment;
	/**
	 * A String here, unlike HistoryReport's int waveSize, so the value is taken as text with no
	 * numeric check.
	 */
	private String waveSize;
	private String waveSizeColor;
	/**
	 * One char for each direction; until set, each holds the char default, code point 0.
	 */
	private char waveDirection;
	private char windDirection;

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
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * @return the spot
	 */
	public Spot getSpot() {
		return spot;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @return the photo
	 */
	public String getPhoto() {
		return photo;
	}

	/**
	 * @param photo
	 *            the photo to set
	 */
	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * @param comment
	 *            the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the waveSize
	 */
	public String getWaveSize() {
		return waveSize;
	}

	/**
	 * @param waveSize
	 *            the waveSize to set
	 */
	public void setWaveSize(String waveSize) {
		this.waveSize = waveSize;
	}

	/**
	 * @return the waveSizeColor
	 */
	public String getWaveSizeColor() {
		return waveSizeColor;
	}

	/**
	 * @param waveSizeColor
	 *            the waveSizeColor to set
	 */
	public void setWaveSizeColor(String waveSizeColor) {
		this.waveSizeColor = waveSizeColor;
	}

	/**
	 * @param waveDirection
	 *            the waveDirection to set
	 */
	public void setWaveDirection(char waveDirection) {
		this.waveDirection = waveDirection;
	}

	/**
	 * @param windDirection
	 *            the windDirection to set
	 */
	public void setWindDirection(char windDirection) {
		this.windDirection = windDirection;
	}

}
