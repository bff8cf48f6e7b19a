// Stand-in for the host app engine's SDK, which can't be had: the base class of a
// pull-to-refresh header that the engine loads, with the members the plug-in overrides.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.view.View;

public abstract class RefreshHeader {

    public abstract View onCreateView(Context ctx);

    public abstract void onDestroyView();

    public abstract int getRefreshingThreshold(Context ctx);

    public abstract int getViewHeight(Context ctx);

    public abstract void onStateChange(int newState);

    public abstract void onScrollY(int curScrollY);

    public abstract void onRelease();

    public abstract void onRefresh();

    public abstract void onSetRefreshInfo(UZModuleContext moduleContext);

    public abstract void onForceRefresh();

    public abstract void onSetVisibility(int visibility);
}
