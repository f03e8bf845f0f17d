package com.prilatec.sdk.arpm.model;

import org.json.JSONObject;

/** The label data of one ad-list response (empty when the response has none). */
public class ARPMEntry {
    private final JSONObject label;

    public ARPMEntry(JSONObject label) {
        // A null label becomes an empty object, so toString never throws.
        this.label = label == null ? new JSONObject() : label;
    }

    @Override
    public String toString() {
        return label.toString();
    }
}
