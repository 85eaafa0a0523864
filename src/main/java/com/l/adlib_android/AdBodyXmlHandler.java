/*
 * Collects ad bodies from an XML stream through SAX callbacks. An aditem start tag begins a new
 * body. Characters accumulate in one buffer, each known end tag hands the buffered text to the
 * matching setter, and the buffer is then cleared. The aditem end tag appends the finished body to
 * the list that getAdBodies returns.
 */
package com.l.adlib_android;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class AdBodyXmlHandler extends DefaultHandler {

	/**
	 * Raw list of abody objects in document order; it is null until startDocument runs.
	 */
	@SuppressWarnings("unchecked")
	private List bodies;

	private StringBuilder textBuffer;

	private abody currentBody;

	// This will be called when document parsing starts
	public void startDocument() throws SAXException {
		super.startDocument();

		// Initialize variables
		bodies = new ArrayList();
		textBuffer = new StringBuilder();
	}

	// Returns the ad bodies collected while parsing
	public final List getAdBodies() {
		return bodies;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Tags are matched by localName, ignoring case, and localName is only filled in by a
		// namespace-aware parser.
		if (localName.equalsIgnoreCase("aditem")) {
			this.currentBody = new abody();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// Until the first aditem starts, end tags store nothing and the buffer is not cleared.
		if (this.currentBody != null) {
			if (localName.equalsIgnoreCase("type")) {
				currentBody.setType(textBuffer.toString());
			} else if (localName.equalsIgnoreCase("content")) {
				currentBody.setContent(textBuffer.toString());
			} else if (localName.equalsIgnoreCase("title")) {
				currentBody.setTitle(textBuffer.toString());
			} else if (localName.equalsIgnoreCase("message")) {
				currentBody.setMessage(textBuffer.toString());
			} else if (localName.equalsIgnoreCase("footercaption")) {
				currentBody.setFooterCaption(textBuffer.toString());
			} else if (localName.equalsIgnoreCase("feeuri")) {
				currentBody.setFeeUri(textBuffer.toString());
			} else if (localName.equalsIgnoreCase("action")) {
				currentBody.setAction(textBuffer.toString());
			} else if (localName.equalsIgnoreCase("actdata")) {
				currentBody.setActionData(textBuffer.toString());
			} else if (localName.equalsIgnoreCase("width")) {
				// Width text that is not a number throws NumberFormatException out of the parse.
				currentBody.setWidth(Integer.parseInt(textBuffer.toString()));
			} else if (localName.equalsIgnoreCase("aditem")) {
				this.bodies.add(currentBody);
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
