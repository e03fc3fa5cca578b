/*
 * Parses a UTF-8 XML stream of podcast elements, each with category, title, date and link
 * children, into Podcast objects. startElement only opens a new podcast; characters fills a shared
 * buffer that endElement trims into the matching field and then clears.
 */
package br.com.priteza.android.util;

import android.util.Log;
import android.util.Xml;

import br.com.priteza.android.bean.Podcast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXRadioParser extends DefaultHandler {

	private List<Podcast> podcasts = new ArrayList<Podcast>();
	private Podcast podcast;
	private StringBuilder sb;

	public List<Podcast> getPodcasts() {
		return podcasts;
	}

	/**
	 * Yields null when an IOException or another non-SAX exception is caught, and rethrows a
	 * SAXException as a RuntimeException. The stream is closed either way.
	 */
	public static List<Podcast> parsePodcasts(InputStream xml) {

		SAXRadioParser parser = new SAXRadioParser();
		List<Podcast> podcasts = null;

		try {

			Xml.parse(xml, Xml.Encoding.UTF_8, parser);
			podcasts = parser.getPodcasts();

		} catch (IOException e) {

		} catch (SAXException e) {

			throw new RuntimeException("SAXRadioParser - xml parse error: " + e.getMessage());

		} catch (Exception e) {

		} finally {

			if ( xml!= null ) {
				try {
					xml.close(); 
				} catch (Exception e) {
					Log.e("SAXRadioParser.parsePodcasts()", "Erro ao fechar InputStream: " + e.getMessage(), e);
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

		if ( "podcast".equals(localName) ) {

			podcast = new Podcast();

		}

	}


	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Text of elements not listed here stays in the buffer and is prepended to the next
		// handled field's value.
		if ( "category".equals(localName) ) {
			podcast.setCategory(sb.toString().trim());
			sb.setLength(0);
		} else if ( "title".equals(localName) ) {
			podcast.setTitle(sb.toString().trim());
			sb.setLength(0);
		} else if ( "date".equals(localName) ) {
			podcast.setDate(sb.toString().trim());
			sb.setLength(0);
		} else if ( "link".equals(localName) ) {
			podcast.setLink(sb.toString().trim());
			podcasts.add(podcast);
			sb.setLength(0);
		} 

	}

}
