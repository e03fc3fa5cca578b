/*
 * Turns an XML reply of reports into a list of Report objects using SAX callbacks. parseMyReports
 * runs a fresh handler over the stream, and characters fills one shared text buffer that
 * endElement reads and resets. startElement creates the current report and spot from their
 * attributes. endElement attaches the spot, wave size and photo to that report and adds the report
 * to the list when its element closes. A message element marks the reply as not logged in, and
 * parseMyReports then throws NotLoggedException instead of returning the list.
 */
package br.com.priteza.android.util;

import android.util.Log;
import android.util.Xml;

import br.com.priteza.android.bean.Report;
import br.com.priteza.android.bean.Spot;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXFavoritesSpotsParser extends DefaultHandler {
	
	/**
	 * Holds the text gathered since the last reset, so a value read at an element's end is the
	 * trimmed text of everything since then, including whitespace between tags.
	 */
	private StringBuilder sb;
	private String message;
	private List<Report> reports = new ArrayList<Report>();
	private Report report;
	private Spot spot;

	public List<Report> getReports() {
		return reports;
	}

	/**
	 * Returns null on I/O errors or any other non-SAX exception, rethrows a SAXException as a
	 * RuntimeException, and closes a non-null stream in the finally. The message check runs after
	 * the finally, so a message element throws even when the list was built.
	 */
	public static List<Report> parseMyReports(InputStream is) throws NotLoggedException {
		List<Report> reports = null;
		SAXFavoritesSpotsParser parser = new SAXFavoritesSpotsParser();
		try {
			Xml.parse(is, Xml.Encoding.UTF_8, parser);
			reports = parser.getReports();
		} catch (IOException e) {
			reports = null;
		} catch (SAXException e) {
			throw new RuntimeException("SAXFavoritesSpotsParser - xml parse error: " + e.getMessage());
		} catch (Exception e) {
			reports = null;
		} finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e("SAXFavoritesSpotsParser.parseMyReports()", "Erro ao fechar InputStream: " + e.getMessage(), e);
                }
            }
        }
		if (parser.getMessage() != null) {
			throw new NotLoggedException(parser.getMessage());
		}
			
		return reports;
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
		if ("report".equals(localName)) {
			report = new Report();
			for (int i=0; i<atts.getLength(); i++) {
				if ("id".equals(atts.getLocalName(i))) {
					try {
						report.setId(Integer.parseInt(atts.getValue(i)));
					} catch (NumberFormatException e) {
						Log.w("SAXFavoritesSpotsParser.startElement()", "Não foi possível ler a propriedade 'id' da tag 'report'.");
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
						Log.w("SAXFavoritesSpotsParser.startElement()", "Não foi possível ler a propriedade 'id' da tag 'spot'.");
					}
				}
			}
			
		} else if ("waveSize".equals(localName)) {
			for (int i=0; i<atts.getLength(); i++) {
				if ("color".equals(atts.getLocalName(i))) {
					// Writes the color to whichever report was opened last, so a waveSize element
					// is expected inside a report.
					report.setWaveSize(atts.getValue(i));
				}
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if ("message".equals(localName)) {
			message = sb.toString().trim();
			
		} else if ("spot".equals(localName)) {
			spot.setName(sb.toString().trim());
			report.setSpot(spot);
			sb.setLength(0);
			
		} else if ("waveSize".equals(localName)) {
			try {
				report.setWaveSizeValue(Integer.parseInt(sb.toString().trim()));
			} catch (NumberFormatException e) {
				Log.w("SAXFavoritesSpotsParser.endElement()", "Não foi possível ler o conteúdo da tag 'waveSize'.");
			}
			sb.setLength(0);
			
		} else if ("photo".equals(localName)) {
			// Each photo replaces the report's image list with a new one-element list, so only the
			// last photo of a report remains.
			List<String> images = new ArrayList<String>();
			images.add(sb.toString().trim());
			report.setImages(images);
			sb.setLength(0);
			
		} else if ("report".equals(localName)) {
			this.getReports().add(report);
			sb.setLength(0);
		}
	}
}
