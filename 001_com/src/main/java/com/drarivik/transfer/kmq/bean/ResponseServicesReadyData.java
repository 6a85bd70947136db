/*
 * Holds one map from string keys to integer values for a services-ready response.
 */
package com.drarivik.transfer.kmq.bean;

import java.util.HashMap;
import java.util.Map;

public class ResponseServicesReadyData {

    /**
     * Starts as an empty HashMap, so getFunc returns null only after setFunc(null).
     */
    private Map<String, Integer> func = new HashMap<>();


    public Map<String, Integer> getFunc() {
        return func;
    }

    public void setFunc(Map<String, Integer> func) {
        this.func = func;
    }
}
