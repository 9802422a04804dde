/*
 * Wraps a DOM node and hands out new XMLNode wrappers for its element children, filtered by tag
 * name or by attribute value, along with the node's trimmed text and its attributes. Every lookup
 * walks the DOM children again and builds a new list, so nothing is cached.
 */
package com.rr.res;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Read-only view of an XML node. Children are element children only, in document order, so text
 * and whitespace between elements are skipped.
 */
public class XMLNode {

	/**
	 * The text of one attribute; a missing attribute reads as an empty string.
	 */
	public static final class Attribute {
		private final String m_value;

		Attribute(String value) {
			m_value = value;
		}

		public String getString() {
			return m_value;
		}

		public int getInt() {
			// Throws NumberFormatException on the empty string of a missing attribute or on text
			// that is not an integer.
			return Integer.parseInt(m_value);
		}
	}

	private final Node m_node;

	XMLNode(Node node) {
		m_node = node;
	}

	/** Returns the first child element with this name, or null. */
	public XMLNode getChild(String name) {
		List<XMLNode> children = getChildren(name);
		return children.isEmpty() ? null : children.get(0);
	}

	public List<XMLNode> getChildren() {
		return getChildren(null);
	}

	/** Returns the child elements with this name; a null name gives all of them. */
	public List<XMLNode> getChildren(String name) {
		List<XMLNode> children = new ArrayList<XMLNode>();
		for (Node child = m_node.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Matching on getNodeName makes the name test exact and case-sensitive.
			if (child.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(child.getNodeName())))
				children.add(new XMLNode(child));
		}
		return children;
	}

	/** Returns the first child element, or null. */
	public XMLNode getFirstChild() {
		return getChild(null);
	}

	/** Returns the first child element whose attribute has this value, or null. */
	public XMLNode getChildByAttribute(String attribute, String value) {
		for (XMLNode child : getChildren()) {
			// A missing attribute reads as an empty string, so an empty value also matches
			// children that lack the attribute; a null value throws NullPointerException.
			if (value.equals(child.getAttribute(attribute).getString()))
				return child;
		}
		return null;
	}

	/** Returns the text content with leading and trailing whitespace removed. */
	public String getValue() {
		return m_node.getTextContent().trim();
	}

	public Attribute getAttribute(String name) {
		// For a node that is not an Element, such as the document itself, every attribute reads as
		// empty.
		return new Attribute(m_node instanceof Element ? ((Element) m_node).getAttribute(name) : "");
	}
}
