/*
 * Turns a VAST document into one of three responses. Each Ad element is either an InLine ad, whose
 * linear creatives with a playable progressive media file become candidates grouped in one ad set
 * per ad, or a Wrapper, whose VASTAdTagURI becomes the next source to fetch. Playable ads win over
 * wrappers, and a document with neither, or one that fails to parse, becomes an ErrorResponse.
 * Every result carries the source URL and the VAST version attribute.
 */
package com.misavo.library.request;

import com.misavo.library.model.AdCandidate;
import com.misavo.library.model.AdSet;
import com.misavo.library.model.AdSource;
import com.misavo.library.model.XmlNode;
import com.misavo.library.logging.Logger;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a VAST answer: inline linear ads become an AdResponse (one AdSet per ad), wrappers a
 * SourcesResponse with the next ad tag, anything else an ErrorResponse.
 */
public class VastParser {
    /** AdCandidate type of an in-stream (linear) ad. */
    public static final int TYPE_IN = 1;

    /**
     * Parse failures never throw out of this method; they come back as an ErrorResponse.
     */
    public static Response parse(String data, AdSource from) {
        XmlNode vast;
        try {
            // The string is re-encoded as UTF-8 bytes before DOM parsing, and any exception from
            // the parser factory or from the XML itself falls into the catch.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(data.getBytes("UTF-8")));
            vast = new XmlNode(document.getDocumentElement());
        } catch (Exception e) {
            return new ErrorResponse("Unreadable ad response from " + from.url + ": " + e);
        }
        // The root element must be named exactly "VAST".
        if (!"VAST".equals(vast.element.getNodeName())) {
            return new ErrorResponse("Not a VAST response from " + from.url);
        }

        // Both collections are filled during the same pass; which one is returned is decided only
        // after every Ad has been read.
        AdResponse ads = new AdResponse();
        SourcesResponse sources = new SourcesResponse();
        for (XmlNode ad : vast.children("Ad")) {
            XmlNode inline = ad.child("InLine");
            XmlNode wrapper = ad.child("Wrapper");
            // An Ad with both InLine and Wrapper is treated as inline, and its wrapper is ignored.
            if (inline != null) {
                AdSet set = new AdSet(TYPE_IN);
                for (XmlNode creative : creatives(inline)) {
                    XmlNode linear = creative.child("Linear");
                    String mediaUrl = linear == null ? null : mediaUrl(linear);
                    // A creative without a Linear element, or without a usable media file, is
                    // skipped rather than failing the whole ad.
                    if (mediaUrl == null) continue;

                    AdCandidate candidate = new AdCandidate(TYPE_IN);
                    candidate.title = inline.text("AdTitle");
                    candidate.mediaUrl = mediaUrl;
                    candidate.sourceTag = from.url;
                    // A missing id attribute reads as an empty string, not null.
                    candidate.originId = ad.attribute("id");
                    candidate.creativeId = creative.attribute("id");
                    candidate.preferredId = "";
                    candidate.companionId = "";
                    candidate.networkId = inline.text("AdSystem");
                    candidate.adapterName = "VAST";
                    candidate.createdAt = System.currentTimeMillis();
                    // The Linear node carries the parsed Duration in seconds.
                    candidate.xmlNode = linear;
                    XmlNode clicks = linear.child("VideoClicks");
                    // The ClickThrough parameter is set only when VideoClicks has a ClickThrough
                    // child, so the key is otherwise absent.
                    if (clicks != null && clicks.text("ClickThrough") != null) {
                        candidate.params.put("ClickThrough", clicks.text("ClickThrough"));
                    }
                    set.items.add(candidate);
                    // A later creative with the same id, including several with an empty id,
                    // replaces the earlier lookup entry while both stay in the items list.
                    set.lookup.put(candidate.creativeId, candidate);
                }
                // An InLine ad with no playable creative adds no empty set.
                if (!set.items.isEmpty()) ads.addAd(set);
            } else if (wrapper != null && wrapper.text("VASTAdTagURI") != null) {
                AdSource next = new AdSource();
                next.url = wrapper.text("VASTAdTagURI");
                sources.sources.add(next);
            }
        }

        Response response;
        // Any playable ad is preferred over any wrapper, even when the document contains both.
        if (ads.countItems() > 0) {
            response = ads;
        } else if (!sources.sources.isEmpty()) {
            response = sources;
        } else {
            response = new ErrorResponse("No playable ad in response from " + from.url);
        }
        response.url = from.url;
        // A missing version attribute leaves the type as "VAST " with nothing after the space.
        response.type = "VAST " + vast.attribute("version");
        Logger.debug("Parsed " + response.type + " response, status " + response.getStatus());
        return response;
    }

    private static List<XmlNode> creatives(XmlNode inline) {
        XmlNode creatives = inline.child("Creatives");
        return creatives == null ? new ArrayList<XmlNode>() : creatives.children("Creative");
    }

    /**
     * The first progressive media file in a video type the platform player reads, or null.
     */
    private static String mediaUrl(XmlNode linear) {
        XmlNode files = linear.child("MediaFiles");
        if (files == null) return null;
        for (XmlNode file : files.children("MediaFile")) {
            String type = file.attribute("type");
            String url = file.getText();
            // The first file in document order wins if its URL is non-empty, its delivery is not
            // "streaming", and its type is MP4, 3GPP or WebM.
            if (url.length() > 0 && !"streaming".equals(file.attribute("delivery"))
                    && ("video/mp4".equals(type) || "video/3gpp".equals(type) || "video/webm".equals(type))) {
                return url;
            }
        }
        return null;
    }
}
