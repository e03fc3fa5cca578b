/*
 * Reads the reply to creating a wavecheck into a single Report via SAX. parseMakeWavecheck runs a
 * fresh handler over the stream, and startElement takes the report's id attribute. endElement
 * copies the trimmed text of comment and title into the report. A message that closes before any
 * other element closes becomes a NotLoggedException.
 */
package br.com.priteza.android.util;

import android.util.Log;
import android.util.Xml;

import br.com.priteza.android.bean.Report;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXMakeWavecheckParser extends DefaultHandler {

	private StringBuilder sb;
	private String message;
	private Report report = new Report();
	/**
	 * Stays true until an element other than message, comment or title ends; after that, a closing
	 * message element is ignored.
	 */
	private boolean isRoot = true;

	/**
	 * Returns null on I/O or other non-SAX failures and rethrows a SAXException as a
	 * RuntimeException. It closes a non-null stream in the finally, then throws NotLoggedException
	 * if a message was captured.
	 */
	public static Report parseMakeWavecheck(InputStream is) throws NotLoggedException {
		Report report = null;
		SAXMakeWavecheckParser parser = new SAXMakeWavecheckParser();
		try {
			Xml.parse(is, Xml.Encoding.UTF_8, parser);
			report = parser.getReport();
		} catch (IOException e) {
			report = null;
		} catch (SAXException e) {
			throw new RuntimeException("SAXMakeWavecheckParser - xml parse error: " + e.getMessage());
		} catch (Exception e) {
			report = null;
		} finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e("SAXMakeWavecheckParser.parseMakeWavecheck()", "Erro ao fechar InputStream: " + e.getMessage(), e);
                }
            }
        }
		if (parser.getMessage() != null) {
			throw new NotLoggedException(parser.getMessage());
		}
			
		return report;
	}

	public String getMessage() {
		return message;
	}
	
	public Report getReport() {
		return report;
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
			for (int i=0; i<atts.getLength(); i++) {
				if ("id".equals(atts.getLocalName(i))) {
					try {
						report.setId(Integer.parseInt(atts.getValue(i)));
					} catch (NumberFormatException e) {
						Log.w("SAXMakeWavecheckParser.startElement()", "Não foi possível ler a propriedade 'id' da tag 'report'.");
					}
				} 
			}
			
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// The buffer is not reset when other elements end, so message holds all trimmed text since
		// the document start or the last comment or title.
		if ("message".equals(localName) && isRoot) {
			message = sb.toString().trim();
		} else if ("comment".equals(localName)) {
			report.setComment(sb.toString().trim());
			sb.setLength(0);
		} else if ("title".equals(localName)) {
			// The title text is stored through setTide.
			report.setTide(sb.toString().trim());
			sb.setLength(0);
		} else {
			isRoot = false;
		}
	}
}
