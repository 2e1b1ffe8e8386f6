/*
 * Holds one process-wide set of app settings: which content types are shown in a WebView (W) or
 * handed to another app (A), which URL paths stay in the main view, the user message texts, and
 * whether launching other apps is allowed. The constructor fills built-in defaults, and
 * setOverrides later merges a JSON document into those same lists, which the lookup methods then
 * scan. getInstance(Context) must run before the no-argument getInstance, which returns null until
 * then. Lookups use exact, case-sensitive equals and give an empty string or false when nothing
 * matches.
 */
package com.qualania.qualania;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {

    private static final String TAG = "appConfig";
    private static Context       ctx;
    private static AppConfig     instance;

    /**
     * Starts false and becomes true only when an override settings section sets appLauncher to Y;
     * while false, openDoc answers A routes with the noAppLaunch message.
     */
    private boolean              appLauncherActive;
    /**
     * Content type to route pairs: W opens the file in FileActivity, A hands it to another app,
     * and any other value makes openDoc report invalid content.
     */
    private List<ContentRouteItem> contentRoutes;
    /**
     * Paths MainActivity keeps in its own WebView; isMainUrl compares only the url field.
     */
    private List<ConfigUrlItem>    mainActivityUrls;
    /**
     * Message texts looked up by id from openDoc; overrides can replace, add or delete them.
     */
    private List<StringItem>       strings;

    private AppConfig (Context appContext) {
        ctx = appContext;
        appLauncherActive = false;
        setBaseContentTypeRoutes();
        setBaseMainActivityUrls();
        setBaseStrings();
    }

    /**
     * Builds the singleton on the first call only; a context passed on any later call is ignored.
     */
    public static AppConfig getInstance (Context appContext) {
        if(instance == null)
            instance = new AppConfig(appContext);
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run once, which WebAppInterface and
     * MainActivity's link handler rely on.
     */
    public static AppConfig getInstance() {
        return instance;
    }

    public boolean isAppLaunchActive () {
        return appLauncherActive;
    }

    /**
     * Setting i to the size ends the scan after the first match. A null url never matches because
     * equals(null) is false, so such links count as outside the main paths.
     */
    public boolean isMainUrl (String url) {
        boolean isMain = false;
        for (int i=0; i < mainActivityUrls.size(); i++) {
            if ( mainActivityUrls.get(i).url.equals (url) ) {
                i = mainActivityUrls.size();
                isMain = true;
            }
        }
        return isMain;
    }

    /**
     * Returns an empty string for an unlisted type; for example IMAGE/PNG does not match
     * image/png, and openDoc then shows invalidContent.
     */
    public String getContentTypeRoute (String contentType) {
       String contentRoute = "";
       for (int i=0; i < contentRoutes.size(); i++) {
           ContentRouteItem rt = contentRoutes.get(i);
           if (rt.contentType.equals(contentType)) {
                contentRoute = rt.route;
                i = contentRoutes.size();
           }
       }
       return contentRoute;
    }

    /**
     * Returns an empty string for an unknown or deleted id, so the resulting alert has no text.
     */
    public String getString (String entryId) {
        String entryValue = "";
        for (int i=0; i < strings.size(); i++) {
            StringItem st = strings.get(i);
            if (st.id.equals(entryId)) {
                entryValue = st.value;
                i = strings.size();
            }
        }
        return entryValue;
    }

    /**
     * Example: {"settings":{"appLauncher":"Y"},"strings":[{"id":"noExtStore","value":"..."}]}
     * turns app launch on and replaces one message. Each section is passed on as JSON text and
     * handled with its own catch, so a bad section leaves the others applied, and missing sections
     * come back empty and are skipped. The outer catch fires only when the whole text is not a
     * JSON object, and then nothing changes.
     */
    public void setOverrides (String jsonOverrides) {
        try {
            JSONObject overrides = new JSONObject(jsonOverrides);
            updateSettingsSection (jsonGetValue (overrides, "settings"));
            updateMainUrlsSection (jsonGetValue (overrides, "mainUrls"));
            updateRoutesSection   (jsonGetValue (overrides, "routes"));
            updateStringsSection  (jsonGetValue (overrides, "strings"));
            updateDebugSection    (jsonGetValue (overrides, "debug"));
        }
        catch(Exception e) {
            // malformed overrides are ignored
        }
    }

    /**
     * When a settings object is present, appLauncher equal to Y turns app launch on, and any other
     * value, including a missing key, turns it off; without the section the flag is kept.
     */
    private void updateSettingsSection (String json) {
        try {
           if (json != "") {
               JSONObject settings = new JSONObject(json);
               if (jsonGetValue(settings,"appLauncher").equals("Y"))
                    appLauncherActive = true;
               else
                   appLauncherActive = false;
           }
        }
        catch(Exception e) {
            // malformed section is ignored
        }
    }

    /**
     * Each entry names a content type and an action: D removes an existing route, any other or
     * missing action replaces its route, or appends a new pair for an unknown type, and D for an
     * unknown type does nothing. Entries apply in array order, so later ones see earlier changes;
     * a non-object entry throws and stops the loop, keeping what was already applied. Example:
     * [{"contentType":"image/tiff","action":"D"},{"contentType":"text/csv","route":"W"}] drops
     * TIFF and adds CSV as a WebView type.
     */
    private void updateRoutesSection (String json) {
        try {
            if (json != "") {
                JSONArray routes = new JSONArray(json);
                for (int i=0; i< routes.length(); i++) {
                    JSONObject route = routes.getJSONObject(i);
                    String g_action = jsonGetValue(route,"action");
                    String g_contentType = jsonGetValue(route,"contentType");
                    String g_route   = jsonGetValue(route,"route");
                    int sourceIndex = -1;
                    for (int j=0; j< contentRoutes.size(); j++) {
                        if (contentRoutes.get(j).contentType.equals (g_contentType)) {
                            sourceIndex = j;
                            j = contentRoutes.size();
                        }
                    }
                    if (sourceIndex > -1) {
                        if (g_action.equals("D"))
                            contentRoutes.remove(sourceIndex);
                        else
                            contentRoutes.get(sourceIndex).route = g_route;
                    }
                    else {
                        if (!g_action.equals("D"))
                            contentRoutes.add(new ContentRouteItem(g_contentType,g_route));
                    }
                }
            }
        }
        catch(Exception e) {
            // malformed section is ignored
        }
    }

    /**
     * Only D changes a listed path, by removing it; any other action on a listed path does
     * nothing, while an unlisted path is appended with its action stored. Example:
     * [{"url":"/help"}] adds /help, so MainActivity then keeps links with that path on the start
     * host.
     */
    private void updateMainUrlsSection (String json) {
        try {
            if (json != "") {
                JSONArray mainUrls = new JSONArray(json);
                for (int i=0; i< mainUrls.length(); i++) {
                    JSONObject mainUrl = mainUrls.getJSONObject(i);
                    String mainUrlPath = jsonGetValue (mainUrl, "url");
                    String mainAction  = jsonGetValue (mainUrl, "action");
                    int sourceIndex = -1;
                    for (int j=0; j< mainActivityUrls.size(); j++) {
                        if (mainActivityUrls.get(j).url.equals(mainUrlPath)) {
                            sourceIndex = j;
                            j = mainActivityUrls.size();
                        }
                    }
                    if (sourceIndex > -1) {
                        if (mainAction.equals("D"))
                            mainActivityUrls.remove (sourceIndex);
                    }
                    else {
                        if (!mainAction.equals("D"))
                          mainActivityUrls.add(new ConfigUrlItem(mainUrlPath,mainAction));
                    }
                }
            }
        }
        catch(Exception e) {
            // malformed section is ignored
        }
    }

    /**
     * Same merge rules as routes, keyed by id: D deletes, otherwise the value is replaced or a new
     * id is appended.
     */
    private void updateStringsSection (String json) {
        try {
            if (json != "") {
                JSONArray gStrings = new JSONArray(json);
                for (int i = 0; i < gStrings.length(); i++) {
                    JSONObject gString = gStrings.getJSONObject(i);
                    String g_id     = jsonGetValue (gString, "id");
                    String g_value  = jsonGetValue (gString, "value");
                    String g_action = jsonGetValue (gString, "action");
                    int sourceIndex = -1;
                    for (int j=0; j < strings.size(); j++) {
                        if (strings.get(j).id.equals(g_id)) {
                            sourceIndex = j;
                            j = strings.size();
                        }
                    }
                    if (sourceIndex > -1) {
                        if (g_action.equals("D"))
                            strings.remove(sourceIndex);
                        else
                            strings.get(sourceIndex).value = g_value;
                    }
                    else {
                        if (!g_action.equals("D"))
                            strings.add(new StringItem(g_id,g_value));
                    }
                }
            }
        }
        catch(Exception e) {
            // malformed section is ignored
        }
    }

    private void updateDebugSection (String json) {
        try {
            if (json != "") {
                JSONObject debugJson = new JSONObject(json);
                // the webView debug flag is read but not applied here
                jsonGetValue(debugJson, "webView").equals("Y");
            }
        }
        catch (Exception e) {
            // malformed section is ignored
        }
    }

    /**
     * Defaults that overrides may later change, drop or extend.
     */
    private void setBaseContentTypeRoutes() {
        // Route is one of W=WebView   A=AppLaunch
        contentRoutes = new ArrayList<>();
        // contentTypes ... MUST be lower case !!
        //
        // start with WebView contents ...
        contentRoutes.add(new ContentRouteItem("image/bmp",  "W"));
        contentRoutes.add(new ContentRouteItem("image/gif",  "W"));
        contentRoutes.add(new ContentRouteItem("image/jpeg", "W"));
        contentRoutes.add(new ContentRouteItem("image/png",  "W"));
        contentRoutes.add(new ContentRouteItem("image/tiff", "W"));
        contentRoutes.add(new ContentRouteItem("text/plain", "W"));
        // App views follow .....
        contentRoutes.add(new ContentRouteItem("audio/wav",   "A"));
        contentRoutes.add(new ContentRouteItem("audio/mpeg",  "A"));
        contentRoutes.add(new ContentRouteItem("video/mp4",   "A"));
        contentRoutes.add(new ContentRouteItem("video/quicktime",  "A"));
        contentRoutes.add(new ContentRouteItem("application/pdf",  "A"));
        contentRoutes.add(new ContentRouteItem("application/rtf",  "A"));
        contentRoutes.add(new ContentRouteItem("application/msword",  "A"));
        contentRoutes.add(new ContentRouteItem("application/vnd.ms-excel", "A"));
        contentRoutes.add(new ContentRouteItem("application/vnd.ms-powerpoint", "A"));
        contentRoutes.add(new ContentRouteItem("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "A"));
        contentRoutes.add(new ContentRouteItem("application/vnd.openxmlformats-officedocument" +
                                               ".spreadsheetml.sheet", "A"));
        contentRoutes.add(new ContentRouteItem("application/vnd.openxmlformats-officedocument" +
                                               ".presentationml.presentation", "A"));
    }

    /**
     * Compared against Uri.getPath(), so these entries carry no host or query.
     */
    private void setBaseMainActivityUrls() {
       mainActivityUrls = new ArrayList<>();
       mainActivityUrls.add(new ConfigUrlItem("/qualania",""));
       mainActivityUrls.add(new ConfigUrlItem("/qualania-offline",""));
    }

    /**
     * Ids here must match the ones openDoc passes to getString.
     */
    private void setBaseStrings () {
        // string ids - see override handling above !!
        strings = new ArrayList<>();
        strings.add(new StringItem("noAppAvail", "No App available to open this document type"));
        strings.add(new StringItem("noExtStore","External storage is not available"));
        strings.add(new StringItem("noAppLaunch","This document cannot be viewed in the QualaNia App" +
                              " and requires an external app to open, but your account currently"    +
                              " does not allow.  Please contact your Account Administrator."));
        strings.add(new StringItem("invalidContent", "Cannot display this document type"));
    }

    /**
     * Returns the member as text, or an empty string when it is absent; nested objects and arrays
     * come back as JSON text that the section handlers parse again, and a JSON null comes back as
     * "null".
     */
    private String jsonGetValue (JSONObject jsonObj, String name) {
        String value = "";
        try {
            if (jsonObj.has(name))
                value = jsonObj.get(name).toString();
        }
        catch(JSONException e) {
           // eat it - empty string will be returned
        }
        return value;
    }

    /**
     * Returns null when the member is missing or its text does not parse as an object.
     */
    private JSONObject jsonGetObject (JSONObject jsonObj, String name) {
       JSONObject value = null;
       String objVal = jsonGetValue (jsonObj, name);
       if (!objVal.isEmpty() ) {
           try {
               value = new JSONObject(objVal);
           }
           catch(JSONException e) {
              // eat it - null will be returned
           }
       }
       return value;
    }
}
