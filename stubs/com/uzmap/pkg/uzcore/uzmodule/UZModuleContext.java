// Stand-in for the host app engine's SDK, which can't be had: the settings that the app
// hands to the plug-in, read from their JSON text.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.ActivityThread;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext extends JSONObject {

    public UZModuleContext(String json) throws JSONException {
        super(json);
    }

    /** Resolves widget://x and fs://x to widget/x and fs/x under the application's files dir. */
    public String makeRealPath(String path) {
        for (String scheme : new String[]{"widget", "fs"}) {
            String prefix = scheme + "://";
            if (path.startsWith(prefix)) {
                File filesDir = ActivityThread.currentApplication().getFilesDir();
                return new File(new File(filesDir, scheme), path.substring(prefix.length())).getPath();
            }
        }
        return path;
    }
}
