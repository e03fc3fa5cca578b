/*
 * Carries one audio entry's data as a serializable bean; category, title, subtitle, date and image
 * have getters, while id, link and linkDuration can only be set.
 */
package br.com.priteza.android.bean;

import java.io.Serializable;

/**
 * Podcast ou programa de rádio.
 */
public class Podcast implements Serializable {

	/**
	 * Fixed id for serialization; changing it stops earlier serialized copies from loading.
	 */
	private static final long serialVersionUID = -3521289658049934810L;

	private int id;
	private String category;
	private String title;
	private String subtitle;
	/**
	 * A String, so no date parsing or formatting happens here.
	 */
	private String date;
	/**
	 * A String, unlike Banner, which also keeps a Bitmap.
	 */
	private String image;
	private String link;
	/**
	 * An int with no unit stated here; nothing in this class converts it.
	 */
	private int linkDuration;

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @param category
	 *            the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the subtitle
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * @param subtitle
	 *            the subtitle to set
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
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
	 * @return the image
	 */
	public String getImage() {
		return image;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * @param link
	 *            the link to set
	 */
	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * @param linkDuration
	 *            the linkDuration to set
	 */
	public void setLinkDuration(int linkDuration) {
		this.linkDuration = linkDuration;
	}

}
