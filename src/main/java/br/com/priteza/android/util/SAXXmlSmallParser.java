package br.com.priteza.android.util;

import android.util.Log;
import android.util.Xml;

import br.com.priteza.android.bean.Map;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Processa o XML do servidor que contém informações para carregar o mapa.
 * 
 */
public class SAXXmlSmallParser extends DefaultHandler {

	/**
	 * Utilizado para armazenar o conteúdo das tags.
	 */
	private StringBuilder sb;

	/**
	 * Mapa que será preenchido.
	 */
	private Map map;

	public Map getMap() {
		return map;
	}

	/**
	 * The map exists from construction, so a document with none of the expected tags still returns
	 * an empty Map.
	 */
	public SAXXmlSmallParser() {
		map = new Map();
	}

	/**
	 * Inicializa o parser e retorna um objeto {@link Map}.
	 * 
	 * @param xml
	 *            {@link InputStream} com o XML para ser processado.
	 * @return o mapa. <b>Null</b> se houver erro de leitura; erros no XML
	 *         lançam {@link RuntimeException}.
	 */
	public static Map parseMap(InputStream xml) {

		Map map = null;
		SAXXmlSmallParser saxParser = new SAXXmlSmallParser();

		try {
			Xml.parse(xml, Xml.Encoding.UTF_8, saxParser);
			map = saxParser.getMap();
		} catch (IOException e) {
		} catch (SAXException e) {

			throw new RuntimeException("SAXXmlSmallParser - xml parse error: "
					+ e.getMessage());
		} catch (Exception e) {
		} finally {

			try {
				if (xml != null)
					xml.close();
			} catch (Exception e) {
				Log.e("SAXXmlSmallParser.parseMap()", "Erro ao fechar InputStream: " + e.getMessage(), e);
			}
		}

		return map;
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
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Values come only from element text; attributes are ignored. Tags not listed here do not
		// clear the buffer, so their text becomes part of the next listed tag's value.
		if ("timezone".equals(localName)) {
			try {
				// Signed integer text such as "-3" parses. Anything else is logged, and the time
				// zone keeps its previous value.
				map.setTimeZone(Integer.parseInt(sb.toString().trim()));
			} catch (Exception e) {
				Log.w("SAXXmlSmallParser.endElement()", "Não foi possível ler o conteúdo da tag 'timezone'.");
			}
			sb.setLength(0);
		} else if ("server".equals(localName)) {
			map.setServer(sb.toString().trim());
			sb.setLength(0);
		} else if ("prefix".equals(localName)) {
			map.setPrefix(sb.toString().trim());
			sb.setLength(0);
		} else if ("wave".equals(localName)) {
			map.setWave(sb.toString().trim());
			sb.setLength(0);
		} else if ("wind".equals(localName)) {
			map.setWind(sb.toString().trim());
			sb.setLength(0);
		} else if ("period".equals(localName)) {
			map.setPeriod(sb.toString().trim());
			sb.setLength(0);
		} else if ("start".equals(localName)) {
			map.setStart(sb.toString().trim());
			sb.setLength(0);
		}
	}
}
