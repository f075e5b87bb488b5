// Stand-in for the ad SDK, which no registry serves; ad services are not rebuilt here. Every
// answer is posted to the main thread, as a network SDK's answers come later. An ad is watched
// to its end unless a test's own call has it closed early.
package cn.sirius.nga;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;

import java.util.Map;

public class NGASDK {
    public static final int ERROR_NOT_INITIALISED = 1001;

    public interface InitCallback {
        void success();

        void fail(Throwable throwable);
    }

    // The application that init succeeded in: a new one is a new process, where the SDK starts anew.
    private Application application;
    private boolean closeNextAd;

    public void init(Activity activity, Map<String, Object> option, InitCallback callback) {
        Object appId = option.get("appId");
        if (appId instanceof String && !((String) appId).isEmpty()) {
            application = activity.getApplication();
            post(callback::success);
        } else {
            post(() -> callback.fail(new IllegalArgumentException("appId is missing")));
        }
    }

    public void loadAd(NGAVideoProperties properties) {
        NGAVideoListener listener = properties.getListener();
        if (application == null || application != properties.getActivity().getApplication()) {
            post(() -> listener.onErrorAd(ERROR_NOT_INITIALISED, "NGASDK is not initialised"));
            return;
        }
        post(listener::onRequestAd);
        post(() -> listener.onReadyAd(() -> show(listener)));
    }

    /** For tests only: the next ad shown is closed before its end. */
    public void closeNextAd() {
        closeNextAd = true;
    }

    private void show(NGAVideoListener listener) {
        boolean closed = closeNextAd;
        closeNextAd = false;
        post(listener::onShowAd);
        post(closed ? listener::onCloseAd : listener::onCompletedAd);
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
