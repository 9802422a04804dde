/*
 * Wraps a parsed DOM Document so it can be walked like any XMLNode.
 */
package com.rr.res;

import org.w3c.dom.Document;

/**
 * A parsed XML file. Its only child is the root element, e.g. getChild("COLLADA").
 */
public final class XMLDocument extends XMLNode {

	XMLDocument(Document document) {
		super(document);
	}
}
