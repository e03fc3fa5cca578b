/*
 * Builds a list of zones from a UTF-8 XML stream using a SAX handler. Each <state> start tag
 * replaces the current state, and each <zone> gets that state and an empty spot list. Each <spot>
 * is filled from its attributes and then from the text of its <wavesize> and <surfability>
 * children. A spot joins the current zone when </spot> is seen, and a zone is appended to the
 * result when </zone> is seen, so elements are expected to nest as state, zone, spot. The parser
 * instance holds all this running state, so parseZones creates a fresh one for each stream.
 */
package br.com.priteza.android.util;

import android.util.Log;
import android.util.Xml;

import br.com.priteza.android.bean.Spot;
import br.com.priteza.android.bean.State;
import br.com.priteza.android.bean.Zone;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXZoneParser extends DefaultHandler{
	
	/**
	 * Result list, filled in document order as each closing zone tag is reached.
	 */
	private List<Zone> zones = new ArrayList<Zone>();
	private Zone zone;
	/**
	 * Most recent state; it stays set across zones until another state tag replaces it, so several
	 * zones may share one State object.
	 */
	private State state;
	private Spot spot;
	private StringBuilder sb;
	
	/**
	 * The stream is closed whether or not parsing succeeds. Returns null when reading fails with
	 * an IOException or any other non-SAX exception, and throws a RuntimeException carrying the
	 * parser message on malformed XML.
	 */
	public static List<Zone> parseZones(InputStream is) {
		List<Zone> zones = null;
		try {
			SAXZoneParser saxp = new SAXZoneParser();
			Xml.parse(is, Xml.Encoding.UTF_8, saxp);
			zones = saxp.getZones();
		}
		catch (IOException e) { }
		catch (SAXException e) {
			throw new RuntimeException("SAXZoneParser - xml parse error: " 
					+ e.getMessage());
		}
		catch (Exception e) { }
		finally {
			if(is != null) {
				try {
					is.close();
				}
				catch(Exception e1) {
					Log.e("SAXZoneParser.parseZones", "Erro ao fechar InputStream: " 
							+ e1.getMessage(), e1);
				}
			}
		}
		return zones;
	}
	
	protected List<Zone> getZones() {
		return zones;
	}
	
	public void startDocument () throws SAXException {
		// The text buffer is created once per document; characters may deliver one element's text
		// in several chunks, so it appends rather than replaces.
		sb = new StringBuilder();
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException {
		sb.append(ch, start, length);
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		// tag <state>: guarda o estado, que sera atribuido as zonas seguintes
		if("state".equals(localName))  {
			state = new State();
			for (int i = 0; i < attributes.getLength(); i++) {
				if("id".equals(attributes.getLocalName(i))) {
					try {
						// A non-numeric id is logged and left unset, and the loop goes on with the
						// remaining attributes.
						state.setId(Integer.parseInt(attributes.getValue(i)));
					}
					catch (Exception e) { Log.w("SAXZoneParser.startElement()", "Não foi possível ler a propriedade 'id' da tag 'state'."); }
				}
				else if("name".equals(attributes.getLocalName(i)))
					state.setName(attributes.getValue(i));
				else if("code".equals(attributes.getLocalName(i)))
					state.setCode(attributes.getValue(i));
			} // for
		}// tag <zone>: nova zona ligada ao estado atual
		else if("zone".equals(localName)) {
			zone = new Zone();
			zone.setSpots(new ArrayList<Spot>());
			zone.setState(state);
			
			for (int i = 0; i < attributes.getLength(); i++) {
				if("id".equals(attributes.getLocalName(i))) {
					try {
						zone.setId(Integer.parseInt(attributes.getValue(i)));
					}
					catch (Exception e) { Log.w("SAXZoneParser.startElement()", "Não foi possível ler a propriedade 'id' da tag 'zone'."); }
				}
				else if("name".equals(attributes.getLocalName(i)))
					zone.setName(attributes.getValue(i));
			} // for
		}// tag <spot>: novo spot com os atributos lidos
		else if("spot".equals(localName)) {
			spot = new Spot();
			
			// Expiring and nearest are set to true by the attribute's presence alone, whatever its
			// value; attributes with other names are ignored.
			for (int i = 0; i < attributes.getLength(); i++) {
				if("id".equals(attributes.getLocalName(i))) {
					try {
						spot.setId(Integer.parseInt(attributes.getValue(i)));	
					}
					catch (Exception e) { Log.w("SAXZoneParser.startElement()", "Não foi possível ler a propriedade 'id' da tag 'spot'."); }
					
				}
				else if("lat".equals(attributes.getLocalName(i))) {
					try {
						spot.setLat(Float.parseFloat(attributes.getValue(i)));
					}
					catch (Exception e) { Log.w("SAXZoneParser.startElement()", "Não foi possível ler a propriedade 'lat' da tag 'spot'."); }
				}
				else if("lon".equals(attributes.getLocalName(i))) {
					try {
						spot.setLon(Float.parseFloat(attributes.getValue(i)));
					}
					catch (Exception e) { Log.w("SAXZoneParser.startElement()", "Não foi possível ler a propriedade 'lon' da tag 'spot'."); }
				}
				else if("name".equals(attributes.getLocalName(i)))
					spot.setName(attributes.getValue(i));
				else if("expiring".equals(attributes.getLocalName(i)))
					spot.setExpiring(true);
				else if("nearest".equals(attributes.getLocalName(i)))
					spot.setNearest(true);
			} // for
		}
	} // startElement

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		// colocando o conteudo da tag no objeto
		if ("wavesize".equals(localName)) {
			try {
				// The buffer is cleared only when one of the four handled elements closes, so it
				// may also hold whitespace gathered since then, which trim removes. A value that
				// is not a float is logged and the spot keeps its earlier wave size.
				spot.setWaveSize(Float.parseFloat(sb.toString().trim()));
			}
			catch (Exception e) { Log.e("SAXZoneParser.endElement()", "Não foi possível ler o conteúdo da tag 'wavesize'."); }
			
			sb.setLength(0);
		} // if colocando o conteudo da tag no objeto
		else if ("surfability".equals(localName)) {
			spot.setSurfability(sb.toString().trim());
			sb.setLength(0);
		}
		// fechando a tag <spot> colocando o spot na zona
		else if("spot".equals(localName)) {
			// The spot is added to whichever zone was opened last, so spot tags are expected
			// inside a zone tag.
			zone.getSpots().add(spot);
			sb.setLength(0);
		} // if fechando a tag <zone> colocando a zone na lista
		else if ("zone".equals(localName)) {
			zones.add(zone);
			sb.setLength(0);
		}
	} // endElement
}// SAXZoneParser
