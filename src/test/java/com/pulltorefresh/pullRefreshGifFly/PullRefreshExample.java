/*
 * Drives a PullRefreshGifFly header through one pull, release and refresh inside a Robolectric
 * Activity and prints what it shows at each step. The view must be built before onSetRefreshInfo,
 * and the threshold is read only after the settings, since settings such as refreshHeaderHeight
 * change it. Frames are told apart by the colour of their top-left pixel, and the refresh
 * animation is moved forward by idling the main looper rather than by waiting in real time.
 */
package com.pulltorefresh.pullRefreshGifFly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the host engine's part under Robolectric: builds the header in an Activity, hands it the
 * settings JSON given as -Dpull.settings (or {}), pulls it past the threshold, releases and refreshes,
 * printing what the header shows at each step. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class PullRefreshExample {

    @Test
    public void run() throws Exception {
        // setupActivity takes the Activity through create, start and resume, so it has a window to
        // attach the root layout to.
        Activity activity = Robolectric.setupActivity(Activity.class);
        PullRefreshGifFly header = new PullRefreshGifFly();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        View view = header.onCreateView(activity);
        // -1 is MATCH_PARENT for the width; the height is the header's own choice, which the tests
        // show as two thirds of the screen.
        root.addView(view, new FrameLayout.LayoutParams(-1, header.getViewHeight(activity)));
        header.onSetRefreshInfo(new UZModuleContext(System.getProperty("pull.settings", "{}")));
        int threshold = header.getRefreshingThreshold(activity);
        // The cast holds only while onCreateView returns a DefaultHeader.
        ImageView image = ((PullRefreshGifFly.DefaultHeader) view).getLoadingImage();
        System.out.printf("background %s, view height %d px, threshold %d px%n",
                hex(((ColorDrawable) view.getBackground()).getColor()), view.getLayoutParams().height, threshold);
        // With the default threshold of 120 px, step is 8 and the loop pulls 0, 8, … 128, so the
        // last pulls pass the threshold; Math.max keeps step at 1 for thresholds under 15, where 0
        // would never end the loop.
        int step = Math.max(1, threshold / 15);
        for (int pull = 0; pull <= threshold + step; pull += step) {
            // A pull is a negative scroll value, as in the tests.
            header.onScrollY(-pull);
            System.out.printf("pull %3d px: frame %s, image height %d px%n", pull, colour(image.getDrawable()),
                    image.getLayoutParams().height);
        }
        header.onRelease();
        System.out.println("released: " + state(image));
        header.onRefresh();
        System.out.println("refreshing: " + state(image));
        AnimationDrawable loading = (AnimationDrawable) image.getDrawable();
        for (int i = 1; i <= loading.getNumberOfFrames() + 1; i++) {
            // Each pass idles the looper for one frame's duration, and the loop runs one pass more
            // than there are frames so the output shows the animation wrapping back to its first
            // frame; every frame is assumed to last as long as frame 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(loading.getDuration(0)));
            System.out.println("refreshing, " + i * loading.getDuration(0) + " ms later: " + state(image));
        }
    }

    private static String state(ImageView image) {
        Drawable drawable = image.getDrawable();
        // Only an AnimationDrawable can be running; any other drawable, or none, reports stopped.
        boolean running = drawable instanceof AnimationDrawable && ((AnimationDrawable) drawable).isRunning();
        return "frame " + colour(drawable) + ", image height " + image.getLayoutParams().height
                + " px, loading animation " + (running ? "running" : "stopped");
    }

    private static String colour(Drawable drawable) {
        if (drawable instanceof AnimationDrawable) {
            // getCurrent gives the frame the animation is showing now.
            drawable = drawable.getCurrent();
        }
        // The instanceof check also turns a null drawable into "none", as it does a ColorDrawable
        // or an empty bitmap.
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return "none";
        }
        return hex(((BitmapDrawable) drawable).getBitmap().getPixel(0, 0));
    }

    private static String hex(int colour) {
        // Prints all eight ARGB digits with alpha first, so opaque red is #FFFF0000.
        return String.format("#%08X", colour);
    }
}
