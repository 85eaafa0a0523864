package com.l.adlib_android;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the GetAd answer (adhead) and an ad's body (aditem elements). Both return null when the
 * text is not well-formed XML.
 */
public class xparse {

	public static ahead ParserXmlAdHead(String xml) {
		AdHeadXmlHandler handler = new AdHeadXmlHandler();
		return parse(xml, handler) ? handler.getAdHead() : null;
	}

	public static List ParserXmlAdBody(String xml) {
		AdBodyXmlHandler handler = new AdBodyXmlHandler();
		return parse(xml, handler) ? handler.getAdBodies() : null;
	}

	private static boolean parse(String xml, DefaultHandler handler) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// the handlers match on localName, which only a namespace-aware parser fills in
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
			return true;
		} catch (Exception e) {
			util.Log("xml: " + e);
			return false;
		}
	}
}
