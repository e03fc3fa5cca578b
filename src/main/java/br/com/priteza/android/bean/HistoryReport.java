/*
 * Holds one entry of the user's report history: id, date, spot, wave size with its color, and
 * photo, all with getters and setters except spot.
 */
package br.com.priteza.android.bean;

import java.io.Serializable;

/**
 * Um report do histórico do usuário.
 */
public class HistoryReport implements Serializable {

	private static final long serialVersionUID = 3102228744887297882L;

	private int id;
	private String date;
	/**
	 * Created along with the object and without a setter, so callers fill it through getSpot and
	 * it never starts out null.
	 */
	private Spot spot = new Spot();
	/**
	 * An int here, while UserReport keeps waveSize as a String.
	 */
	private int waveSize;
	/**
	 * Kept as a String; nothing here parses it into a color.
	 */
	private String waveSizeColor;
	private String photo;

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
	 * @return the waveSize
	 */
	public int getWaveSize() {
		return waveSize;
	}

	/**
	 * @param waveSize
	 *            the waveSize to set
	 */
	public void setWaveSize(int waveSize) {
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

}
