/*
 * Builds a list of FixIAP entries from SAX callbacks. startDocument starts a fresh list, and each
 * fix_info start tag creates a new entry. characters then copies the text of the six known child
 * tags into that entry. The matching end tag appends the entry to the list. currentTag is shared
 * between callbacks and cleared at every end tag, so whitespace after a child closes is not
 * stored.
 */
package com.lanmerix.saxXML;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class XMLContentHandler extends DefaultHandler {

	/*
	 Analysis XML Variable
	 */
	private List<FixIAP> fixiaps;//parsed entries
	private FixIAP fixiap;//entry being parsed
	private String currentTag;//current element name
	private static final String IDSTRING = "fix_info"; //element node tag

	//child item tag
	private static final String DEVICE_CHECK = "device_check";
	private static final String EMBLEM_ADD = "emblem_add";
	private static final String NUM_ADD = "num_add";
	private static final String SLOT_UNLOCK = "slot_unlock";
	private static final String PACKAGE_NAME = "package_name";
	private static final String NUM_COUNT = "num_count";

	//set/get parsed list
	public List<FixIAP> getFixIAPs() {
		return fixiaps;
	}
	public void setFixIAPs(List<FixIAP> fixiaps) {
		this.fixiaps = fixiaps;
	}

	@Override
	public void startDocument() throws SAXException {
		// The list is created here, so getFixIAPs returns null before parsing starts unless
		// setFixIAPs was called.
		fixiaps = new ArrayList<>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (IDSTRING.equals(localName)) {
			fixiap = new FixIAP();
		}
		this.currentTag = localName;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text outside any fix_info element is ignored, because no entry exists yet.
		if (null != fixiap) {
			String value = new String(ch, start, length);
			if (DEVICE_CHECK.equals(currentTag)) {
				fixiap.setDevice(value);
			} else if (EMBLEM_ADD.equals(currentTag)) {
				fixiap.setEmblem_Add(value);
			} else if (NUM_ADD.equals(currentTag)) {
				fixiap.setNum_Add(value);
			} else if (SLOT_UNLOCK.equals(currentTag)) {
				fixiap.setSlot_Unlock(value);
			} else if (PACKAGE_NAME.equals(currentTag)) {
				fixiap.setpackage_name(value);
			} else if (NUM_COUNT.equals(currentTag)) {
				fixiap.setNum_Count(value);
			}
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (IDSTRING.equals(localName)) {
			if (null != fixiap) {
				fixiaps.add(fixiap);
				// Clearing the entry keeps text between fix_info elements from being written into
				// an entry that is already in the list.
				fixiap = null;
			}
		}
		this.currentTag = null;
	}
}
