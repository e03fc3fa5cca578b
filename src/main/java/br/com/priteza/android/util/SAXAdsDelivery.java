/*
 * Builds an Ads list of banners from an XML stream with a SAX handler. startElement() opens a new
 * Banner at each banner tag and reads its id, zoneId, campaignid and bannerid attributes.
 * endElement() fills file, url, logUrl and clickUrl from the buffered text, and the banner is
 * added to the list only when clickUrl closes. parseAdsDelivery() returns the handler's Ads,
 * returns null on I/O or other failures, rethrows a SAXException as a RuntimeException, and closes
 * the stream in each case.
 */
package br.com.priteza.android.util;

import android.util.Log;
import android.util.Xml;

import br.com.priteza.android.bean.Ads;
import br.com.priteza.android.bean.Banner;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXAdsDelivery extends DefaultHandler {
	private Ads ads = new Ads();
	/**
	 * The banner currently being filled. It is null until the first banner tag opens and is
	 * replaced at each later one.
	 */
	private Banner banner;

	public static Ads parseAdsDelivery(InputStream in){
		Ads ads = null;
		SAXAdsDelivery adsDelivery = new SAXAdsDelivery();
		try {
			Xml.parse(in, Xml.Encoding.UTF_8, adsDelivery);
			ads = adsDelivery.getAds();
		} catch (IOException e) {
			ads = null;
		} catch (SAXException saxException) {
			throw new RuntimeException("SAXAdsDelivery - xml parse error: " + saxException.getMessage());
		} catch (Exception e) {
			ads = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					Log.e("SAXAdsDelivery.parseAdsDelivery()",
							"Erro ao fechar InputStream: " + e.getMessage(), e);
				}
			}
		}
		return ads;
	}
	
	public Ads getAds() {
		return ads;
	}
	private StringBuilder sb;
	@Override	
	public void startDocument() throws SAXException {
		sb = new StringBuilder();
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		sb.append(ch, start, length);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if("banner".equals(localName)){
			banner = new Banner();
			// A numeric attribute that fails to parse is logged and left unset, and the banner is
			// still kept.
			for(int i=0; i<attributes.getLength(); i++){
				if("id".equals(attributes.getLocalName(i))){
					banner.setId(attributes.getValue(i));
				} else if ("zoneId".equals(attributes.getLocalName(i))) {
					try {
						banner.setZoneId(Integer.parseInt(attributes.getValue(i)));
					} catch (Exception e) {
						Log.w("SAXAdsDelivery.startElement()","Não foi possível ler a propriedade 'zoneId' da tag 'banner'.");
					}
				} else if ("campaignid".equals(attributes.getLocalName(i))) {
					try {
						banner.setCampaignId(Integer.parseInt(attributes.getValue(i)));
					} catch (Exception e) {
						Log.w("SAXAdsDelivery.startElement()","Não foi possível ler a propriedade 'campaignid' da tag 'banner'.");
					}
				} else if("bannerid".equals(attributes.getLocalName(i))) {
					try {
						banner.setBannerId(Integer.parseInt(attributes.getValue(i)));
					} catch (Exception e) {
						Log.w("SAXAdsDelivery.startElement()","Não foi possível ler a propriedade 'bannerid' da tag 'banner'.");
					}
				}
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
    	if("file".equals(localName)){
			banner.setFile(sb.toString().trim());
    		sb.setLength(0);
    	}else if("url".equals(localName)){
    		banner.setUrl(sb.toString().trim());
    		sb.setLength(0);
        }else if("logUrl".equals(localName)){
        	banner.setLogUrl(sb.toString().trim());
    		sb.setLength(0);
        }else if("clickUrl".equals(localName)){
        	banner.setClickUrl(sb.toString().trim());
    		sb.setLength(0);
    		// Because the banner is added when clickUrl closes, clickUrl must be the banner's last
    		// child element. A banner without it is never listed, and a text element closing after
    		// it writes into the banner already in the list.
    		ads.getBanners().add(banner);
        }else {
        	// Other end tags, including banner itself, only clear the buffer so the next child
        	// starts empty.
        	sb.setLength(0);
        }
	}
}
