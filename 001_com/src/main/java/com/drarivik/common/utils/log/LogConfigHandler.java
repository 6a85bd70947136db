/*
 * SAX handler that turns a log config document into a list of LogRule objects. startDocument
 * creates the list. Each logprint element starts a rule named by its first attribute. Text inside
 * isprint or iswrite child elements sets that rule's flag, and the closing logprint tag adds the
 * rule to the list. getRules returns null until a parse has begun.
 */
package com.drarivik.common.utils.log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public final class LogConfigHandler extends DefaultHandler {
	private List<LogRule> rules;
	private String currentTag;
	private LogRule currentRule;

	public LogConfigHandler() {
	}

	public final List<LogRule> getRules() {
		return rules;
	}

	@Override
	public final void startDocument() {
		rules = new ArrayList<LogRule>();
	}

	// Never resolve external entities from the config file
	@Override
	public final InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public final void characters(char ch[], int start, int length) {
		if (currentTag != null) {
			// parseBoolean gives true only for "true" in any letter case, so any other text sets
			// the flag to false.
			boolean flag = Boolean.parseBoolean(new String(ch, start, length));
			if ("isprint".equals(currentTag))
				currentRule.setPrint(flag);
			if ("iswrite".equals(currentTag))
				currentRule.setWrite(flag);
		}
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		// A parser that is not namespace-aware leaves localName empty, so the qualified name is
		// used instead.
		if (localName == null || localName.isEmpty())
			localName = qName;
		if ("logprint".equals(localName)) {
			currentRule = new LogRule();
			currentRule.setName(attributes.getValue(0).trim());
		}
		currentTag = localName;
	}

	@Override
	public final void endElement(String uri, String localName, String name) {
		if (localName == null || localName.isEmpty())
			localName = name;
		if ("logprint".equals(localName)) {
			rules.add(currentRule);
			currentRule = null;
		}
		// Clearing the tag here stops whitespace between elements from being parsed as a flag
		// value.
		currentTag = null;
	}
}
