/*
 * Carries one banner from the ad server: the zone, campaign and banner ids, the image file, the
 * click and log URLs, and an optional Bitmap. InterventionActivity reads file, logUrl and
 * clickUrl.
 */
package br.com.priteza.android.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Um banner do servidor de anúncios.
 */
public class Banner implements Serializable {

	private static final long serialVersionUID = -2875293200062377941L;

	private String id;
	private int zoneId;
	private int campaignId;
	private int bannerId;
	/**
	 * InterventionActivity uses it both as the WebView's base URL and as the img source.
	 */
	private String file;
	private String url;
	/**
	 * Passed to the data manager when InterventionActivity's background task picks this banner.
	 */
	private String logUrl;
	/**
	 * Serves both as the href wrapped around the image and as the url extra sent to
	 * AdsDeliveryActivity on a tap.
	 */
	private String clickUrl;
	/**
	 * Marked transient because Bitmap isn't Serializable, so a deserialized Banner comes back with
	 * image null.
	 */
	private transient Bitmap image;

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param zoneId
	 *            the zoneId to set
	 */
	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}

	/**
	 * @param campaignId
	 *            the campaignId to set
	 */
	public void setCampaignId(int campaignId) {
		this.campaignId = campaignId;
	}

	/**
	 * @param bannerId
	 *            the bannerId to set
	 */
	public void setBannerId(int bannerId) {
		this.bannerId = bannerId;
	}

	/**
	 * @return the file
	 */
	public String getFile() {
		return file;
	}

	/**
	 * @param file
	 *            the file to set
	 */
	public void setFile(String file) {
		this.file = file;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the logUrl
	 */
	public String getLogUrl() {
		return logUrl;
	}

	/**
	 * @param logUrl
	 *            the logUrl to set
	 */
	public void setLogUrl(String logUrl) {
		this.logUrl = logUrl;
	}

	/**
	 * @return the clickUrl
	 */
	public String getClickUrl() {
		return clickUrl;
	}

	/**
	 * @param clickUrl
	 *            the clickUrl to set
	 */
	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImage(Bitmap image) {
		this.image = image;
	}

}
