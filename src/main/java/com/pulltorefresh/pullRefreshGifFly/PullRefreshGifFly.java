/*
 * A pull-to-refresh header that shows a looping loading animation and a sequence of pull frames
 * chosen by how far the user drags. The outer RefreshHeader passes each host callback on to one
 * DefaultHeader view, created on the first onCreateView; until then every forwarding callback does
 * nothing. onSetRefreshInfo reads the settings and builds either custom image-path frames or
 * bundled drawable frames. onScrollY then picks a frame and scales the image height, onRefresh
 * starts the animation and restores full size, and onRelease stops it. The static header height is
 * written during configuration and read by getRefreshingThreshold, so it is shared by every
 * instance.
 */
package com.pulltorefresh.pullRefreshGifFly;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.RefreshHeader;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullRefreshGifFly extends RefreshHeader {

    public PullRefreshGifFly() {
    }

    public static String TAG = "PullRefreshGifFly";

    /**
     * Height in dp; onSetRefreshInfo overwrites it with "refreshHeaderHeight", and because it is
     * static that value applies to all instances.
     */
    public static int defaultRefrshHeaderHeight = 60;
    public float DEFAULT_FONT_SIZE = 15;//默认字体
    /**
     * Null until onCreateView runs; each callback below checks it, so callbacks before view
     * creation are dropped.
     */
    private DefaultHeader mHeader;

    @Override
    public View onCreateView(Context ctx) {
        // Created once, so repeated onCreateView calls return the same view and keep its
        // configured frames.
        if (mHeader == null) {
            mHeader = new DefaultHeader(ctx);
        }
        return mHeader;
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public int getRefreshingThreshold(Context ctx) {
        Resources resources = ctx.getResources();
        float density = resources.getDisplayMetrics().density;
        // Converts dp to pixels and truncates, e.g. 60 dp at density 3.0 gives 180 px.
        return (int) (defaultRefrshHeaderHeight * density);
    }

    @Override
    public int getViewHeight(Context ctx) {
        Resources resources = ctx.getResources();
        int pixel = resources.getDisplayMetrics().heightPixels;
        // Two thirds of the screen height, divided by three first in integer math: 1920 px gives
        // 640 * 2 = 1280 px.
        return (pixel / 3) * 2;
    }

    @Override
    public void onStateChange(int newState) {
        if (null != mHeader) {
            mHeader.onStateChange(newState);
        }
    }

    @Override
    public void onScrollY(int curScrollY) {
        if (null != mHeader) {
            mHeader.onScrollY(curScrollY);
        }
    }

    @Override
    public void onRelease() {
        if (null != mHeader) {
            mHeader.onRelease();
        }
    }

    @Override
    public void onRefresh() {
        if (null != mHeader) {
            mHeader.onRefresh();

            // 刷新时恢复加载图片的完整尺寸
            ImageView imageView = mHeader.getLoadingImage();
            if (imageView != null) {
                // The cast holds because DefaultHeader's constructor gives the image
                // RelativeLayout.LayoutParams; the width stays at the 50 dp set there.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                // Undoes any partial height left by onScrollY's scaling, so the loading frames
                // show at full size.
                layoutParams.height = UZUtility.dipToPix(50);
                layoutParams.bottomMargin = UZUtility.dipToPix(7);
                imageView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onSetRefreshInfo(UZModuleContext moduleContext) {
        if (null != mHeader) {
            mHeader.onSetRefreshInfo(moduleContext);
        }
    }

    @Override
    public void onForceRefresh() {
        if (null != mHeader) {
            mHeader.onForceRefresh();
        }
    }

    @Override
    public void onSetVisibility(int visibility) {
        if (null != mHeader) {
            mHeader.setVisibility(visibility);
        }
    }

    /**
     * Inner (non-static) view that owns the image, the pull frame list and the loading animation;
     * its methods are driven only by the outer class's callbacks.
     */
    class DefaultHeader extends RelativeLayout {
        static final int DOWN = 0;
        static final int UP = 1;

        /**
         * Null until onSetRefreshInfo builds it; onRelease and onRefresh do nothing while it is
         * null.
         */
        private AnimationDrawable loadingAnimation;
        private ImageView loadingImageView;
        /**
         * Holds resolved file paths, not bitmaps; each frame is decoded in onScrollY when it is
         * shown.
         */
        private ArrayList<String> pullStateImagesArray;

        public ImageView getLoadingImage() {
            return loadingImageView;
        }

        public DefaultHeader(Context context) {
            super(context);
            // Placeholder colour; onSetRefreshInfo replaces it with "bgColor".
            setBackgroundColor(Color.CYAN);

            RelativeLayout relativeLayout = new RelativeLayout(context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Bottom-aligned and horizontally centred, so the image grows upward from the bottom
            // centre of the header as its height is scaled.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            relativeLayout.setLayoutParams(layoutParams);

            loadingImageView = new ImageView(context);
            int loadImageWidth = UZUtility.dipToPix(50);
            // Square 50 dp; only the height changes later, the width never does.
            LayoutParams loadingLayoutParams = new LayoutParams(loadImageWidth, loadImageWidth);
            loadingImageView.setLayoutParams(loadingLayoutParams);

            relativeLayout.addView(loadingImageView);

            addView(relativeLayout);
        }

        public void onStateChange(int newState) {
        }

        public void onRelease() {
            if (loadingAnimation != null) {
                // The drawable is set again before stopping because onScrollY may have replaced it
                // with a static pull frame.
                loadingImageView.setImageDrawable(loadingAnimation);
                loadingAnimation.stop();
            }
        }

        public void onRefresh() {
            if (loadingAnimation != null) {
                // Re-attaches the animation, which onScrollY may have replaced, then starts it
                // looping.
                loadingImageView.setImageDrawable(loadingAnimation);
                loadingAnimation.start();
            }
        }

        public void onForceRefresh() {
        }

        /**
         * When false, onScrollY leaves the image height unchanged.
         */
        private boolean isScale = true;
        /**
         * True selects the bundled drawables for both pull and loading frames; onScrollY reads it
         * on every scroll.
         */
        private boolean useDefault = false;
        /**
         * Filled only when useDefault is set, which is what makes its use in onScrollY non-null.
         */
        private int[] default_pull_res_ids = null;

        public void onSetRefreshInfo(UZModuleContext settings) {
            String bgColor = settings.optString("bgColor", "#C0C0C0");
            this.setBackgroundColor(UZUtility.parseCssColor(bgColor));
            // Writes the shared static height, so the next getRefreshingThreshold call uses it.
            defaultRefrshHeaderHeight = settings.optInt("refreshHeaderHeight", 60);
            int loadAnimInterval = settings.optInt("loadAnimInterval", 200);

            JSONObject image = settings.optJSONObject("image");
            this.isScale = settings.optBoolean("isScale", true);
            // Reset on each call, so a later configuration that supplies both arrays switches the
            // defaults off again.
            useDefault = false;
            if (image != null) {
                JSONArray pullStateImages = image.optJSONArray("pull");
                if (pullStateImages != null) {
                    pullStateImagesArray = new ArrayList<>();
                    for (int i = 0; i < pullStateImages.length(); i++) {
                        // makeRealPath turns each configured path into a local file path that
                        // getLocalImage can load.
                        String imgPath = settings.makeRealPath(pullStateImages.optString(i));
                        pullStateImagesArray.add(imgPath);
                    }
                } else {
                    useDefault = true;
                }

                JSONArray loadStateImages = image.optJSONArray("load");
                if (loadStateImages != null) {
                    this.loadingAnimation = new AnimationDrawable();
                    for (int i = 0; i < loadStateImages.length(); i++) {
                        String loadImgPath = settings.makeRealPath(loadStateImages.optString(i));
                        // Every frame lasts loadAnimInterval ms, so 4 frames at 200 ms make an 800
                        // ms cycle; setOneShot(false) keeps it looping.
                        loadingAnimation.addFrame(new BitmapDrawable(getResources(), UZUtility.getLocalImage(loadImgPath)), loadAnimInterval);
                        loadingAnimation.setOneShot(false);
                    }
                } else {
                    useDefault = true;
                }
            } else {
                useDefault = true;
            }

            // Missing "image", "pull" or "load" makes both the pull frames and the loading
            // animation use the bundled drawables, replacing any custom load frames built above.
            if (useDefault) {
                // Three bundled loading frames, each shown for the configured interval.
                loadingAnimation = new AnimationDrawable();
                int load_frame1_image_id = UZResourcesIDFinder.getResDrawableID("dropdown_loading_00");
                loadingAnimation.addFrame(new BitmapDrawable(BitmapFactory.decodeResource(getResources(), load_frame1_image_id)), loadAnimInterval);
                int load_frame2_image_id = UZResourcesIDFinder.getResDrawableID("dropdown_loading_01");
                loadingAnimation.addFrame(new BitmapDrawable(BitmapFactory.decodeResource(getResources(), load_frame2_image_id)), loadAnimInterval);
                int load_frame3_image_id = UZResourcesIDFinder.getResDrawableID("dropdown_loading_02");
                loadingAnimation.addFrame(new BitmapDrawable(BitmapFactory.decodeResource(getResources(), load_frame3_image_id)), loadAnimInterval);
                loadingAnimation.setOneShot(false);

                int res_0 = UZResourcesIDFinder.getResDrawableID("dropdown_anim_00");
                int res_1 = UZResourcesIDFinder.getResDrawableID("dropdown_anim_01");
                int res_2 = UZResourcesIDFinder.getResDrawableID("dropdown_anim_02");
                int res_3 = UZResourcesIDFinder.getResDrawableID("dropdown_anim_03");
                int res_4 = UZResourcesIDFinder.getResDrawableID("dropdown_anim_04");
                int res_5 = UZResourcesIDFinder.getResDrawableID("dropdown_anim_05");
                int res_6 = UZResourcesIDFinder.getResDrawableID("dropdown_anim_06");
                int res_7 = UZResourcesIDFinder.getResDrawableID("dropdown_anim_07");
                int res_8 = UZResourcesIDFinder.getResDrawableID("dropdown_anim_08");
                int res_9 = UZResourcesIDFinder.getResDrawableID("dropdown_anim_09");

                // Ten pull frames in drag order; onScrollY indexes this array by drag distance.
                default_pull_res_ids = new int[]{res_0, res_1, res_2, res_3, res_4, res_5, res_6, res_7, res_8, res_9};
            }
        }

        /**
         * Splits 64 dp of drag into equal steps, one per frame. For example, with 10 default
         * frames and dipToPix(64) at 128 px, each step is 12 px (integer division); a drag of 50
         * px gives index 4, and drags of 120 px or more give index 10, which is out of range, so
         * the last frame shown stays.
         */
        public void onScrollY(int curScrollY) {
            int frameDropHeight;
            int pullFrameCnts = 0;
            if (useDefault) {
                pullFrameCnts = default_pull_res_ids.length;
                frameDropHeight = UZUtility.dipToPix(64) / pullFrameCnts;
            } else {
                // Returns when there are no custom frames, which also avoids dividing by zero
                // below.
                if (null == pullStateImagesArray || pullStateImagesArray.isEmpty()) return;
                pullFrameCnts = pullStateImagesArray.size();
                frameDropHeight = UZUtility.dipToPix(64) / pullFrameCnts;
            }

            // abs makes negative and positive scroll values pick frames alike.
            int index = Math.abs(curScrollY) / frameDropHeight;

            if (useDefault) {
                if (index < default_pull_res_ids.length) {
                    loadingImageView.setImageResource(default_pull_res_ids[index]);
                }
            } else {
                if (null == pullStateImagesArray) return;
                if (index >= pullStateImagesArray.size()) return;
                Bitmap bitmap = UZUtility.getLocalImage(pullStateImagesArray.get(index));
                loadingImageView.setImageBitmap(bitmap);
            }

            // Height grows in proportion to the drag; if dipToPix(50) is 100 px, a 25 px drag
            // gives percent 0.25 and a 25 px height. At exactly 50 dp the percent is 1 and the
            // height is full.
            if (Math.abs(curScrollY) <= UZUtility.dipToPix(50) && isScale) {
                float percent = ((float) Math.abs(curScrollY)) / UZUtility.dipToPix(50);
                LayoutParams layoutParams = (LayoutParams) loadingImageView.getLayoutParams();
                layoutParams.height = (int) (percent * UZUtility.dipToPix(50));
                layoutParams.bottomMargin = UZUtility.dipToPix(7);
                loadingImageView.setLayoutParams(layoutParams);
            }

            // Beyond 50 dp, or for any positive scroll value, the height is pinned at full 50 dp,
            // overriding the partial height set just above; so scaling only shows for non-positive
            // values.
            if ((Math.abs(curScrollY) > UZUtility.dipToPix(50) || curScrollY > 0) && isScale) {
                LayoutParams layoutParams = (LayoutParams) loadingImageView.getLayoutParams();
                layoutParams.height = UZUtility.dipToPix(50);
                layoutParams.bottomMargin = UZUtility.dipToPix(7);
                loadingImageView.setLayoutParams(layoutParams);
            }

        }
    }
}
