package com.qualania.qualania;

/**
 * One user-facing string, addressed by id. Overrides may replace its value.
 */
public class StringItem {
    public String id;
    public String value;

    public StringItem() {
        this.id = "";
        this.value = "";
    }

    public StringItem(String id, String value) {
        this.id    = id;
        this.value = value;
    }
}
