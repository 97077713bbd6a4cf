/*
 * Jackson reads the "name" property to choose the class: "solidColor.background" gives
 * SolidColorBackground and "video.background" gives VideoBackground. The base class adds no
 * fields, so only the runtime type tells the kinds apart. The base toString prints empty braces,
 * and each subclass prints its one field.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The "name" property picks the kind of background; an absent or unknown name gives a plain
 * Background, which draws nothing.
 */
@JsonSubTypes({
        // Names must match exactly, case included; "solidcolor.background" matches neither type
        // and gives the default Background.
        @JsonSubTypes.Type(value = Background.SolidColorBackground.class, name = "solidColor.background"),
        @JsonSubTypes.Type(value = Background.VideoBackground.class, name = "video.background")
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "name",
        defaultImpl = Background.class)
public class Background extends Entity
{
    private static final long serialVersionUID = -4390232606883431651L;

    @Override
    public String toString()
    {
        return "Background{" + '}';
    }

    /**
     * A background of one color.
     */
    public static class SolidColorBackground extends Background
    {
        private static final long serialVersionUID = 5018325735094407718L;

        private Color color;

        /**
         * Throws NullPointerException when the JSON had no "color".
         */
        public int getColor()
        {
            return color.getColor();
        }

        @Override
        public String toString()
        {
            return "SolidColorBackground{" + "color=" + color + '}';
        }
    }

    /**
     * A background that plays the video found at sequenceURL.
     */
    public static class VideoBackground extends Background
    {
        private static final long serialVersionUID = -2798373418227911542L;

        private String sequenceURL;

        public String getSequenceURL()
        {
            return sequenceURL;
        }

        @Override
        public String toString()
        {
            return "VideoBackground{" + "sequenceURL='" + sequenceURL + '\'' + '}';
        }
    }
}
