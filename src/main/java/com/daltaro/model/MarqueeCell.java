/*
 * Deserializes a marquee cell whose concrete class Jackson picks from the JSON "name" property.
 * "fullscreen.marqueeCell", "blurred.marqueeCell" and "inset.marqueeCell" map to the nested
 * subclasses, and a missing or unregistered name falls back to MarqueeCell itself. The three
 * subclasses add no state: they share the inherited icon and loading background and differ only in
 * runtime type and toString label.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonSubTypes({
        @JsonSubTypes.Type(value = MarqueeCell.FullscreenMarqueeCell.class, name = "fullscreen.marqueeCell"),
        @JsonSubTypes.Type(value = MarqueeCell.BlurredMarqueeCell.class, name = "blurred.marqueeCell"),
        @JsonSubTypes.Type(value = MarqueeCell.InsetMarqueeCell.class, name = "inset.marqueeCell")
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "name",
        defaultImpl = MarqueeCell.class)
public class MarqueeCell extends Component
{
    static final long serialVersionUID = 4675523586616535965L;

    // There are no setters, and the shown code never assigns these two fields, so they hold
    // whatever deserialization put there, or null.
    private TemplateImage orIcon;
    private Background loadingBackground;

    public Background getLoadingBackground()
    {
        return loadingBackground;
    }

    public TemplateImage getOrIcon()
    {
        return orIcon;
    }

    public String toString()
    {
        return "MarqueeCell{" + "orIcon=" + orIcon + ", loadingBackground=" + loadingBackground + "}";
    }

    public static class BlurredMarqueeCell extends MarqueeCell
    {
        static final long serialVersionUID = 7454037648262270195L;

        public String toString()
        {
            return "BlurredMarqueeCell{" + super.toString() + "}";
        }
    }

    public static class FullscreenMarqueeCell extends MarqueeCell
    {
        static final long serialVersionUID = 5485569179221179883L;

        public String toString()
        {
            return "FullscreenMarqueeCell{" + super.toString() + "}";
        }
    }

    public static class InsetMarqueeCell extends MarqueeCell
    {
        private static final long serialVersionUID = -8371532100134445779L;

        /**
         * Wraps the parent text, so an empty cell prints as
         * InsetMarqueeCell{MarqueeCell{orIcon=null, loadingBackground=null}}.
         */
        public String toString()
        {
            return "InsetMarqueeCell{" + super.toString() + "}";
        }
    }
}
