/*
 * Describes one preview image by its URL, type and pixel size, and supplies a comparator that
 * orders such assets by width.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Comparator;

public class PreviewAsset extends Entity
{
    private static final long serialVersionUID = -8752943050570213658L;

    /**
     * Sorts in ascending order by width only: widths 320 and 640 give -1, so the 320 asset comes
     * first. Equal widths return 0, and height and type are never compared.
     */
    public static final Comparator<PreviewAsset> sWidthSortComparator = new Comparator<PreviewAsset>()
    {
        @Override
        public int compare(PreviewAsset o1, PreviewAsset o2)
        {
            int returnValue = 0;
            if (o1.getWidth() != o2.getWidth())
            {
                if (o1.getWidth() > o2.getWidth())
                {
                    returnValue = 1;
                }
                else if (o1.getWidth() < o2.getWidth())
                {
                    returnValue = -1;
                }
            }

            return returnValue;
        }
    };

    /**
     * Read from the JSON key imageURL rather than from the field name imageUrl.
     */
    @JsonProperty("imageURL")
    private String imageUrl;
    private String type;
    private int width;
    private int height;

    public int getHeight()
    {
        return height;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getType()
    {
        return type;
    }

    public int getWidth()
    {
        return width;
    }

    public String toString()
    {
        return "PreviewAsset{" +
                "imageUrl='" + imageUrl + '\'' +
                ", type='" + type + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
