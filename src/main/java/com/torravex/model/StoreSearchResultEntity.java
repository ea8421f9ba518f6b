/*
 * Holds a search result table: column keys, body rows as maps from key to cell text, and a footer
 * string. Nothing here checks that each row's keys match the keys list.
 */
package com.torravex.model;

import java.util.List;
import java.util.Map;

/**
 * A store search result: body rows keyed by the column keys.
 */
public final class StoreSearchResultEntity {
    private List<String> keys;
    private List<Map<String, String>> body;
    private String footer;

    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public List<Map<String, String>> getBody() {
        return body;
    }

    public void setBody(List<Map<String, String>> body) {
        this.body = body;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}
