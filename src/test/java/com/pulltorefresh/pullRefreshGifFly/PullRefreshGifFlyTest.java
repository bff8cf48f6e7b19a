package com.pulltorefresh.pullRefreshGifFly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class PullRefreshGifFlyTest {
    /**
     * JUnit makes a new instance for each test, so no header, view or settings carry over between
     * tests; the fields run in order, so view exists before image reads it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PullRefreshGifFly header = new PullRefreshGifFly();
    private final View view = header.onCreateView(app);
    private final ImageView image = ((PullRefreshGifFly.DefaultHeader) view).getLoadingImage();

    /**
     * Each call hands over a whole new set of settings, and a later call replaces an earlier one.
     */
    private void set(String json) throws Exception {
        header.onSetRefreshInfo(new UZModuleContext(json));
    }

    /**
     * Fails with a ClassCastException, and so fails the test, if the header shows anything but a
     * bitmap.
     */
    private static int pixel(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }

    /**
     * Looks up a bundled drawable by name and returns its top-left pixel to compare with what the
     * header shows.
     */
    private int bundled(String name) {
        int id = app.getResources().getIdentifier(name, "drawable", app.getPackageName());
        return BitmapFactory.decodeResource(app.getResources(), id).getPixel(0, 0);
    }

    private void writeImage(String path, int colour) throws Exception {
        File file = new File(app.getFilesDir(), path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The cast fails the test unless onRelease has put an AnimationDrawable into the image.
     */
    private AnimationDrawable releasedAnimation() {
        header.onRelease();
        return (AnimationDrawable) image.getDrawable();
    }

    @Test
    public void buildsOneHeaderWithAnImageAtTheBottomCentreAndShowsAndHidesIt() {
        // A second onCreateView returns the same view rather than building another.
        assertSame(view, header.onCreateView(app));
        int[] rules = ((RelativeLayout.LayoutParams) ((View) image.getParent()).getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(100, image.getLayoutParams().width);
        header.onSetVisibility(View.GONE);
        assertEquals(View.GONE, view.getVisibility());
        header.onSetVisibility(View.VISIBLE);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void appliesSettingsAndTheirFallbacks() throws Exception {
        set("{}");
        // With {} the defaults are a #C0C0C0 grey background, a 120 px threshold and 200 ms
        // loading frames.
        assertEquals(Color.rgb(0xC0, 0xC0, 0xC0), ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(120, header.getRefreshingThreshold(app));
        assertEquals(200, releasedAnimation().getDuration(0));
        set("{\"bgColor\": \"rgb(255, 0, 0)\", \"refreshHeaderHeight\": 80, \"loadAnimInterval\": 90}");
        assertEquals(Color.RED, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(160, header.getRefreshingThreshold(app));
        assertEquals(90, releasedAnimation().getDuration(0));
        int screen = app.getResources().getDisplayMetrics().heightPixels;
        // The integer division comes first, so a 1280 px screen gives 426 * 2 = 852 px.
        assertEquals(screen / 3 * 2, header.getViewHeight(app));
    }

    @Test
    public void showsTheBundledFramesByPullDistance() throws Exception {
        set("{}");
        header.onScrollY(-40); // 128 px over 10 frames: 12 px a frame, so frame 3
        assertEquals(bundled("dropdown_anim_03"), pixel(image.getDrawable()));
        AnimationDrawable loading = releasedAnimation();
        // The bundled loading animation has three frames, dropdown_loading_00 to _02.
        assertEquals(3, loading.getNumberOfFrames());
        for (int i = 0; i < 3; i++) {
            assertEquals(bundled("dropdown_loading_0" + i), pixel(loading.getFrame(i)));
        }
    }

    @Test
    public void showsTheAppsFramesFromDiskAndGrowsTheImageWithThePull() throws Exception {
        writeImage("widget/pull0.png", Color.RED);
        writeImage("widget/pull1.png", Color.GREEN);
        writeImage("fs/load0.png", Color.BLUE);
        set("{}"); // the app's frames replace the bundled ones when the settings come again
        set("{\"isScale\": true, \"image\": {\"pull\": [\"widget://pull0.png\", \"widget://pull1.png\"],"
                + " \"load\": [\"fs://load0.png\"]}}");
        header.onScrollY(-70); // 64 px a frame, so frame 1
        assertEquals(Color.GREEN, pixel(image.getDrawable()));
        // With isScale on, the image height follows the pull, here 70 px.
        assertEquals(70, image.getLayoutParams().height);
        assertEquals(Color.BLUE, pixel(releasedAnimation().getFrame(0)));
    }

    @Test
    public void releasePutsTheLoadingAnimationInPlaceAndRefreshRunsItAtFullHeight() throws Exception {
        set("{}");
        header.onScrollY(-50);
        AnimationDrawable loading = releasedAnimation();
        // Release only puts the animation in place; it starts on onRefresh and then loops, at the
        // full 100 px with a 14 px bottom margin.
        assertFalse(loading.isRunning());
        header.onRefresh();
        assertTrue(loading.isRunning());
        assertFalse(loading.isOneShot());
        assertEquals(100, image.getLayoutParams().height);
        assertEquals(14, ((RelativeLayout.LayoutParams) image.getLayoutParams()).bottomMargin);
    }

    @Test
    public void scalesTheImageUnlessIsScaleIsFalse() throws Exception {
        set("{}");
        header.onScrollY(-50);
        assertEquals(50, image.getLayoutParams().height);
        // The height stops growing at 100 px, so a 120 px pull gives 100.
        header.onScrollY(-120);
        assertEquals(100, image.getLayoutParams().height);
        header.onScrollY(-50);
        // After the 50 px pull, a positive scroll puts the image back at its full 100 px.
        header.onScrollY(20);
        assertEquals(100, image.getLayoutParams().height);
        set("{\"isScale\": false}");
        header.onScrollY(-50);
        // With isScale false the height stays at 100 px whatever the pull.
        assertEquals(100, image.getLayoutParams().height);
    }

    @Test
    public void pullFramesWithoutLoadFramesFallBackToTheBundledOnesForBoth() throws Exception {
        writeImage("widget/pull0.png", Color.RED);
        set("{\"image\": {\"pull\": [\"widget://pull0.png\"]}}");
        header.onScrollY(-40);
        assertEquals(bundled("dropdown_anim_03"), pixel(image.getDrawable()));
        assertEquals(bundled("dropdown_loading_00"), pixel(releasedAnimation().getFrame(0)));
    }

    @Test
    public void aPullPastTheLastFrameLeavesTheImageAsItWas() throws Exception {
        writeImage("widget/pull0.png", Color.RED);
        set("{\"image\": {\"pull\": [\"widget://pull0.png\"], \"load\": []}}");
        // One pull frame spans all 128 px, so 100 px gives frame 0, and 130 / 128 = 1 is past the
        // last frame, so the red frame stays.
        header.onScrollY(-100);
        header.onScrollY(-130);
        assertEquals(Color.RED, pixel(image.getDrawable()));
        set("{}");
        // With the ten bundled 12 px frames, 100 px gives frame 8 and 130 px gives 10, past frame
        // 9, so frame 08 is left showing.
        header.onScrollY(-100);
        header.onScrollY(-130);
        assertEquals(bundled("dropdown_anim_08"), pixel(image.getDrawable()));
    }

    @Test
    public void callbacksBeforeTheViewIsBuiltAreIgnored() {
        // No onCreateView is called, so there is no view; the test passes just by none of these
        // callbacks throwing.
        PullRefreshGifFly unbuilt = new PullRefreshGifFly();
        unbuilt.onScrollY(-40);
        unbuilt.onRelease();
        unbuilt.onRefresh();
        unbuilt.onSetVisibility(View.GONE);
    }
}
