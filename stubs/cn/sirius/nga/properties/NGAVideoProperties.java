// Stand-in for the ad SDK's video ad request: where, for which app and ad slot, and who is told.
package cn.sirius.nga.properties;

import android.app.Activity;

public class NGAVideoProperties {
    private final Activity activity;
    private NGAVideoListener listener;

    public NGAVideoProperties(Activity activity, String appId, String adId) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public NGAVideoListener getListener() {
        return listener;
    }

    public void setListener(NGAVideoListener listener) {
        this.listener = listener;
    }
}
