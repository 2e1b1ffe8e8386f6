package com.qualania.qualania;

/**
 * Holds a single URL string; the default constructor leaves it empty.
 */
public class UrlItem {
    public String url;

    public UrlItem() {
        this.url = "";
    }

    public UrlItem(String url) {
        this.url = url;
    }
}
