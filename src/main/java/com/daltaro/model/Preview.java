/*
 * Pairs a preview's type tag with one data string and a list of image assets. Nothing here
 * interprets data, so callers must check getType before treating it as a URL; any field missing
 * from JSON stays null.
 */
package com.daltaro.model;

import java.util.List;

/**
 * Preview of a sequence or user: a typed data value (a URL when the type is url) and the image
 * renditions.
 */
public class Preview extends Entity
{
    private static final long serialVersionUID = -6829411826385604164L;

    private Type type;
    private String data;
    private List<PreviewAsset> assets;

    public List<PreviewAsset> getAssets()
    {
        return assets;
    }

    public String getData()
    {
        return data;
    }

    public Type getType()
    {
        return type;
    }

    @Override
    public String toString()
    {
        return "Preview{" + "type=" + type + ", data='" + data + '\'' + ", assets=" + assets + '}';
    }
}
