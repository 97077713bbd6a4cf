/*
 * Wraps a DOM element with lookups for direct children, trimmed text and attributes, which is what
 * the VAST parser walks. Every wrapper also parses its own "Duration" child into seconds when it
 * is built.
 */
package com.misavo.library.model;

import com.misavo.library.util.StringUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed element of an ad response. For a linear creative, duration holds its "Duration"
 * (HH:MM:SS or HH:MM:SS.mmm) in seconds, 0 when absent.
 */
public class XmlNode {
    public final Element element;
    public float duration;

    public XmlNode(Element element) {
        this.element = element;
        // This runs for every wrapped element, including ones without a Duration child, which end
        // up with 0.
        this.duration = parseTime(text("Duration"));
    }

    public String attribute(String name) {
        // DOM returns an empty string, not null, for a missing attribute.
        return element.getAttribute(name);
    }

    /**
     * Direct children with the given tag name, in document order.
     */
    public List<XmlNode> children(String name) {
        List<XmlNode> result = new ArrayList<XmlNode>();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Only element children whose tag name matches are kept; text and whitespace nodes are
            // skipped, and grandchildren are never searched.
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                result.add(new XmlNode((Element) node));
            }
        }
        return result;
    }

    /**
     * First direct child with the given tag name, or null.
     */
    public XmlNode child(String name) {
        // Builds the whole list just to take its head, so a null result means no child has that
        // name.
        List<XmlNode> found = children(name);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Trimmed text of the first direct child with the given tag name, or null.
     */
    public String text(String name) {
        XmlNode node = child(name);
        return node == null ? null : node.getText();
    }

    public String getText() {
        // getTextContent joins the text of all descendants before trimming, so nested markup
        // collapses into one string.
        return element.getTextContent().trim();
    }

    /**
     * Seconds in a "HH:MM:SS(.mmm)" time; unreadable parts count as 0.
     */
    public static float parseTime(String time) {
        if (time == null) return 0;
        float seconds = 0;
        // Each part shifts the running total by 60; for example "00:01:30.5" gives 0, then 1, then
        // 1*60+30.5 = 90.5, and a bare "30" gives 30.
        for (String part : time.trim().split(":")) {
            seconds = seconds * 60 + StringUtils.parseNonNegativeFloat(part);
        }
        return seconds;
    }
}
