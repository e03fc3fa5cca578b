/*
 * Builds a list of Podcast objects from a UTF-8 XML feed in which a podcasts root carries paging
 * data and a category, and each podcast holds title, date, image and link children. startElement
 * reads attributes: the root's paging values go to DataAccessManager, and its category is kept in
 * subTitle for every podcast. Text accumulates through characters into a shared buffer that
 * endElement drains into the current podcast, and the close of link completes and stores the
 * entry.
 */
package br.com.priteza.android.util;

import android.util.Log;
import android.util.Xml;

import br.com.priteza.android.bean.Podcast;
import br.com.priteza.android.bean.XmlData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXPodcastWithIdParser extends DefaultHandler {

	private List<Podcast> podcasts = new ArrayList<Podcast>();
	private Podcast podcast;
	private StringBuilder sb;
	private String subTitle;

	public List<Podcast> getPodcasts() {
		return podcasts;
	}

	/**
	 * Returns null on an IOException or any other non-SAX failure, and rethrows a SAXException as
	 * a RuntimeException. The stream is closed in all cases.
	 */
	public static List<Podcast> parsePodcasts(InputStream xml) {

		SAXPodcastWithIdParser parser = new SAXPodcastWithIdParser();
		List<Podcast> podcasts = null;

		try {

			Xml.parse(xml, Xml.Encoding.UTF_8, parser);
			podcasts = parser.getPodcasts();

		} catch (IOException e) {

		} catch (SAXException e) {

			throw new RuntimeException("SAXPodcastWithIdParser - xml parse error: " + e.getMessage());

		} catch (Exception e) {

		} finally {

			if ( xml!= null ) {
				try {
					xml.close(); 
				} catch (Exception e) {
					Log.e("SAXPodcastWithIdParser.parsePodcasts()", "Erro ao fechar InputStream: " + e.getMessage(), e);
				}
			}

		}

		return podcasts;

	}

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
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {

		if ("podcasts".equals(localName)) {

			// A fresh XmlData is published even when no paging attribute is present. A value such
			// as pages="3" sets 3, while a non-numeric one is logged and skipped.
			XmlData xmlData = new XmlData();
			for ( int i=0; i<attributes.getLength(); i++ ) {
				if ( "category".equals(attributes.getLocalName(i)) ) {
					subTitle = attributes.getValue(i);
				} else if ( "currentPage".equals(attributes.getLocalName(i)) ) {
					try {
						xmlData.setCurrentPage(Integer.parseInt(attributes.getValue(i)));
					} catch ( NumberFormatException e ) {
						Log.w("SAXPodcastWithIdParser.startElement()", "Não foi possível ler a propriedade 'currentPage' da tag 'podcasts'.");
					}
				} else if ( "pages".equals(attributes.getLocalName(i)) ) {
					try {
						xmlData.setPages(Integer.parseInt(attributes.getValue(i)));
					} catch ( NumberFormatException e ) {
						Log.w("SAXPodcastWithIdParser.startElement()", "Não foi possível ler a propriedade 'pages' da tag 'podcasts'.");
					}
				} else if ( "pageSize".equals(attributes.getLocalName(i)) ) {
					try {
						xmlData.setPageSize(Integer.parseInt(attributes.getValue(i)));
					} catch ( NumberFormatException e ) {
						Log.w("SAXPodcastWithIdParser.startElement()", "Não foi possível ler a propriedade 'pageSize' da tag 'podcasts'.");
					}
				}
			}

			DataAccessManager.setXmlData(xmlData);

		} else if ( "podcast".equals(localName) ) {

			// The title, date, image and link handlers write to this object, so those elements
			// must appear inside a podcast.
			podcast = new Podcast();

		} else if ( "link".equals(localName) ) {

			for ( int i=0; i<attributes.getLength(); i++ ) {

				// The duration is parsed as a whole number, so duration="180" gives 180; a parse
				// failure is only logged.
				if ( "duration".equals(attributes.getLocalName(i)) ) {
					try {  
						podcast.setLinkDuration(Integer.parseInt(attributes.getValue(i)));
					} catch (Exception e) {
						Log.w("SAXPodcastWithIdParser.startElement()", "Não foi possível ler a propriedade 'duration' da tag 'link'.");
					}
				}

			}

		}

	}


	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Elements not handled here don't clear the buffer, so their text flows into the next
		// handled field, and trim removes the whitespace between tags.
		if ( "title".equals(localName) ) {
			podcast.setTitle(sb.toString().trim());
			sb.setLength(0);
		} else if ( "date".equals(localName) ) {
			podcast.setDate(sb.toString().trim());
			sb.setLength(0);
		} else if ( "image".equals(localName) ) {
			podcast.setImage(sb.toString().trim());
			sb.setLength(0);
		} else if ( "link".equals(localName) ) {
			// Closing link finishes the entry: it receives the root's category as its subtitle and
			// is added to the list, so a podcast with two link elements would be added twice.
			podcast.setLink(sb.toString().trim());
			podcast.setSubtitle(subTitle);
			podcasts.add(podcast);
			sb.setLength(0);
		} 

	}

}
