/*
 * Builds a list of Friend objects, each of which may carry a Report and Spot, from an XML reply
 * using SAX. parseMyFriends runs a fresh handler over the stream, and characters fills one shared
 * buffer. startElement creates the current friend, report or spot from their attributes, and
 * endElement assigns trimmed text to those current objects. Objects are linked as their elements
 * close: the spot goes into the report, the report into the friend, and the friend into the list.
 * A message element turns the result into a NotLoggedException.
 */
package br.com.priteza.android.util;

import android.util.Log;
import android.util.Xml;

import br.com.priteza.android.bean.Friend;
import br.com.priteza.android.bean.Report;
import br.com.priteza.android.bean.Spot;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXMyFriendsParser extends DefaultHandler {
	
	/**
	 * Shared text buffer; each value is the trimmed text since the last reset, so text between
	 * tags is swept into the next value read.
	 */
	private StringBuilder sb;
	private String message;
	private List<Friend> friends = new ArrayList<Friend>();
	private Friend friend;
	private Report report;
	private Spot spot;

	public List<Friend> getMyFriends() {
		return friends;
	}

	/**
	 * Returns null on I/O or other non-SAX failures, rethrows a SAXException as a RuntimeException
	 * and closes a non-null stream. A parsed message then throws NotLoggedException.
	 */
	public static List<Friend> parseMyFriends(InputStream is) throws NotLoggedException {
		List<Friend> friends = null;
		SAXMyFriendsParser parser = new SAXMyFriendsParser();
		try {
			Xml.parse(is, Xml.Encoding.UTF_8, parser);
			friends = parser.getMyFriends();
		} catch (IOException e) {
			friends = null;
		} catch (SAXException e) {
			throw new RuntimeException("SAXMyFriendsParser - xml parse error: " + e.getMessage());
		} catch (Exception e) {
			friends = null;
		} finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e("SAXMyFriendsParser.parseMyFriends()", "Erro ao fechar InputStream: " + e.getMessage(), e);
                }
            }
        }
		if (parser.getMessage() != null) {
			throw new NotLoggedException(parser.getMessage());
		}
			
		return friends;
	}

	public String getMessage() {
		return message;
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
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {
		// The friends element yields its own Friend keyed by userId. It is added to the list at
		// once rather than when it closes, so it comes before any friend entry that closes later.
		if ("friends".equals(localName)) {
			friend = new Friend();
			for (int i=0; i<atts.getLength(); i++) {
				if ("userId".equals(atts.getLocalName(i))) {
					try {
						friend.setId(Integer.parseInt(atts.getValue(i)));
					} catch (NumberFormatException e) {
						Log.w("SAXMyFriendsParser.startElement()", "Não foi possível ler a propriedade 'userId' da tag 'friends'.");
					}
				}
			}
			friends.add(friend);
			
		} else if ("friend".equals(localName)) {
			friend = new Friend();
			for (int i=0; i<atts.getLength(); i++) {
				if ("id".equals(atts.getLocalName(i))) {
					try {
						friend.setId(Integer.parseInt(atts.getValue(i)));
					} catch (NumberFormatException e) {
						Log.w("SAXMyFriendsParser.startElement()", "Não foi possível ler a propriedade 'id' da tag 'friend'.");
					}
				} else if ("request".equals(atts.getLocalName(i))) {
					// Only the attribute's presence counts and its value is not read, so
					// request="false" still marks the friend as a request.
					friend.setRequest(true);
				}
			}
		} else if ("report".equals(localName)) {
			report = new Report();
			for (int i=0; i<atts.getLength(); i++) {
				if ("id".equals(atts.getLocalName(i))) {
					try {
						report.setId(Integer.parseInt(atts.getValue(i)));
					} catch (NumberFormatException e) {
						Log.w("SAXMyFriendsParser.startElement()", "Não foi possível ler a propriedade 'id' da tag 'report'.");
					}
				} else if ("date".equals(atts.getLocalName(i))) {
					report.setDate(atts.getValue(i));
				}
			}
			
		} else if ("spot".equals(localName)) {
			spot = new Spot();
			for (int i=0; i<atts.getLength(); i++) {
				if ("id".equals(atts.getLocalName(i))) {
					try {
						spot.setId(Integer.parseInt(atts.getValue(i)));
					} catch (NumberFormatException e) {
						Log.w("SAXMyFriendsParser.startElement()", "Não foi possível ler a propriedade 'id' da tag 'spot'.");
					}
				} else if ("lat".equals(atts.getLocalName(i))) {
					try {
						// Coordinates are parsed as float, and a bad value is logged as an error
						// rather than the warning used for ids.
						spot.setLat(Float.parseFloat(atts.getValue(i)));
					} catch (NumberFormatException e) {
						Log.e("SAXMyFriendsParser.startElement()", "Não foi possível ler a propriedade 'lat' da tag 'spot'.");
					}
				} else if ("lon".equals(atts.getLocalName(i))) {
					try {
						spot.setLon(Float.parseFloat(atts.getValue(i)));
					} catch (NumberFormatException e) {
						Log.e("SAXMyFriendsParser.startElement()", "Não foi possível ler a propriedade 'lon' da tag ''spot.");
					}
				}
			}
			
		} else if ("waveSize".equals(localName)) {
			for (int i=0; i<atts.getLength(); i++) {
				if ("color".equals(atts.getLocalName(i))) {
					report.setWaveSize(atts.getValue(i));
				}
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if ("message".equals(localName)) {
			message = sb.toString().trim();
		} else if ("name".equals(localName)) {
			// The name, from and picture values go to whichever Friend was created last, which may
			// be the one from the friends element.
			friend.setName(sb.toString().trim());
			sb.setLength(0);
		} else if ("from".equals(localName)) {
			friend.setFrom(sb.toString().trim());
			sb.setLength(0);
		} else if ("picture".equals(localName)) {
			friend.setPicture(sb.toString().trim());
			sb.setLength(0);
		} else if ("spot".equals(localName)) {
			spot.setName(sb.toString().trim());
			report.setSpot(spot);
			sb.setLength(0);
		} else if ("waveSize".equals(localName)) {
			try {
				// A non-numeric wave size is only logged, and the buffer is cleared either way.
				report.setWaveSizeValue(Integer.parseInt(sb.toString().trim()));
			} catch (NumberFormatException e) {
				Log.w("SAXMyFriendsParser.endElement()", "Não foi possível ler o conteúdo da tag 'waveSize'.");
			}
			sb.setLength(0);
			
		} else if ("report".equals(localName)) {
			// Attaches the report to the friend that is current at this point, so the report
			// element must sit inside its friend.
			friend.setReport(report);
			sb.setLength(0);
		} else if ("friend".equals(localName)) {
			friends.add(friend);
			sb.setLength(0);
		}
	}
}
