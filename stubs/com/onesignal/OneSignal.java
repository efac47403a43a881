/*
 * Stand-in for the OneSignal push SDK (com.onesignal), a push service the registry does not serve. There is
 * no push network: once started for an app, it keeps the tags and the external user id that it is given.
 */
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class OneSignal {
    private static Context appContext;
    private static JSONObject tags = new JSONObject();
    private static String externalUserId;

    public interface OSExternalUserIdUpdateCompletionHandler {
        void onComplete(JSONObject results);
    }

    /** Starts the push client for this app; a new app process starts with no tags and no external id. */
    public static void initWithContext(Context context) {
        Context app = context.getApplicationContext();
        if (app != appContext) {
            appContext = app;
            tags = new JSONObject();
            externalUserId = null;
        }
    }

    public static void sendTags(JSONObject keyValues) {
        if (appContext == null) {
            Log.w("OneSignal", "sendTags before initWithContext: tags dropped");
            return;
        }
        try {
            for (Iterator<String> keys = keyValues.keys(); keys.hasNext(); ) {
                String key = keys.next();
                tags.put(key, keyValues.get(key));
            }
        } catch (JSONException e) {
            Log.w("OneSignal", "sendTags", e);
        }
    }

    public static void setExternalUserId(String id, OSExternalUserIdUpdateCompletionHandler completionHandler) {
        externalUserId = id;
        // Calls back at once, on the calling thread, with an empty object, whereas OneSignal
        // answers later with a result for each channel.
        completionHandler.onComplete(new JSONObject());
    }

    /**
     * OneSignal has no such getter and hands tags only to an OSGetTagsHandler.
     */
    public static JSONObject getTags() {
        return tags;
    }

    public static String getExternalUserId() {
        return externalUserId;
    }
}
