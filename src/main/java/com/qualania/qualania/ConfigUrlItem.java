/*
 * Mutable pair of a URL path and its override action, kept in AppConfig's main path list.
 */
package com.qualania.qualania;

public class ConfigUrlItem {
    public String url;
    public String action;

    public ConfigUrlItem() {
        this.url = "";
        this.action = "";
    }

    public ConfigUrlItem(String url, String action) {
        this.url = url;
        this.action = action;
    }
}
