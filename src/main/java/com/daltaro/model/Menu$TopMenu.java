package com.daltaro.model;

import java.util.List;

/**
 * Menu shape selected by "name" = "top.menu"; items and actionButtonItem stay null when absent
 * from the JSON.
 */
public class Menu$TopMenu extends Menu
{
    static final long serialVersionUID = -1158344356067299774L;

    private List<Menu$MenuItem> items;
    private Menu$MenuItem actionButtonItem;

    public List<Menu$MenuItem> getMenuItems()
    {
        return items;
    }

    public Menu$MenuItem getActionButtonItem()
    {
        return actionButtonItem;
    }

    public String toString()
    {
        return "TopMenu{" +
                "items=" + items +
                ", actionButtonItem=" + actionButtonItem +
                '}';
    }
}
