// Stand-in for the host app engine's SDK, which can't be had: the helpers the plug-in calls.
package com.uzmap.pkg.uzkit;

import android.app.ActivityThread;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

public class UZUtility {

    public static int dipToPix(int dip) {
        float density = ActivityThread.currentApplication().getResources().getDisplayMetrics().density;
        return Math.round(dip * density);
    }

    /** Parses #RGB, #RRGGBB, rgb(r, g, b) and rgba(r, g, b, a) with a from 0 to 1. */
    public static int parseCssColor(String css) {
        String color = css.trim();
        if (color.startsWith("#") && color.length() == 4) {
            char r = color.charAt(1), g = color.charAt(2), b = color.charAt(3);
            color = "#" + r + r + g + g + b + b;
        }
        if (color.startsWith("#")) {
            return Color.parseColor(color);
        }
        String[] parts = color.substring(color.indexOf('(') + 1, color.indexOf(')')).split(",");
        int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
        return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                Integer.parseInt(parts[2].trim()));
    }

    /** Decodes the image file at path, or gives null when there is none. */
    public static Bitmap getLocalImage(String path) {
        return new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
    }
}
