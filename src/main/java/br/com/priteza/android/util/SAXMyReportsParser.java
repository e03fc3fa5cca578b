/*
 * Parses a user's paged report history into a HistoryReports object via SAX. parseMyReports runs a
 * fresh handler over the stream. startElement reads the paging attributes from reports and creates
 * a HistoryReport for each report. endElement fills the spot name, wave size and photo from the
 * shared text buffer and appends the report when its element closes. A message element makes
 * parseMyReports throw NotLoggedException.
 */
package br.com.priteza.android.util;

import android.util.Log;
import android.util.Xml;

import br.com.priteza.android.bean.HistoryReport;
import br.com.priteza.android.bean.HistoryReports;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXMyReportsParser extends DefaultHandler {
	
	private StringBuilder sb;
	private String message;
	/**
	 * Created up front, so the returned object exists even for a reply with no reports element,
	 * holding whatever defaults HistoryReports has.
	 */
	private HistoryReports historyReports = new HistoryReports();
	private HistoryReport report;

	public HistoryReports getMyReports() {
		return historyReports;
	}

	/**
	 * Returns null on I/O or other non-SAX failures and rethrows a SAXException as a
	 * RuntimeException. It closes a non-null stream in the finally, and the message check comes
	 * last.
	 */
	public static HistoryReports parseMyReports(InputStream is) throws NotLoggedException {
		HistoryReports historyReports = null;
		SAXMyReportsParser parser = new SAXMyReportsParser();
		try {
			Xml.parse(is, Xml.Encoding.UTF_8, parser);
			historyReports = parser.getMyReports();
		} catch (IOException e) {
			historyReports = null;
		} catch (SAXException e) {
			throw new RuntimeException("SAXMyReportsParser - xml parse error: " + e.getMessage());
		} catch (Exception e) {
			historyReports = null;
		} finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e("SAXMyReportsParser.parseMyReports()", "Erro ao fechar InputStream: " + e.getMessage(), e);
                }
            }
        }
		if (parser.getMessage() != null) {
			throw new NotLoggedException(parser.getMessage());
		}
			
		return historyReports;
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
		// Each paging attribute is parsed on its own, and any failure, not only a bad number, is
		// just logged, so one unreadable value does not stop the others.
		if ("reports".equals(localName)) {
			for (int i=0; i<atts.getLength(); i++) {
				if ("userId".equals(atts.getLocalName(i))) {
					try {
						historyReports.setUserId(Integer.parseInt(atts.getValue(i)));
					} catch (Exception e) {
						Log.w("SAXMyReportsParser.startElement()", "Não foi possível ler a propriedade 'userId' da tag 'reports'.");
					}
				} else if ("currentPage".equals(atts.getLocalName(i))) {
					try {
						historyReports.setCurrentPage(Integer.parseInt(atts.getValue(i)));
					} catch (Exception e) {
						Log.w("SAXMyReportsParser.startElement()", "Não foi possível ler a propriedade 'currentPage' da tag 'reports'.");
					}
				} else if ("pages".equals(atts.getLocalName(i))) {
					try {
						historyReports.setPages(Integer.parseInt(atts.getValue(i)));
					} catch (Exception e) {
						Log.w("SAXMyReportsParser.startElement()", "Não foi possível ler a propriedade 'pages' da tag 'reports'.");
					}
				} else if ("pageSize".equals(atts.getLocalName(i))) {
					try {
						historyReports.setPageSize(Integer.parseInt(atts.getValue(i)));
					} catch (Exception e) {
						Log.w("SAXMyReportsParser.startElement()", "Não foi possível ler a propriedade 'pageSize' da tag 'reports'.");
					}
				}
			}
			
		} else if ("report".equals(localName)) {
			report = new HistoryReport();
			for (int i=0; i<atts.getLength(); i++) {
				if ("id".equals(atts.getLocalName(i))) {
					try {
						report.setId(Integer.parseInt(atts.getValue(i)));
					} catch (Exception e) {
						Log.w("SAXMyReportsParser.startElement()", "Não foi possível ler a propriedade 'id' da tag 'report'.");
					}
				} else if ("date".equals(atts.getLocalName(i))) {
					report.setDate(atts.getValue(i));
				}
			}
		} else if ("spot".equals(localName)) {
			// Spot data goes into the object returned by the current report's getSpot rather than
			// a new Spot, so a spot element is expected inside a report.
			for (int i=0; i<atts.getLength(); i++) {
				if ("id".equals(atts.getLocalName(i))) {
					try {
						report.getSpot().setId(Integer.parseInt(atts.getValue(i)));
					} catch (Exception e) {
						Log.w("SAXMyReportsParser.startElement()", "Não foi possível ler a propriedade 'id' da tag 'spot'.");
					}
				}
			}
			
		} else if ("waveSize".equals(localName)) {
			for (int i=0; i<atts.getLength(); i++) {
				if ("color".equals(atts.getLocalName(i))) {
					// The color attribute goes to setWaveSizeColor, while the numeric text goes to
					// setWaveSize when the element ends.
					report.setWaveSizeColor(atts.getValue(i));
				}
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if ("message".equals(localName)) {
			message = sb.toString().trim();
			
		} else if ("report".equals(localName)) {
			// Appends to the list returned by getReports, after the spot, waveSize and photo have
			// already been filled.
			historyReports.getReports().add(report);
			sb.setLength(0);
			
		} else if ("spot".equals(localName)) {
			report.getSpot().setName(sb.toString().trim());
			sb.setLength(0);
			
		} else if ("waveSize".equals(localName)) {
			try {
				// Any failure reading the number, for example empty text, is only logged, and the
				// buffer is cleared either way.
				report.setWaveSize(Integer.parseInt(sb.toString().trim()));
			} catch (Exception e) {
				Log.w("SAXMyReportsParser.endElement()", "Não foi possível ler o conteúdo da tag 'waveSize'.");
			}
			sb.setLength(0);
			
		} else if ("photo".equals(localName)) {
			// A later photo in the same report overwrites the earlier one.
			report.setPhoto(sb.toString().trim());
			sb.setLength(0);
			
		}
	}
}
