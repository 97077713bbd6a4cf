package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Only "top.menu" maps to a subclass; any other "name" gives a bare Menu with no items.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(value = Menu$TopMenu.class, name = "top.menu")
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "name",
        defaultImpl = Menu.class)
public class Menu extends Entity
{
    static final long serialVersionUID = 3249812116421873792L;

    public String toString()
    {
        return "Menu{" + '}';
    }
}
