package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogApp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable catalog group with its apps. This class never assigns its own fields, so the
 * getters return default values unless the fields are filled from elsewhere.
 */
public class CatalogGroup implements Serializable {
    private String name;
    private int id;
    private int count;
    private int order;
    private ArrayList<CatalogApp> items;
    private boolean selected;

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getCount() {
        return count;
    }

    public int getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public ArrayList<CatalogApp> getItems() {
        return items;
    }
}
