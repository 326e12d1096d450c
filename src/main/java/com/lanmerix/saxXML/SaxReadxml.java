/*
 * Parses a fix XML stream with SAX into the FixIAP entries that XMLContentHandler collects; the
 * stream is closed only after a successful parse, so if parsing throws it stays open.
 */
package com.lanmerix.saxXML;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SaxReadxml {
	// XMLContentHandler matches element names by localName, so the parser is namespace-aware.
	public static List<FixIAP> saxXml(InputStream inStream) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		XMLContentHandler handler = new XMLContentHandler();
		parser.parse(inStream, handler);
		inStream.close();
		return handler.getFixIAPs();
	}
}
