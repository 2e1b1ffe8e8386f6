/*
 * Mutable pair mapping one content type to a route code, W or A; route overrides rewrite route in
 * place.
 */
package com.qualania.qualania;

public class ContentRouteItem {
    public String contentType;
    public String route;

    public ContentRouteItem() {
        this.contentType = "";
        this.route = "";
    }

    public ContentRouteItem(String contentType, String route) {
        this.contentType = contentType;
        this.route = route;
    }
}
