/*
 * SAX handler that starts a new Xml at each xml element and stores every other element's text
 * under its name in the latest one; elements before the first xml element are ignored.
 */
package com.jalvilio.tools;

import com.jalvilio.beans.Xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 把每个 &lt;xml&gt; 元素解析为一个 Xml，子元素的文字按元素名存入
 */
public class SAXPraserHelper extends DefaultHandler {

	private List<Xml> list = new ArrayList<Xml>();
	private Xml current;
	private StringBuilder text = new StringBuilder();

	public List<Xml> getList() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("xml")) {
			current = new Xml();
			list.add(current);
		}
		// Cleared at each start tag, and characters appends to it because one text may arrive in
		// several chunks.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// A repeated element name overwrites the earlier value.
		if (current != null && !qName.equals("xml"))
			current.put(qName, text.toString());
	}
}
