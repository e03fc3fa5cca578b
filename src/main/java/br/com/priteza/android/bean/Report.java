package br.com.priteza.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable report bean. Serializing it also writes spot, podcast, images and reports, so Spot,
 * Podcast and UserReport must be Serializable or writing fails with NotSerializableException.
 */
public class Report implements Serializable {

	/**
	 * Keep fixed. Changing it makes earlier serialized reports unreadable.
	 */
	private static final long serialVersionUID = 6066084234891524791L;

	private int id;
	private Spot spot;
	/**
	 * Dates here are plain strings. Nothing in this class parses them or checks their format.
	 */
	private String date;
	private String dateValue;
	/**
	 * Starts as an empty list, so callers can add through getImages() without a null check until
	 * setImages replaces it.
	 */
	private List<String> images = new ArrayList<String>();
	private String liveSnapshot;
	private String liveValue;
	/**
	 * waveSize is a String and waveSizeValue is a separate int. Neither setter updates the other.
	 */
	private String waveSize;
	private int waveSizeValue;
	private String windDirection;
	private String waveFormation;
	private String waveFormationValue;
	private String waveDirection;
	private String waveDirectionValue;
	private String windIntensity;
	private String windIntensityValue;
	private String temperatureValue;
	private String temperature;
	private String weatherValue;
	/**
	 * An int, so an unset value reads 0, the same as an explicit 0.
	 */
	private int weatherIUV;
	private String weather;
	private String commentBy;
	private String comment;
	private String sunrise;
	private String sunset;
	private String previusMoon;
	private String previusMoonValue;
	private String previusMoonDate;
	private String nextMoon;
	private String nextMoonValue;
	private String nextMoonDate;
	/**
	 * Defaults to false until set.
	 */
	private boolean podcastExpired;
	private String tide;
	private Podcast podcast;
	private String forecastChart;
	private String forecastMap;
	private String forecastAnalisysBy;
	/**
	 * forecastAnalisysDate and forecastAnalisysDateAsString are independent strings. Setting one
	 * never updates the other.
	 */
	private String forecastAnalisysDate;
	private String forecastAnalisysDateAsString;
	private String forecastAnalisys;
	/**
	 * Starts empty, like images. The setter can replace it with another list or with null.
	 */
	private List<UserReport> reports = new ArrayList<UserReport>();

	/**
	 * Spot and podcast start non-null, so getSpot() and getPodcast() can be chained on a fresh
	 * report. Their setters accept null, which removes that guarantee.
	 */
	public Report() {
		spot = new Spot();
		podcast = new Podcast();
	}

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
	 * @return the spot
	 */
	public Spot getSpot() {
		return spot;
	}

	/**
	 * @param spot
	 *            the spot to set
	 */
	public void setSpot(Spot spot) {
		// Accepts null. Afterwards getSpot() returns null.
		this.spot = spot;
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
	 * @return the dateValue
	 */
	public String getDateValue() {
		return dateValue;
	}

	/**
	 * @param dateValue
	 *            the dateValue to set
	 */
	public void setDateValue(String dateValue) {
		this.dateValue = dateValue;
	}

	/**
	 * @return the images
	 */
	public List<String> getImages() {
		// Returns the live list, not a copy. Adding or removing through it changes this report.
		return images;
	}

	/**
	 * @param images
	 *            the images to set
	 */
	public void setImages(List<String> images) {
		// Stores the caller's list reference, null included. Later changes the caller makes to
		// that list show up here.
		this.images = images;
	}

	/**
	 * @return the liveSnapshot
	 */
	public String getLiveSnapshot() {
		return liveSnapshot;
	}

	/**
	 * @param liveSnapshot
	 *            the liveSnapshot to set
	 */
	public void setLiveSnapshot(String liveSnapshot) {
		this.liveSnapshot = liveSnapshot;
	}

	/**
	 * @return the liveValue
	 */
	public String getLiveValue() {
		return liveValue;
	}

	/**
	 * @param liveValue
	 *            the liveValue to set
	 */
	public void setLiveValue(String liveValue) {
		this.liveValue = liveValue;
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
	 * @return the waveSizeValue
	 */
	public int getWaveSizeValue() {
		return waveSizeValue;
	}

	/**
	 * @param waveSizeValue
	 *            the waveSizeValue to set
	 */
	public void setWaveSizeValue(int waveSizeValue) {
		this.waveSizeValue = waveSizeValue;
	}

	/**
	 * @return the windDirection
	 */
	public String getWindDirection() {
		return windDirection;
	}

	/**
	 * @param windDirection
	 *            the windDirection to set
	 */
	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	/**
	 * @return the waveFormation
	 */
	public String getWaveFormation() {
		return waveFormation;
	}

	/**
	 * @param waveFormation
	 *            the waveFormation to set
	 */
	public void setWaveFormation(String waveFormation) {
		this.waveFormation = waveFormation;
	}

	/**
	 * @return the waveFormationValue
	 */
	public String getWaveFormationValue() {
		return waveFormationValue;
	}

	/**
	 * @param waveFormationValue
	 *            the waveFormationValue to set
	 */
	public void setWaveFormationValue(String waveFormationValue) {
		this.waveFormationValue = waveFormationValue;
	}

	/**
	 * @return the waveDirection
	 */
	public String getWaveDirection() {
		return waveDirection;
	}

	/**
	 * @param waveDirection
	 *            the waveDirection to set
	 */
	public void setWaveDirection(String waveDirection) {
		this.waveDirection = waveDirection;
	}

	/**
	 * @return the waveDirectionValue
	 */
	public String getWaveDirectionValue() {
		return waveDirectionValue;
	}

	/**
	 * @param waveDirectionValue
	 *            the waveDirectionValue to set
	 */
	public void setWaveDirectionValue(String waveDirectionValue) {
		this.waveDirectionValue = waveDirectionValue;
	}

	/**
	 * @return the windIntensity
	 */
	public String getWindIntensity() {
		return windIntensity;
	}

	/**
	 * @param windIntensity
	 *            the windIntensity to set
	 */
	public void setWindIntensity(String windIntensity) {
		this.windIntensity = windIntensity;
	}

	/**
	 * @return the windIntensityValue
	 */
	public String getWindIntensityValue() {
		return windIntensityValue;
	}

	/**
	 * @param windIntensityValue
	 *            the windIntensityValue to set
	 */
	public void setWindIntensityValue(String windIntensityValue) {
		this.windIntensityValue = windIntensityValue;
	}

	/**
	 * @return the temperatureValue
	 */
	public String getTemperatureValue() {
		return temperatureValue;
	}

	/**
	 * @param temperatureValue
	 *            the temperatureValue to set
	 */
	public void setTemperatureValue(String temperatureValue) {
		this.temperatureValue = temperatureValue;
	}

	/**
	 * @return the temperature
	 */
	public String getTemperature() {
		return temperature;
	}

	/**
	 * @param temperature
	 *            the temperature to set
	 */
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	/**
	 * @return the weatherValue
	 */
	public String getWeatherValue() {
		return weatherValue;
	}

	/**
	 * @param weatherValue
	 *            the weatherValue to set
	 */
	public void setWeatherValue(String weatherValue) {
		this.weatherValue = weatherValue;
	}

	/**
	 * @return the weatherIUV
	 */
	public int getWeatherIUV() {
		return weatherIUV;
	}

	/**
	 * @param weatherIUV
	 *            the weatherIUV to set
	 */
	public void setWeatherIUV(int weatherIUV) {
		this.weatherIUV = weatherIUV;
	}

	/**
	 * @return the weather
	 */
	public String getWeather() {
		return weather;
	}

	/**
	 * @param weather
	 *            the weather to set
	 */
	public void setWeather(String weather) {
		this.weather = weather;
	}

	/**
	 * @return the commentBy
	 */
	public String getCommentBy() {
		return commentBy;
	}

	/**
	 * @param commentBy
	 *            the commentBy to set
	 */
	public void setCommentBy(String commentBy) {
		this.commentBy = commentBy;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment
	 *            the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the sunrise
	 */
	public String getSunrise() {
		return sunrise;
	}

	/**
	 * @param sunrise
	 *            the sunrise to set
	 */
	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}

	/**
	 * @return the sunset
	 */
	public String getSunset() {
		return sunset;
	}

	/**
	 * @param sunset
	 *            the sunset to set
	 */
	public void setSunset(String sunset) {
		this.sunset = sunset;
	}

	/**
	 * @return the previusMoon
	 */
	public String getPreviusMoon() {
		return previusMoon;
	}

	/**
	 * @param previusMoon
	 *            the previusMoon to set
	 */
	public void setPreviusMoon(String previusMoon) {
		this.previusMoon = previusMoon;
	}

	/**
	 * @return the previusMoonValue
	 */
	public String getPreviusMoonValue() {
		return previusMoonValue;
	}

	/**
	 * @param previusMoonValue
	 *            the previusMoonValue to set
	 */
	public void setPreviusMoonValue(String previusMoonValue) {
		this.previusMoonValue = previusMoonValue;
	}

	/**
	 * @return the previusMoonDate
	 */
	public String getPreviusMoonDate() {
		return previusMoonDate;
	}

	/**
	 * @param previusMoonDate
	 *            the previusMoonDate to set
	 */
	public void setPreviusMoonDate(String previusMoonDate) {
		this.previusMoonDate = previusMoonDate;
	}

	/**
	 * @return the nextMoon
	 */
	public String getNextMoon() {
		return nextMoon;
	}

	/**
	 * @param nextMoon
	 *            the nextMoon to set
	 */
	public void setNextMoon(String nextMoon) {
		this.nextMoon = nextMoon;
	}

	/**
	 * @return the nextMoonValue
	 */
	public String getNextMoonValue() {
		return nextMoonValue;
	}

	/**
	 * @param nextMoonValue
	 *            the nextMoonValue to set
	 */
	public void setNextMoonValue(String nextMoonValue) {
		this.nextMoonValue = nextMoonValue;
	}

	/**
	 * @return the nextMoonDate
	 */
	public String getNextMoonDate() {
		return nextMoonDate;
	}

	/**
	 * @param nextMoonDate
	 *            the nextMoonDate to set
	 */
	public void setNextMoonDate(String nextMoonDate) {
		this.nextMoonDate = nextMoonDate;
	}

	/**
	 * @return the podcastExpired
	 */
	public boolean isPodcastExpired() {
		return podcastExpired;
	}

	/**
	 * @param podcastExpired
	 *            the podcastExpired to set
	 */
	public void setPodcastExpired(boolean podcastExpired) {
		this.podcastExpired = podcastExpired;
	}

	/**
	 * @return the tide
	 */
	public String getTide() {
		return tide;
	}

	/**
	 * @param tide
	 *            the tide to set
	 */
	public void setTide(String tide) {
		this.tide = tide;
	}

	/**
	 * @return the podcast
	 */
	public Podcast getPodcast() {
		return podcast;
	}

	/**
	 * @param podcast
	 *            the podcast to set
	 */
	public void setPodcast(Podcast podcast) {
		this.podcast = podcast;
	}

	/**
	 * @return the forecastChart
	 */
	public String getForecastChart() {
		return forecastChart;
	}

	/**
	 * @param forecastChart
	 *            the forecastChart to set
	 */
	public void setForecastChart(String forecastChart) {
		this.forecastChart = forecastChart;
	}

	/**
	 * @return the forecastMap
	 */
	public String getForecastMap() {
		return forecastMap;
	}

	/**
	 * @param forecastMap
	 *            the forecastMap to set
	 */
	public void setForecastMap(String forecastMap) {
		this.forecastMap = forecastMap;
	}

	/**
	 * @return the forecastAnalisysBy
	 */
	public String getForecastAnalisysBy() {
		return forecastAnalisysBy;
	}

	/**
	 * @param forecastAnalisysBy
	 *            the forecastAnalisysBy to set
	 */
	public void setForecastAnalisysBy(String forecastAnalisysBy) {
		this.forecastAnalisysBy = forecastAnalisysBy;
	}

	/**
	 * @return the forecastAnalisysDate
	 */
	public String getForecastAnalisysDate() {
		return forecastAnalisysDate;
	}

	/**
	 * @param forecastAnalisysDate
	 *            the forecastAnalisysDate to set
	 */
	public void setForecastAnalisysDate(String forecastAnalisysDate) {
		this.forecastAnalisysDate = forecastAnalisysDate;
	}

	/**
	 * @return the forecastAnalisysDateAsString
	 */
	public String getForecastAnalisysDateAsString() {
		return forecastAnalisysDateAsString;
	}

	/**
	 * @param forecastAnalisysDateAsString
	 *            the forecastAnalisysDateAsString to set
	 */
	public void setForecastAnalisysDateAsString(String forecastAnalisysDateAsString) {
		this.forecastAnalisysDateAsString = forecastAnalisysDateAsString;
	}

	/**
	 * @return the forecastAnalisys
	 */
	public String getForecastAnalisys() {
		return forecastAnalisys;
	}

	/**
	 * @param forecastAnalisys
	 *            the forecastAnalisys to set
	 */
	public void setForecastAnalisys(String forecastAnalisys) {
		this.forecastAnalisys = forecastAnalisys;
	}

	/**
	 * @return the reports
	 */
	public List<UserReport> getReports() {
		// Returns the live list. Changes made through it alter this report.
		return reports;
	}

	/**
	 * @param reports
	 *            the reports to set
	 */
	public void setReports(List<UserReport> reports) {
		// Keeps the caller's list reference, null included.
		this.reports = reports;
	}

}
