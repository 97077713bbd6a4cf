/*
 * Holds one node of content read from JSON: its id from node_id, share URL, display order, and
 * lists of assets and interactions, each with a plain getter and setter.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Node extends Entity
{
    private static final long serialVersionUID = 2037478821567030301L;

    @JsonProperty ("node_id")
    private String id;

    @JsonProperty ("share_url")
    private String shareUrl;

    /**
     * A primitive int, so a JSON object without display_order leaves it at 0, the same as an
     * explicit 0.
     */
    @JsonProperty ("display_order")
    private int displayOrder;

    /**
     * Stored and returned as the same list objects. Either list may be null if the JSON omitted
     * its key.
     */
    private List<Asset> assets;
    private List<Interaction> interactions;

    public List<Asset> getAssets()
    {
        return assets;
    }

    public int getDisplayOrder()
    {
        return displayOrder;
    }

    public String getId()
    {
        return id;
    }

    public List<Interaction> getInteractions()
    {
        return interactions;
    }

    public String getShareUrl()
    {
        return shareUrl;
    }

    public void setAssets(List<Asset> assets)
    {
        this.assets = assets;
    }

    public void setDisplayOrder(int displayOrder)
    {
        this.displayOrder = displayOrder;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setInteractions(List<Interaction> interactions)
    {
        this.interactions = interactions;
    }

    public void setShareUrl(String shareUrl)
    {
        this.shareUrl = shareUrl;
    }

    /**
     * The nested lists print through their elements' own toString.
     */
    public String toString()
    {
        return "Node{" +
                "id='" + id + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", displayOrder=" + displayOrder +
                ", assets=" + assets +
                ", interactions=" + interactions +
                '}';
    }
}
