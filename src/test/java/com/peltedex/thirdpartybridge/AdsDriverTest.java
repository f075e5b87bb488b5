/*
 * Tests AdsDriver against NGASDK, which answers only through tasks posted to the main looper. Each
 * test first builds UnityPlayerActivity so that UnityPlayer.currentActivity is set. It then checks
 * the onAdCallback message sent to GameManager, read through SDKDriverTest.sent, together with
 * toasts and the ThirdPartyADS log. NGASDK is one static instance that remembers the application
 * it was initialised in. Each test runs in a new Robolectric application, so loadAd reports not
 * initialised until init runs again.
 */
package com.peltedex.thirdpartybridge;

import static com.peltedex.thirdpartybridge.SDKDriverTest.sent;
import static com.peltedex.thirdpartybridge.SDKDriverTest.sentJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;

import com.unity3d.player.UnityPlayerActivity;

import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsDriverTest {
    private AdsDriver driver;

    @Before
    public void startGame() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        driver = new AdsDriver("GameManager");
    }

    private static void assertAdCallback(int code, String error) throws Exception {
        JSONObject callback = sentJson("onAdCallback");
        assertEquals(code, callback.getInt("code"));
        assertEquals(error, callback.getString("error"));
    }

    private static long count(String tag, String msg) {
        // Counts exact matches only; a log line that merely contains msg is not counted.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(msg)).count();
    }

    @Test
    public void initLoadsAnAdAndEachShowIsWatched() throws Exception {
        driver.init();
        // Lets init's posted answers run, so the test expects an ad to be ready by the time show
        // is called.
        shadowOf(Looper.getMainLooper()).idle();
        driver.show();
        // sent drains the looper first, so the ad's onShowAd and onCompletedAd have run; code 0
        // with an empty error is the completed case.
        assertAdCallback(0, "");

        driver.show();
        shadowOf(Looper.getMainLooper()).idle();
        // Two onCompletedAd entries mean both shows played an ad through to its end.
        assertEquals(2, count("ThirdPartyADS", "onCompletedAd"));
    }

    @Test
    public void adClosedEarlyIsCancelled() throws Exception {
        driver.init();
        shadowOf(Looper.getMainLooper()).idle();
        // NGASDK clears this flag in the next show, so only that one ad ends with onCloseAd.
        NGASDKFactory.getNGASDK().closeNextAd();
        driver.show();
        assertAdCallback(1, "Cancel");
    }

    @Test
    public void showWithNoAdReadyLoadsOnce() throws Exception {
        driver.init();
        // Unity calls from a thread of its own, which has no looper.
        Executors.newSingleThreadExecutor().submit(driver::show).get();
        driver.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("正在加载广告，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(sent("onAdCallback"));
        // Only one onRequestAd may be logged across init and both shows.
        assertEquals(1, count("ThirdPartyADS", "onRequestAd"));
    }

    @Test
    public void adErrorIsReportedAndALaterLoadRetries() throws Exception {
        driver.show();
        // Without init, loadAd answers onErrorAd with ERROR_NOT_INITIALISED; the driver is
        // expected to pass that code and message on unchanged.
        assertAdCallback(NGASDK.ERROR_NOT_INITIALISED, "NGASDK is not initialised");
        assertEquals("NGASDK is not initialised", ShadowToast.getTextOfLatestToast());

        driver.init();
        shadowOf(Looper.getMainLooper()).idle();
        driver.show();
        assertAdCallback(0, "");
    }
}
