/*
 * Parses an image-list XML string with a pull parser into PhotoModle objects, one for each image
 * element. Each id comes from the element's first attribute, and the name and url come from child
 * elements' text. As a side effect, a version element's first attribute is stored in the static
 * MainActivity.updatetime. The list is created on the START_DOCUMENT event, so it comes back empty
 * when no image elements appear.
 */
package com.evlenex.beautygirl;

import com.evlenex.beautygirl.modle.PhotoModle;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UrlPullParse {

	public static ArrayList<PhotoModle> parse(String imageUrlXml)
			throws XmlPullParserException, IOException {

		ArrayList<PhotoModle> photolist = null;

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new StringReader(imageUrlXml));

		int eventType = parser.getEventType();

		PhotoModle photoModle = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				photolist = new ArrayList<PhotoModle>();

				break;

			case XmlPullParser.START_TAG:

				if (parser.getName().equals("version")) {
					// Takes the first attribute by position, whatever its name.
					MainActivity.updatetime=parser.getAttributeValue(0);
				}
				if (parser.getName().equals("image")) {

					photoModle = new PhotoModle();
					photoModle.setId(parser.getAttributeValue(0));
				}

				else if (photoModle != null) {

					if (parser.getName().equals("name")) {

						// nextText leaves the parser on the child's END_TAG, so the next() call
						// steps past it and the switch never sees it.
						photoModle.setName(parser.nextText());

					} else if (parser.getName().equals("url")) {

						photoModle.setUrl(parser.nextText());
					}

				}
				break;

			case XmlPullParser.END_TAG:

				if (parser.getName().equals("image")) {

					// A closing image tag adds the model even when a name or url child was absent,
					// leaving those fields as PhotoModle's defaults.
					photolist.add(photoModle);
					photoModle = null;
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		return photolist;

	}
}
