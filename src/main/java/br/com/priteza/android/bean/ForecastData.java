package br.com.priteza.android.bean;

import java.io.Serializable;

/**
 * Serializable holder for info, buoy and two map descriptors plus a nested Forecast. Serializing
 * it also writes the Forecast, so that class must stay Serializable or writing throws
 * NotSerializableException.
 */
public class ForecastData implements Serializable {

	/**
	 * Keep fixed. Changing it makes earlier serialized copies fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -5660498694900313554L;

	/**
	 * String fields start as null and numeric fields as zero until their setters run. No setter in
	 * this class checks ranges or formats.
	 */
	private String infoName;
	private String infoCode;
	private double infoLon;
	private double infoLat;
	private int infoFuso;
	private float infoSunRise;
	private float infoSunSet;
	private String buoyName;
	private double buoyLon;
	private double buoyLat;
	/**
	 * The map12 and map24 groups each have the same six fields. Keep them parallel when adding or
	 * removing one.
	 */
	private String map12Code;
	private double map12Lon;
	private double map12Lat;
	private double map12Scale;
	private int map12Width;
	private int map12Height;
	private String map24Code;
	private double map24Lon;
	private double map24Lat;
	private double map24Scale;
	private int map24Width;
	private int map24Height;
	private Forecast forecast;

	/**
	 * Creating the Forecast here means getForecast returns non-null on a fresh instance without
	 * any setup call.
	 */
	public ForecastData() {
		forecast = new Forecast();
	}

	/**
	 * @return the infoName
	 */
	public String getInfoName() {
		return infoName;
	}

	/**
	 * @param infoName
	 *            the infoName to set
	 */
	public void setInfoName(String infoName) {
		this.infoName = infoName;
	}

	/**
	 * @return the infoCode
	 */
	public String getInfoCode() {
		return infoCode;
	}

	/**
	 * @param infoCode
	 *            the infoCode to set
	 */
	public void setInfoCode(String infoCode) {
		this.infoCode = infoCode;
	}

	/**
	 * @return the infoLon
	 */
	public double getInfoLon() {
		return infoLon;
	}

	/**
	 * @param infoLon
	 *            the infoLon to set
	 */
	public void setInfoLon(double infoLon) {
		this.infoLon = infoLon;
	}

	/**
	 * @return the infoLat
	 */
	public double getInfoLat() {
		return infoLat;
	}

	/**
	 * @param infoLat
	 *            the infoLat to set
	 */
	public void setInfoLat(double infoLat) {
		this.infoLat = infoLat;
	}

	/**
	 * @return the infoFuso
	 */
	public int getInfoFuso() {
		return infoFuso;
	}

	/**
	 * @param infoFuso
	 *            the infoFuso to set
	 */
	public void setInfoFuso(int infoFuso) {
		this.infoFuso = infoFuso;
	}

	/**
	 * @return the infoSunRise
	 */
	public float getInfoSunRise() {
		return infoSunRise;
	}

	/**
	 * @param infoSunRise
	 *            the infoSunRise to set
	 */
	public void setInfoSunRise(float infoSunRise) {
		this.infoSunRise = infoSunRise;
	}

	/**
	 * @return the infoSunSet
	 */
	public float getInfoSunSet() {
		return infoSunSet;
	}

	/**
	 * @param infoSunSet
	 *            the infoSunSet to set
	 */
	public void setInfoSunSet(float infoSunSet) {
		this.infoSunSet = infoSunSet;
	}

	/**
	 * @return the buoyName
	 */
	public String getBuoyName() {
		return buoyName;
	}

	/**
	 * @param buoyName
	 *            the buoyName to set
	 */
	public void setBuoyName(String buoyName) {
		this.buoyName = buoyName;
	}

	/**
	 * @return the buoyLon
	 */
	public double getBuoyLon() {
		return buoyLon;
	}

	/**
	 * @param buoyLon
	 *            the buoyLon to set
	 */
	public void setBuoyLon(double buoyLon) {
		this.buoyLon = buoyLon;
	}

	/**
	 * @return the buoyLat
	 */
	public double getBuoyLat() {
		return buoyLat;
	}

	/**
	 * @param buoyLat
	 *            the buoyLat to set
	 */
	public void setBuoyLat(double buoyLat) {
		this.buoyLat = buoyLat;
	}

	/**
	 * @return the map12Code
	 */
	public String getMap12Code() {
		return map12Code;
	}

	/**
	 * @param map12Code
	 *            the map12Code to set
	 */
	public void setMap12Code(String map12Code) {
		this.map12Code = map12Code;
	}

	/**
	 * @return the map12Lon
	 */
	public double getMap12Lon() {
		return map12Lon;
	}

	/**
	 * @param map12Lon
	 *            the map12Lon to set
	 */
	public void setMap12Lon(double map12Lon) {
		this.map12Lon = map12Lon;
	}

	/**
	 * @return the map12Lat
	 */
	public double getMap12Lat() {
		return map12Lat;
	}

	/**
	 * @param map12Lat
	 *            the map12Lat to set
	 */
	public void setMap12Lat(double map12Lat) {
		this.map12Lat = map12Lat;
	}

	/**
	 * @return the map12Scale
	 */
	public double getMap12Scale() {
		return map12Scale;
	}

	/**
	 * @param map12Scale
	 *            the map12Scale to set
	 */
	public void setMap12Scale(double map12Scale) {
		this.map12Scale = map12Scale;
	}

	/**
	 * @return the map12Width
	 */
	public int getMap12Width() {
		return map12Width;
	}

	/**
	 * @param map12Width
	 *            the map12Width to set
	 */
	public void setMap12Width(int map12Width) {
		this.map12Width = map12Width;
	}

	/**
	 * @return the map12Height
	 */
	public int getMap12Height() {
		return map12Height;
	}

	/**
	 * @param map12Height
	 *            the map12Height to set
	 */
	public void setMap12Height(int map12Height) {
		this.map12Height = map12Height;
	}

	/**
	 * @return the map24Code
	 */
	public String getMap24Code() {
		return map24Code;
	}

	/**
	 * @param map24Code
	 *            the map24Code to set
	 */
	public void setMap24Code(String map24Code) {
		this.map24Code = map24Code;
	}

	/**
	 * @return the map24Lon
	 */
	public double getMap24Lon() {
		return map24Lon;
	}

	/**
	 * @param map24Lon
	 *            the map24Lon to set
	 */
	public void setMap24Lon(double map24Lon) {
		this.map24Lon = map24Lon;
	}

	/**
	 * @return the map24Lat
	 */
	public double getMap24Lat() {
		return map24Lat;
	}

	/**
	 * @param map24Lat
	 *            the map24Lat to set
	 */
	public void setMap24Lat(double map24Lat) {
		this.map24Lat = map24Lat;
	}

	/**
	 * @return the map24Scale
	 */
	public double getMap24Scale() {
		return map24Scale;
	}

	/**
	 * @param map24Scale
	 *            the map24Scale to set
	 */
	public void setMap24Scale(double map24Scale) {
		this.map24Scale = map24Scale;
	}

	/**
	 * @return the map24Width
	 */
	public int getMap24Width() {
		return map24Width;
	}

	/**
	 * @param map24Width
	 *            the map24Width to set
	 */
	public void setMap24Width(int map24Width) {
		this.map24Width = map24Width;
	}

	/**
	 * @return the map24Height
	 */
	public int getMap24Height() {
		return map24Height;
	}

	/**
	 * @param map24Height
	 *            the map24Height to set
	 */
	public void setMap24Height(int map24Height) {
		this.map24Height = map24Height;
	}

	/**
	 * @return the forecast
	 */
	public Forecast getForecast() {
		// Returns the held instance itself, so a caller that modifies it changes this object too.
		return forecast;
	}

	/**
	 * @param forecast
	 *            the forecast to set
	 */
	public void setForecast(Forecast forecast) {
		// Accepts null. After setForecast(null), the non-null guarantee from the constructor no
		// longer holds.
		this.forecast = forecast;
	}

}
