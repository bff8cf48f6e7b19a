// Stand-in for the host app engine's SDK, which can't be had: looks up the application's
// resources by name.
package com.uzmap.pkg.uzcore;

import android.app.Application;
import android.app.ActivityThread;

public class UZResourcesIDFinder {

    public static int getResDrawableID(String name) {
        Application app = ActivityThread.currentApplication();
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }
}
