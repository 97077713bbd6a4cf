/*
 * Describes an image read from JSON: its URL under the key "imageURL", a scale, a tint Color and a
 * nested list of further TemplateImage entries.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TemplateImage extends Entity {
    static final long serialVersionUID = -6200039423017622415L;

    @JsonProperty("imageURL")
    private String imageUrl;

    private int scale;

    private Color tintColor;

    /**
     * Recursive: each element is itself a TemplateImage, so sets may nest inside sets; the field
     * stays null when the key is absent.
     */
    private List<TemplateImage> imageSet;

    public List<TemplateImage> getImageSet() {
        return imageSet;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getScale() {
        return scale;
    }

    public Color getTintColor() {
        return tintColor;
    }

    @Override
    public String toString() {
        return "TemplateImage{" +
                "imageUrl='" + imageUrl + '\'' +
                ", scale=" + scale +
                ", tintColor=" + tintColor +
                ", imageSet=" + imageSet +
                '}';
    }
}
