/*
 * Maps the template's content view JSON onto a small class family chosen by the "name" property.
 * Jackson reads "name" first and instantiates the matching nested subclass; any other value, or
 * none, falls back to the base class, which carries only the play-video icon. Each subclass adds
 * its own fields and chains its toString to the base one.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * How content is shown; the "name" property picks the kind, an absent or unknown name gives a
 * plain ContentView.
 */
@JsonSubTypes({
        // These names must match the template's strings exactly; a mismatch does not fail but
        // silently yields a plain ContentView because of defaultImpl.
        @JsonSubTypes.Type(value = ContentView.StandardContentView.class, name = "standard.contentView"),
        @JsonSubTypes.Type(value = ContentView.LightweightContentView.class, name = "lightweight.contentView")
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "name",
        defaultImpl = ContentView.class)
public class ContentView extends Entity
{
    private static final long serialVersionUID = 1377232513416961470L;

    private TemplateImage playVideoIcon;

    public TemplateImage getPlayVideoIcon()
    {
        return playVideoIcon;
    }

    @Override
    public String toString()
    {
        return "ContentView{" + "playVideoIcon=" + playVideoIcon + '}';
    }

    /**
     * The full content view, with the poll "or" icon and the ballistic count switch.
     */
    public static class StandardContentView extends ContentView
    {
        private static final long serialVersionUID = -7795787640155457227L;

        private TemplateImage orIcon;
        /**
         * A primitive boolean, so an absent key reads as false.
         */
        private boolean showBallisticCount;

        public TemplateImage getOrIcon()
        {
            return orIcon;
        }

        public boolean getShowBallisticCount()
        {
            return showBallisticCount;
        }

        @Override
        public String toString()
        {
            return "StandardContentView{" +
                    "orIcon=" + orIcon +
                    ", showBallisticCount=" + showBallisticCount +
                    ", " + super.toString() +
                    '}';
        }
    }

    /**
     * The first-time content: a stream of welcome videos at sequenceURL, with its own tracking.
     */
    public static class LightweightContentView extends ContentView
    {
        private static final long serialVersionUID = 4434520473567618032L;

        /**
         * The JSON key keeps its sequenceURL spelling, which the field name alone would not match.
         */
        @JsonProperty("sequenceURL")
        private String sequenceUrlPath;
        /**
         * Declared here because ContentView extends Entity rather than Component, so it does not
         * inherit Component's tracking.
         */
        private Tracking tracking;

        public String getSequenceUrlPath()
        {
            return sequenceUrlPath;
        }

        public Tracking getTracking()
        {
            return tracking;
        }

        @Override
        public String toString()
        {
            return "LightweightContentView{" +
                    "sequenceUrlPath='" + sequenceUrlPath + '\'' +
                    ", tracking=" + tracking +
                    ", " + super.toString() +
                    '}';
        }
    }
}
