/*
 * Reads a UTF-8 friend search result into a list of Friend objects. A friends root carries paging
 * attributes that are published to DataAccessManager, and each friend element has an id attribute
 * and name, from and picture children. The callbacks share the current friend and a text buffer:
 * characters appends, endElement trims the buffer into the matching setter and clears it, and the
 * friend end tag adds the entry.
 */
package br.com.priteza.android.util;

import android.util.Log;
import android.util.Xml;

import br.com.priteza.android.bean.Friend;
import br.com.priteza.android.bean.XmlData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXSearchFriendsParser extends DefaultHandler {

	private List<Friend> friends = new ArrayList<Friend>();
	private Friend friend;
	private StringBuilder sb;

	/**
	 * Null is returned on an IOException or any other non-SAX exception, and a SAXException is
	 * rethrown as a RuntimeException. The stream is closed in all cases.
	 */
	public static List<Friend> parseSearch(InputStream xml) {

		SAXSearchFriendsParser parser = new SAXSearchFriendsParser();
		List<Friend> friends = null;

		try {

			Xml.parse(xml, Xml.Encoding.UTF_8, parser);
			friends = parser.getSearch();

		} catch (IOException e) {

		} catch (SAXException e) {

			throw new RuntimeException("SAXSearchFriendsParser - xml parse error: " + e.getMessage());

		} catch (Exception e) {

		} finally {

			if ( xml!= null ) {
				try {
					xml.close(); 
				} catch (Exception e) {
					Log.e("SAXSearchFriendsParser.parseSearch()", "Erro ao fechar InputStream: " + e.getMessage(), e);
				}
			}

		}

		return friends;

	}

	public List<Friend> getSearch() {
		return friends;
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

		if ( "friends".equals(localName) ) {
			// Each friends start replaces the shared paging data, even when no attributes are
			// present. Unparsable numbers are logged and their field is left unset.
			XmlData xmlData = new XmlData();
			for ( int i=0; i<attributes.getLength(); i++ ) {
				if ( "currentPage".equals(attributes.getLocalName(i)) ) {
					try {
						xmlData.setCurrentPage(Integer.parseInt(attributes.getValue(i)));
					} catch ( NumberFormatException e ) {
						Log.w("SAXSearchFriendsParser.startElement()", "Não foi possível ler a propriedade 'currentPage' da tag 'friends'.");
					}
				} else if ( "pages".equals(attributes.getLocalName(i)) ) {
					try {
						xmlData.setPages(Integer.parseInt(attributes.getValue(i)));
					} catch ( NumberFormatException e ) {
						Log.w("SAXSearchFriendsParser.startElement()", "Não foi possível elr a propriedade 'pages' da tag 'friends'.");
					}
				} else if ( "pageSize".equals(attributes.getLocalName(i)) ) {
					try {
						xmlData.setPageSize(Integer.parseInt(attributes.getValue(i)));
					} catch ( NumberFormatException e ) {
						Log.w("SAXSearchFriendsParser.startElement()", "Não foi possível ler a propriedade 'pageSize' da tag 'friends'.");
					}
				}
			}

			DataAccessManager.setXmlData(xmlData);

		} else if ( "friend".equals(localName) ) {

			friend = new Friend();

			for ( int i=0; i<attributes.getLength(); i++ ) {

				// Both branches return, so scanning stops at the first id attribute. For example,
				// id="7" gives 7, and a non-numeric id is logged and left unset.
				if ( "id".equals(attributes.getLocalName(i)) ) {
					try {  
						friend.setId(Integer.parseInt(attributes.getValue(i)));
						return;
					} catch (Exception e) {
						Log.w("SAXSearchFriendsParser.startElement()", "Não foi possível ler a propriedade 'id'da tag 'friend'.");
						return;
					}
				}

			}

		}

	}


	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		if ( "name".equals(localName) ) {
			friend.setName(sb.toString().trim());
			sb.setLength(0);
		} else if ( "from".equals(localName) ) {
			friend.setFrom(sb.toString().trim());
			sb.setLength(0);
		} else if ( "picture".equals(localName) ) {
			friend.setPicture(sb.toString().trim());
			sb.setLength(0);
		} else if ( "friend".equals(localName) ) {
			friends.add(friend);
			sb.setLength(0);
		} 

	}

}
