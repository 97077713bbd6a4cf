/*
 * Models a stream cell's style as read from JSON, with Jackson choosing the subclass from the
 * "name" property and falling back to plain StreamCell when the name is missing or not listed. The
 * overlay and sleek subclasses add colour fields, read through getters that unwrap Color into an
 * int.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A name such as "inset.streamCell" yields InsetStreamCell; any other name, or none, yields a base
 * StreamCell holding only background and showComments.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "name",
        defaultImpl = StreamCell.class
)
@JsonSubTypes({
        @JsonSubTypes.Type(value = StreamCell.TitleOverlayStreamCell.class, name = "titleOverlay.streamCell"),
        @JsonSubTypes.Type(value = StreamCell.PartialOverlayStreamCell.class, name = "partialOverlay.streamCell"),
        @JsonSubTypes.Type(value = StreamCell.InsetStreamCell.class, name = "inset.streamCell"),
        @JsonSubTypes.Type(value = StreamCell.SleekStreamCell.class, name = "sleek.streamCell")
})
public class StreamCell extends Component {
    static final long serialVersionUID = -1609046614199667292L;

    private Background background;
    private boolean showComments;

    public Background getBackground() {
        return background;
    }

    public boolean showComments() {
        return showComments;
    }

    @Override
    public String toString() {
        return "StreamCell{" +
                "showComments=" + showComments +
                ", background=" + background +
                '}';
    }

    // Adds no fields; only its type and toString differ from the base.
    public static class InsetStreamCell extends StreamCell {
        static final long serialVersionUID = -1555026174235328463L;

        @Override
        public String toString() {
            return "InsetStreamCell{" +
                    super.toString() +
                    '}';
        }
    }

    public static class PartialOverlayStreamCell extends StreamCell {
        static final long serialVersionUID = -3443364189315272803L;

        /**
         * Keys are dotted JSON names, and both must be present in the JSON, because the getters
         * below call getColor on them with no null check.
         */
        @JsonProperty("color.accent")
        private Color colorAccent;

        @JsonProperty("color.text.accent")
        private Color colorTextAccent;

        public int getColorAccent() {
            return colorAccent.getColor();
        }

        public int getColorTextAccent() {
            return colorTextAccent.getColor();
        }

        @Override
        public String toString() {
            return "PartialOverlayStreamCell{" +
                    super.toString() +
                    ", colorAccent=" + colorAccent +
                    ", colorTextAccent=" + colorTextAccent +
                    '}';
        }
    }

    public static class SleekStreamCell extends StreamCell {
        static final long serialVersionUID = 3078361655276603270L;

        /**
         * Same rule as PartialOverlayStreamCell: the getters dereference these fields, so a reply
         * lacking "color.text" or "color.text.content" makes them throw NullPointerException.
         */
        @JsonProperty("color.text")
        private Color colorText;

        @JsonProperty("color.text.content")
        private Color colorTextContent;

        public int getColorText() {
            return colorText.getColor();
        }

        public int getColorTextContent() {
            return colorTextContent.getColor();
        }

        @Override
        public String toString() {
            return "SleekStreamCell{" +
                    super.toString() +
                    ", colorText=" + colorText +
                    ", colorTextContent=" + colorTextContent +
                    '}';
        }
    }

    // Adds no fields over StreamCell; the type alone tells this name apart.
    public static class TitleOverlayStreamCell extends StreamCell {
        static final long serialVersionUID = 7417096977389371719L;

        @Override
        public String toString() {
            return "TitleOverlayStreamCell{" +
                    super.toString() +
                    '}';
        }
    }
}
