package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The text bar type name is split across two literals but joins to "textbar.multiScreenSelector";
 * unknown names give a plain MultiScreenSelector.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(value = MultiScreenSelector$BasicMultiScreenSelector.class,
                name = "basic.multiScreenSelector"),
        @JsonSubTypes.Type(value = MultiScreenSelector$TextBarScreenSelector.class, name = "textbar" +
                ".multiScreenSelector"),
        @JsonSubTypes.Type(value = MultiScreenSelector$RoundedMultiScreenSelector.class,
                name = "rounded.multiScreenSelector")
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "name",
        defaultImpl = MultiScreenSelector.class)
public class MultiScreenSelector extends Entity
{
    static final long serialVersionUID = 3987074889046637685L;

    private Background background;

    public String toString()
    {
        return "MultiScreenSelector{" + "background=" + background + '}';
    }

    public Background getBackground()
    {
        return background;
    }
}
