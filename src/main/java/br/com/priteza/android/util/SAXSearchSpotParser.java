/*
 * Converts a UTF-8 spot search result into Spot objects, taking each spot's id from its attribute
 * and its name from its text. startElement opens a spot and reads the id, characters fills a
 * shared buffer, and endElement stores the finished spot and clears the buffer after every closing
 * tag.
 */
package br.com.priteza.android.util;

import android.util.Log;
import android.util.Xml;

import br.com.priteza.android.bean.Spot;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXSearchSpotParser extends DefaultHandler {

	private List<Spot> spots = new ArrayList<Spot>();
	private Spot spot;
	private StringBuilder sb;

	/**
	 * Returns null on an IOException or another non-SAX exception, and rethrows a SAXException as
	 * a RuntimeException. The stream is always closed.
	 */
	public static List<Spot> parseSpots(InputStream xml) {

		SAXSearchSpotParser parser = new SAXSearchSpotParser();
		List<Spot> spots = null;

		try {

			Xml.parse(xml, Xml.Encoding.UTF_8, parser);
			spots = parser.getSpots();

		} catch (IOException e) {

		} catch (SAXException e) {

			throw new RuntimeException("SAXSearchSpotParser - xml parse error: " + e.getMessage());

		} catch (Exception e) {

		} finally {

			if ( xml != null ) {
				try {
					xml.close(); 
				} catch (Exception e) {
					Log.e("SAXSearchSpotParser.parseSpots()", "Erro ao fechar InputStream: " + e.getMessage(), e);
				}
			}

		}

		return spots;

	}

	public List<Spot> getSpots() {
		return spots;
	}

	@Override
	public void startDocument() throws SAXException {
		sb = new StringBuilder();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		sb.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		if ( "spot".equals(localName) ) {

			spot = new Spot();

			for ( int i=0; i<attributes.getLength(); i++ ) {

				// For example, id="12" sets 12, while a bad value is logged and left unset.
				if ( "id".equals(attributes.getLocalName(i)) ) {
					try {  
						spot.setId(Integer.parseInt(attributes.getValue(i)));
					} catch (Exception e) {
						Log.w("SAXSearchSpotParser.startElement()", "Não possível ler a propriedade 'id' da tag 'spot'.");
					}
				}

			}

		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		// Because every end tag clears the buffer, the name is only the text since the last closed
		// tag. So <spot id="5"> Beach </spot> gives "Beach", but text that comes before a nested
		// child's close is discarded.
		if ( "spot".equals(localName) ) {
			spot.setName(sb.toString().trim());
			spots.add(spot);
		}

		sb.setLength(0);

	}

}
