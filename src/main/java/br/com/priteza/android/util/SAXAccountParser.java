/*
 * Builds an Account from an XML stream with a SAX handler. Xml.parse() drives startDocument(),
 * characters() and endElement() on a fresh handler, which fills its own Account as known elements
 * close, and parseAccount() then returns that object. I/O and other failures give null, a
 * SAXException becomes a RuntimeException, and the stream is closed afterwards.
 */
package br.com.priteza.android.util;

import android.util.Log;
import android.util.Xml;

import br.com.priteza.android.bean.Account;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXAccountParser extends DefaultHandler {
	/**
	 * Created together with the handler, so an element that never appears leaves its field at
	 * whatever a new Account holds.
	 */
	private Account account = new Account();
	private Account getAccount() {
		return account;
	}
	
	public static Account parseAccount(InputStream in){
		Account account = null;
		SAXAccountParser parser = new SAXAccountParser();
		try {
			Xml.parse(in, Xml.Encoding.UTF_8, parser);
			account = parser.getAccount();
		} catch (IOException e) {
			account = null;
		} catch (SAXException saxException) {
			throw new RuntimeException("SAXAccountParser - xml parse error: " + saxException.getMessage());
		} catch (Exception e) {
			account = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					Log.e("SAXAccountParser.parseAccount()",
							"Erro ao fechar InputStream: " + e.getMessage(), e);
				}
			}
		}
		return account;
	}
	
	private StringBuilder sb;
	
	@Override	
	public void startDocument() throws SAXException {
		// A new buffer per document. characters() may deliver one text node in several chunks, and
		// each chunk is appended here.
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
    	// The buffer resets after every end tag, so an element's text is what it gathered since the
    	// previous one; trim() drops the whitespace between tags.
    	if("name".equals(localName)){
    		account.setName(sb.toString().trim());
    		sb.setLength(0);
    	}else if("nickname".equals(localName)){
    		account.setNickName(sb.toString().trim());
    		sb.setLength(0);
        }else if("picture".equals(localName)){
    		account.setPicture(sb.toString().trim());
    		sb.setLength(0);
        }else if("email".equals(localName)){
    		account.setEmail(sb.toString().trim());
    		sb.setLength(0);
        }else if("fbid".equals(localName)){
    		try{
    			// A missing or non-numeric fbid becomes 0 instead of failing the parse.
    			account.setFbid(Long.parseLong(sb.toString().trim()));
    		}catch (Exception e){
    			account.setFbid(0L);
    		}
    		sb.setLength(0);
        }else if("message".equals(localName)){
    		account.setMessage(sb.toString().trim());
    		sb.setLength(0);
        }
    	// Unknown elements, such as a wrapping parent, only clear the buffer here.
    	sb.setLength(0);
	}
}
