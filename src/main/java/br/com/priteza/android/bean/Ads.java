/*
 * Wraps the banners served for one ad zone; the list starts empty, and getBanners hands out that
 * same list for callers to read or fill in place.
 */
package br.com.priteza.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Banners servidos para uma zona de anúncios.
 */
public class Ads implements Serializable {

	private static final long serialVersionUID = -3720958657989204912L;

	private List<Banner> banners = new ArrayList<Banner>();

	/**
	 * @return the banners
	 */
	public List<Banner> getBanners() {
		return banners;
	}

}
