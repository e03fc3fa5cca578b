/*
 * Parses an XML list of states and their tide tables into one flat List of State and Tide objects
 * in document order. Each State is added when its tag opens, and each Tide is added when its tag
 * closes, so a state is followed in the list by its tides. parseTides drives Xml.parse over this
 * handler and returns the list, or null after a swallowed read error.
 */
package br.com.priteza.android.util;

import android.util.Log;
import android.util.Xml;

import br.com.priteza.android.bean.State;
import br.com.priteza.android.bean.Tide;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Processa o XML com a lista de estados e tábuas de marés.
 * 
 */
public class SAXTideParser extends DefaultHandler {
	
	/**
	 * Utilizado para armazenar o conteúdo das tags.
	 */
	private StringBuilder sb;
	
	/**
	 * Created at each 'state' start tag and added to the list at once.
	 */
	private State state;
	
	/**
	 * Created at a 'tide' start tag and added to the list at the matching end tag, once its name
	 * is known.
	 */
	private Tide tide;
	
	/**
	 * Lista de estados e tábuas de marés que será retornada.
	 */
	private List<Object> listTides;
	
	public SAXTideParser() {
		// The list exists before parsing starts, so it is empty, not null, when the XML holds no
		// states or tides.
		listTides = new ArrayList<Object>();
	}
	
	public static List<Object> parseTides(InputStream xml) {
		
		List<Object> listTides = null;
		SAXTideParser saxParser = new SAXTideParser();
		
		try {
			// IOException and other non-SAX exceptions are swallowed without logging, which leaves
			// the result null; SAX errors become a RuntimeException.
			Xml.parse(xml, Xml.Encoding.UTF_8, saxParser);
			listTides = saxParser.getListTides();
		} catch (IOException e) {
		} catch (SAXException e) {
			throw new RuntimeException("SAXTideParser - xml parse error: " + e.getMessage());
		} catch (Exception e) {
		} finally {
			
			try {
				if (xml != null) xml.close();
			} catch (Exception e) {
				Log.e("SAXTideParser.parseTides()", "Erro ao fechar InputStream: " + e.getMessage(), e);
			}
		}
		
		return listTides;
	}
	
	public List<Object> getListTides() {
		return listTides;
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
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
					if ("state".equals(localName)) {
						
						state = new State();
						for (int i = 0; i < attributes.getLength(); i++) {
							
							if ("code".equals(attributes.getLocalName(i))) {
								state.setCode(attributes.getValue(i));
							} else if("name".equals(attributes.getLocalName(i))) {
								state.setName(attributes.getValue(i));
							}
						}
						listTides.add(state);
					} else if("tide".equals(localName)) {
						
						// An id that fails Integer.parseInt is logged, and the tide is still
						// created and added without it.
						tide = new Tide();
						for (int i = 0; i < attributes.getLength(); i++) {
							
							if ("id".equals(attributes.getLocalName(i))) {
								try {
									tide.setId(Integer.parseInt(attributes.getValue(i)));
								} catch (Exception e) {
									Log.w("SAXTideParser.startElement()", "Não possível ler a propriedade 'id' da tag 'tide'.");
								}
							}
						}
					}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		if ("tide".equals(localName)) {
			
			// sb is cleared only here, so the name is built from all text since the previous tide
			// closed, trimmed of surrounding whitespace.
			tide.setName(sb.toString().trim());
			listTides.add(tide);
			sb.setLength(0);
		}
	}
}
