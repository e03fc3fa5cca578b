/*
 * Turns a UTF-8 XML stream into a list of Podcast objects, one per podcast element, each carrying
 * its numeric id attribute and its text as subtitle. The static parsePodcasts runs Android's SAX
 * parse with a fresh handler, whose callbacks share the current podcast and a text buffer created
 * in startDocument; characters fills the buffer and the podcast end tag drains it.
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

public class SAXPodcastParser extends DefaultHandler {

	private List<Podcast> podcasts = new ArrayList<Podcast>();
	private Podcast podcast;
	private StringBuilder sb;

	public List<Podcast> getPodcasts() {
		return podcasts;
	}

	/**
	 * Returns null when an IOException or any non-SAX exception is caught, while a SAXException is
	 * rethrown as a RuntimeException. The stream is closed in every case, and close errors are
	 * only logged.
	 */
	public static List<Podcast> parsePodcasts(InputStream xml) {

		SAXPodcastParser parser = new SAXPodcastParser();
		List<Podcast> podcasts = null;

		try {

			Xml.parse(xml, Xml.Encoding.UTF_8, parser);
			podcasts = parser.getPodcasts();

		} catch (IOException e) {

		} catch (SAXException e) {

			throw new RuntimeException("SAXPodcastParser - xml parse error: " + e.getMessage());

		} catch (Exception e) {

		} finally {

			if ( xml!= null ) {
				try {
					xml.close(); 
				} catch (Exception e) {
					Log.e("SAXPodcastParser.parsePodcasts()", "Erro ao fechar InputStream: " + e.getMessage(), e);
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

		if ("podcast".equals(localName)) {

			podcast = new Podcast();

			for ( int i=0; i<attributes.getLength(); i++ ) {

				// For example, id="42" gives setId(42), while a non-numeric value such as "x" is
				// logged and the id is left unset.
				if ( "id".equals(attributes.getLocalName(i)) ) {
					try {  
						podcast.setId(Integer.parseInt(attributes.getValue(i)));
					} catch (Exception e) {
						Log.w("SAXPodcast.startElement()", "Não foi possível ler a propriedade 'id' da tag 'podcast'.");
					}
				}

			}

		}

	}


	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if ( "podcast".equals(localName) ) {
			// The buffer is cleared only here, so the subtitle holds all text read since the
			// previous podcast closed, trimmed at both ends.
			podcast.setSubtitle(sb.toString().trim());
			podcasts.add(podcast);
			sb.setLength(0);
		} 

	}

}
