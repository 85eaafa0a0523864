/*
 * Reads one ad header from an XML stream through SAX callbacks. An adhead start tag creates the
 * header. After that, each end tag for a known field parses the text buffered since the previous
 * end tag into it, using Integer.parseInt for the integer fields, and clears the buffer. getAdHead
 * returns null until an adhead tag is seen, and a later adhead replaces the earlier header.
 */
package com.l.adlib_android;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class AdHeadXmlHandler extends DefaultHandler {

	private ahead head;

	private StringBuilder textBuffer;

	public void startDocument() throws SAXException {
		super.startDocument();
		// Initialize variables
		textBuffer = new StringBuilder();
	}

	public final ahead getAdHead() {
		return this.head;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equalsIgnoreCase("adhead")) {
			this.head = new ahead();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (this.head != null) {
			if (localName.equalsIgnoreCase("adid")) {
				// Text that is not a number in a numeric field throws NumberFormatException out of
				// the parse.
				head.setAdId(Integer.parseInt(textBuffer.toString()));
			} else if (localName.equalsIgnoreCase("showtime")) {
				head.setShowTime(Integer.parseInt(textBuffer.toString()));
			} else if (localName.equalsIgnoreCase("turns")) {
				head.setTurns(Integer.parseInt(textBuffer.toString()));
			} else if (localName.equalsIgnoreCase("adtype")) {
				head.setAdType(Integer.parseInt(textBuffer.toString()));
			} else if (localName.equalsIgnoreCase("uri")) {
				head.setUri(textBuffer.toString());
			} else if (localName.equalsIgnoreCase("lastposition")) {
				head.setLastPosition(Integer.parseInt(textBuffer.toString()));
			} else if (localName.equalsIgnoreCase("adhead")) {
			}
			// Lets empty the string builder
			textBuffer.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Lets get the just read characters and append them to current String
		// buffer
		textBuffer.append(ch, start, length);
	}
}
