package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

/**
 * What a tapped catalog entry hands to the catalog page (page 3): the catalog's id and name, the
 * list type/channel it came from, and the report area.
 */
public class CatalogRequest {
    private int id;
    private String name;
    private int type;
    public int area;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
