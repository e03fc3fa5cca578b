/*
 * Parses a surf-report XML stream with SAX into one Report, which can also hold a list of
 * UserReport entries. parseReport runs Xml.parse, which calls startDocument and then characters,
 * startElement and endElement as the tags stream by. Start tags read attributes, and end tags read
 * the text collected in sb. Flags kept across calls steer shared tag names: isReport sends them to
 * the Report or to the current UserReport, while isWave, isPreviusMoon and isCast tell repeated
 * tags apart by the order they appear in. Every endElement branch clears sb, so each text value is
 * the trimmed text seen since the previous closing tag.
 */
package br.com.priteza.android.util;

import android.util.Log;
import android.util.Xml;

import br.com.priteza.android.bean.Report;
import br.com.priteza.android.bean.UserReport;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Processa o XML do Boletim.
 * 
 */
public class SAXSurfReportParser extends DefaultHandler {

	/**
	 * Utilizado para armazenar o conteúdo das tags.
	 */
	private StringBuilder sb;

	/**
	 * Boletim que será preenchido.
	 */
	private Report report = new Report();

	/**
	 * Informa se os campos devem ser preenchidos no boletim ({@link Report})
	 * ou no objeto {@link UserReport}
	 */
	private boolean isReport = true;

	/**
	 * Boletim do usuário.
	 */
	private UserReport userReport;

	/**
	 * Informa se a tag 'direction' corresponde à direção da onda (antes do
	 * fim da tag 'wave') ou à direção do vento.
	 */
	private boolean isWave = true;
	
	/**
	 * Informa que o {@link Report} está sendo preenchido pela URL do boletim e
	 * o campo 'moon' corresponde as informações da lua anterior.
	 */
	private boolean isPreviusMoon = true;
	
	/**
	 * Indica que a próxima tag 'date' pertence ao podcast do boletim.
	 */
	private boolean isCast = false;
	
	/**
	 * Returns the instance the callbacks filled, so it is only meaningful after Xml.parse has
	 * returned.
	 */
	private Report getReport() {

		return report;
	}

	/**
	 * Inicializa o parser e retorna um objeto {@link Report} com as informações
	 * do boletim.
	 * 
	 * @param xml
	 *            {@link InputStream} com o XML para ser processado.
	 * @return o boletim. <b>Null</b> se houver erro de leitura; erros no XML
	 *         lançam {@link RuntimeException}.
	 */
	public static Report parseReport(InputStream xml) {

		// Stays null unless parsing finishes, so the paths that catch and log an exception return
		// null.
		Report report = null;
		SAXSurfReportParser saxParser = new SAXSurfReportParser();

		try {
			// Blocks until the whole stream is consumed, driving every callback below on this
			// handler instance.
			Xml.parse(xml, Xml.Encoding.UTF_8, saxParser);
			report = saxParser.getReport();
		} catch (IOException e) {
			Log.e("SAXSurfReportParser.parseReport", "Erro de leitura: " + e.getMessage(), e);
		} catch (SAXException e) {
			// Only the message is carried into the RuntimeException; the original SAXException is
			// not attached as its cause.
			throw new RuntimeException("SAXSurfReportParser - xml parse error: "
					+ e.getMessage());
		} catch (Exception e) {
			Log.e("SAXSurfReportParser.parseReport", "Erro ao processar o boletim: " + e.getMessage(), e);
		} finally {

			// Runs on every path, including the rethrow, so the caller's stream is always closed
			// here.
			try {
				if (xml != null)
					xml.close();
			} catch (Exception e) {
				Log.e("SAXSurfReportParser.parseReport", "Erro ao fechar InputStream: " + e.getMessage(), e);
			}
		}

		return report;
	}

	@Override
	public void startDocument() throws SAXException {
		// The buffer must exist before the first characters call; it is created per document and
		// reused by clearing its length.
		sb = new StringBuilder();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one text node in several chunks, so text is appended and only read and
		// cleared in endElement.
		sb.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Report
		if ("report".equals(localName)) {
			// Before any 'reports' tag, a 'report' tag only carries the main report's id; a
			// non-numeric id is logged and leaves the id unset.
			if (isReport) {
				for (int i = 0; i < attributes.getLength(); i++) {
					
					if ("id".equals(attributes.getLocalName(i)))	{
						try {
							report.setId(Integer.parseInt(attributes.getValue(i)));
						} catch (Exception e) {
							Log.w("SAXSurfReportParser.startElement()", "Não foi possível ler a propriedade 'id' da tag 'report' (boletim do usuário).");
						}
					}
				}
			} else {	// UserReport
				
				// Each 'report' inside 'reports' starts a new UserReport, and later 'spot',
				// 'user', 'waveSize', 'photo' and direction tags fill this current one.
				userReport = new UserReport();
				
				for (int i = 0; i < attributes.getLength(); i++) {
					
					if ("id".equals(attributes.getLocalName(i)))	{
						try {
							userReport.setId(Integer.parseInt(attributes.getValue(i)));
						} catch (Exception e) {
							Log.w("SAXSurfReportParser.startElement()", "Não foi possível ler a propriedade 'id' da tag 'report'.");
						}
					} else if ("date".equals(attributes.getLocalName(i)))	{
						userReport.setDate(attributes.getValue(i));
					}
				}
				
				// The entry is added at its opening tag, so the fields set later go into the
				// object already held in the list.
				report.getReports().add(userReport);
			}
		} else if ("spot".equals(localName)) {
			// The main spot takes both id and stateId, while a user report's spot reads only id.
			if (isReport) {
				
				for (int i = 0; i < attributes.getLength(); i++) {
					
					if ("id".equals(attributes.getLocalName(i)))	{
						try {
							report.getSpot().setId(Integer.parseInt(attributes.getValue(i)));
						} catch (Exception e) {
							Log.w("SAXSurfReportParser.startElement()", "Não foi possível ler a propriedade 'id' da tag 'spot' (boletim do usuário).");
						}
					} else if ("stateId".equals(attributes.getLocalName(i)))	{
						try {
							report.getSpot().setStateId(Integer.parseInt(attributes.getValue(i)));
						} catch (Exception e) {
							Log.w("SAXSurfReportParser.startElement()", "Não foi possível ler a propriedade 'stateId' da tag 'spot' (boletim do usuário).");
						}
					}
				}
			} else {
				
				for (int i = 0; i < attributes.getLength(); i++) {
					
					if ("id".equals(attributes.getLocalName(i)))	{
						try {
							userReport.getSpot().setId(Integer.parseInt(attributes.getValue(i)));
						} catch (Exception e) {
							Log.w("SAXSurfReportParser.startElement()", "Não foi possível ler a propriedade 'id' da tag 'spot'.");
						}
					}
				}
			}
		} else if ("date".equals(localName)) {
			// The value attribute is read only while isCast is false, meaning for the report's own
			// date and not the podcast date that follows it.
			if (!isCast) {
				for (int i = 0; i < attributes.getLength(); i++) {
					
					if ("value".equals(attributes.getLocalName(i))) {
						report.setDateValue(attributes.getValue(i));
					}
				}
			}
		} else if ("size".equals(localName)) {
			for (int i = 0; i < attributes.getLength(); i++) {
				
				if ("value".equals(attributes.getLocalName(i))) {
					try {
						// For example, size value="3" sets waveSizeValue to 3, and the text '2m'
						// becomes waveSize when the tag closes.
						report.setWaveSizeValue(Integer.parseInt(attributes.getValue(i)));
					} catch (Exception e) {
						Log.w("SAXSurfReportParser.startElement()", "Não foi possível ler a propriedade 'value' da tag 'size'");
					}
				}
			}
		} else if ("formation".equals(localName)) {
			
			for (int i = 0; i < attributes.getLength(); i++) {
				
				if ("value".equals(attributes.getLocalName(i))) {
					report.setWaveFormationValue(attributes.getValue(i));
				}
			}
		} else if ("direction".equals(localName)) {
			
			// Only the wave's direction keeps its value; once 'wave' has closed, it is the wind's.
			for (int i = 0; i < attributes.getLength(); i++) {
				
				// isWave is cleared when 'wave' closes, so a 'direction' after that point stores
				// no value attribute.
				if (isWave && "value".equals(attributes.getLocalName(i))) {
					report.setWaveDirectionValue(attributes.getValue(i));
				}
			}
		} else if ("intensity".equals(localName)) {
			
			for (int i = 0; i < attributes.getLength(); i++) {
				
				if ("value".equals(attributes.getLocalName(i))) {
					report.setWindIntensityValue(attributes.getValue(i));
				}
			}
		} else if ("temperature".equals(localName)) {
			
			for (int i = 0; i < attributes.getLength(); i++) {
				
				if ("value".equals(attributes.getLocalName(i))) {
					report.setTemperatureValue(attributes.getValue(i));
				}
			}
		} else if ("weather".equals(localName)) {
			
			for (int i = 0; i < attributes.getLength(); i++) {
				
				if ("value".equals(attributes.getLocalName(i))) {
					report.setWeatherValue(attributes.getValue(i));
				} else if ("iuv".equals(attributes.getLocalName(i))) {
					try {
						report.setWeatherIUV(Integer.parseInt(attributes.getValue(i)));
					} catch (Exception e) {
						Log.w("SAXSurfReportParser.startElement()", "Não foi possível ler a propriedade 'iuv' da tag 'weather'.");
					}
				}
			}
		} else if ("comment".equals(localName)) {
			
			// Inside 'reports', the 'by' attribute of a comment is ignored; only the comment text
			// is kept for the user report.
			if (isReport) {
				for (int i = 0; i < attributes.getLength(); i++) {
					
					if ("by".equals(attributes.getLocalName(i))) {
						report.setCommentBy(attributes.getValue(i));
					}
				}
			}
		} else if ("moon".equals(localName)) {
			
			// The first 'moon' fills the previous-moon fields and the following ones fill the
			// next-moon fields; the switch happens in endElement.
			if (isPreviusMoon) {
				for (int i = 0; i < attributes.getLength(); i++) {
					
					if ("date".equals(attributes.getLocalName(i))) {
						report.setPreviusMoonDate(attributes.getValue(i));
					} else if ("value".equals(attributes.getLocalName(i))) {
						report.setPreviusMoonValue(attributes.getValue(i));
					}
				}
			} else {
				for (int i = 0; i < attributes.getLength(); i++) {
					
					if ("date".equals(attributes.getLocalName(i))) {
						report.setNextMoonDate(attributes.getValue(i));
					} else if ("value".equals(attributes.getLocalName(i))) {
						report.setNextMoonValue(attributes.getValue(i));
					}
				}
			}
		} else if ("podcast".equals(localName)) {
			
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("expired".equals(attributes.getLocalName(i))) {
					
					// The flag is set only when the attribute's value is exactly 'expired'; any
					// other value leaves it unchanged.
					if (attributes.getValue(i).equals("expired")) {
						report.setPodcastExpired(true);
					}
					
					// Returns as soon as the 'expired' attribute is handled, so any attributes
					// after it are not looked at.
					return;
				}
			}
		} else if ("link".equals(localName)) {
			
			for (int i = 0; i < attributes.getLength(); i++) {
				
				if ("duration".equals(attributes.getLocalName(i))) {
					try {
						report.getPodcast().setLinkDuration(Integer.parseInt(attributes.getValue(i)));
					} catch (Exception e) {
						Log.w("SAXSurfReportParser.startElement()", "Não foi possível ler a propriedade 'duration' da tar 'link'.");
					}
				}
			}
		} else if ("analysis".equals(localName)) {
			
			for (int i = 0; i < attributes.getLength(); i++) {
				
				if ("by".equals(attributes.getLocalName(i))) {
					report.setForecastAnalisysBy(attributes.getValue(i));
				} else if ("date".equals(attributes.getLocalName(i))) {
					report.setForecastAnalisysDate(attributes.getValue(i));
				} else if ("dateAsString".equals(attributes.getLocalName(i))) {
					report.setForecastAnalisysDateAsString(attributes.getValue(i));
				}
			}
		} else if ("user".equals(localName)) {
			
			for (int i = 0; i < attributes.getLength(); i++) {
				
				if ("id".equals(attributes.getLocalName(i))) {
					try {
						userReport.setUserId(Integer.parseInt(attributes.getValue(i)));
					} catch (Exception e) {
						Log.w("SAXSurfReportParser.startElement()", "Não foi possível ler a propriedade 'id' da tag 'user'.");
					}
				}
			}
		} else if ("waveSize".equals(localName)) {
			
			for (int i = 0; i < attributes.getLength(); i++) {
				
				if ("color".equals(attributes.getLocalName(i))) {
					userReport.setWaveSizeColor(attributes.getValue(i));
				}
			}
		} else if ("reports".equals(localName)) {
			
			// Entering 'reports' switches routing to user reports until its closing tag sets
			// isReport back to true.
			isReport = false;
		} else if ("liveAndroid".equals(localName)) {
			
			for (int i = 0; i < attributes.getLength(); i++) {
				
				if ("snapshot".equals(attributes.getLocalName(i))) {
					report.setLiveSnapshot(attributes.getValue(i));
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if ("spot".equals(localName)) {
			
			// The spot name goes to the main report or to the current user report, following the
			// same isReport flag used at the start tag.
			if (isReport) 
				report.getSpot().setName(sb.toString().trim());
			else 
				userReport.getSpot().setName(sb.toString().trim());

			sb.setLength(0);
		} else if ("photo".equals(localName)) {
			
			if (isReport) {
				// Main-report photos are collected into a list in document order, while a user
				// report takes the photo through a single setter.
				report.getImages().add(sb.toString().trim());
			} else {
				userReport.setPhoto(sb.toString().trim());
			}

			sb.setLength(0);
		} else if ("wave".endsWith(localName)) {
			
			// After 'wave' closes, 'direction' tags are treated as wind direction both here and in
			// startElement.
			isWave = false;
			sb.setLength(0);
		} else if ("size".equals(localName)) {
			
			report.setWaveSize(sb.toString().trim());
			sb.setLength(0);
		} else if ("formation".equals(localName)) {
			
			report.setWaveFormation(sb.toString().trim());
			sb.setLength(0);
		} else if ("direction".equals(localName)) {
			
			// The same tag name holds wave or wind direction, chosen only by whether 'wave' has
			// closed yet.
			if (isWave)
				report.setWaveDirection(sb.toString().trim());
			else
				report.setWindDirection(sb.toString().trim());
			
			sb.setLength(0);
		} else if ("intensity".equals(localName)) {
			
			report.setWindIntensity(sb.toString().trim());
			sb.setLength(0);
		} else if ("temperature".equals(localName)) {
			
			report.setTemperature(sb.toString().trim());
			sb.setLength(0);
		} else if ("weather".equals(localName)) {
			
			report.setWeather(sb.toString().trim());
			sb.setLength(0);
		} else if ("comment".equals(localName)) {
			
			if (isReport) report.setComment(sb.toString().trim());
            else userReport.setComment(sb.toString().trim());

			sb.setLength(0);
		} else if ("sunrise".equals(localName)) {
			
			report.setSunrise(sb.toString().trim());
			sb.setLength(0);
		} else if ("sunset".equals(localName)) {
			
			report.setSunset(sb.toString().trim());
			sb.setLength(0);
		} else if ("moon".equals(localName)) {
			
			// Only the first 'moon' is stored as the previous moon; clearing the flag sends every
			// later 'moon' to the next-moon field.
			if (isPreviusMoon){
				report.setPreviusMoon(sb.toString().trim());
				isPreviusMoon = false;
			} else
				report.setNextMoon(sb.toString().trim());
			
			sb.setLength(0);
		} else if ("tide".equals(localName)) {
			
			report.setTide(sb.toString().trim());
			sb.setLength(0);
		} else if ("subtitle".equals(localName)) {
			
			report.getPodcast().setSubtitle(sb.toString().trim());
			sb.setLength(0);
		} else if ("title".equals(localName)) {
			
			report.getPodcast().setTitle(sb.toString().trim());
			sb.setLength(0);
		} else if ("date".equals(localName)) {
			
			// 'date' tags alternate: the first sets the report date and turns on isCast, the
			// second sets the podcast date and turns it off, the third goes to the report again.
			if (isCast) {
				report.getPodcast().setDate(sb.toString().trim());
				isCast = false;
			} else {
				report.setDate(sb.toString().trim());
				isCast = true;
			}

			sb.setLength(0);
		} else if ("image".equals(localName)) {
			
			report.getPodcast().setImage(sb.toString().trim());
			sb.setLength(0);
		} else if ("link".equals(localName)) {
			
			report.getPodcast().setLink(sb.toString().trim());
			sb.setLength(0);
		} else if ("chart".equals(localName)) {
			
			report.setForecastChart(sb.toString().trim());
			sb.setLength(0);
		} else if ("map".equals(localName)) {
			
			report.setForecastMap(sb.toString().trim());
			sb.setLength(0);
		} else if ("analysis".equals(localName)) {
			
			report.setForecastAnalisys(sb.toString().trim());
			sb.setLength(0);
		} else if ("user".equals(localName)) {
			
			userReport.setUser(sb.toString().trim());
			sb.setLength(0);
		} else if ("waveSize".equals(localName)) {
			
			userReport.setWaveSize(sb.toString().trim());
			sb.setLength(0);
		} else if ("waveDirection".equals(localName)) {
			
			// Only the first character of the trimmed text is stored. Empty text stores nothing.
			if (sb.toString().trim().length() > 0)
				userReport.setWaveDirection(sb.toString().trim().charAt(0));
			// For example, text ' NE ' is trimmed and stores 'N' as the wave direction.
			sb.setLength(0);
		} else if ("windDirection".equals(localName)) {
			
			if (sb.toString().trim().length() > 0)
				userReport.setWindDirection(sb.toString().trim().charAt(0));
			sb.setLength(0);
		} else if ("reports".equals(localName)) {
			
			// Restores routing to the main report so tags after 'reports' fill the Report again.
			isReport = true;
			sb.setLength(0);
		} else if ("liveAndroid".equals(localName)) {
			
			report.setLiveValue(sb.toString().trim());
			sb.setLength(0);
		} else 
			sb.setLength(0);
	}
}
