/*
 * Tests SDKDriver against UCGameSdk. The SDK posts each answer to the main looper as a numbered
 * event and delivers it by reflection to the @Subscribe methods of registered receivers.
 * UnityPlayer logs each UnitySendMessage under the Unity tag as gameObject, method and message
 * joined by spaces. sent and sentJson therefore recover the last message for a method from that
 * log, after draining the looper; AdsDriverTest reuses both. startGame builds UnityPlayerActivity
 * so currentActivity is set for the driver.
 */
package com.peltedex.thirdpartybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.uc.gamesdk.UCGameSdk;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKDriverTest {
    /**
     * amount is a JSON number; UCGameSdk.pay parses String.valueOf of the amount it is given, so 6
     * becomes 6.0f.
     */
    private static final String ORDER = "{\"callbackInfo\":\"c\",\"notifyUrl\":\"http://localhost/notify\","
            + "\"amount\":6,\"cpOrderId\":\"cp1\",\"accountId\":\"a1\",\"signType\":\"MD5\",\"sign\":\"s\"}";

    private Activity activity;
    private SDKDriver driver;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        driver = new SDKDriver("GameManager");
    }

    // The SDK is one instance for all tests: a receiver left registered would answer later tests.
    @After
    public void unregister() {
        driver.destroy();
    }

    /** The last message that Unity got for method, or null. */
    static String sent(String method) {
        // Drains the posted SDK answers first, so their callbacks have sent their messages before
        // the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        String prefix = "GameManager " + method + " ";
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // The trailing space in prefix stops a longer method name that begins with method from
            // matching. For example, "GameManager onPayCallback {...}" gives "{...}".
            if (item.msg.startsWith(prefix)) {
                // Later matches overwrite earlier ones, so the latest message wins; an empty
                // message gives "", not null.
                last = item.msg.substring(prefix.length());
            }
        }
        return last;
    }

    static JSONObject sentJson(String method) throws Exception {
        // If nothing was sent, this throws instead of failing an assertion.
        return new JSONObject(sent(method));
    }

    private static boolean logged(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        // contains rather than equals, so text inside a longer line, such as an exception's class
        // name, still matches.
        return ShadowLog.getLogsForTag("ThirdPartySDK").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void initInitialisesTheSdk() {
        driver.init();
        assertTrue(logged("初始化成功"));
    }

    @Test
    public void loginSendsTheSession() throws Exception {
        driver.init();
        driver.login();
        JSONObject login = sentJson("onLoginCallback");
        assertEquals("AliGameUser", login.getString("userID"));
        // Checked only for being non-empty, because UCGameSdk sends a new random UUID as the
        // session with each event 4.
        assertFalse(login.getString("token").isEmpty());
        assertEquals("", login.getString("userName"));
        assertEquals(105, login.getInt("platform"));
    }

    @Test
    public void logoutAfterLoginCallsBack() {
        driver.init();
        driver.login();
        driver.logout();
        // UCGameSdk answers event 13 after a login and 14 otherwise; the test expects an empty
        // message for 13.
        assertEquals("", sent("onLogoutCallback"));
    }

    @Test
    public void payAnswersUnpaidUnlessMadePaid() throws Exception {
        driver.init();
        driver.pay(ORDER);
        // With nextPayPaid unset, UCGameSdk answers event 8, which the driver is expected to
        // report as code 1.
        JSONObject unpaid = sentJson("onPayCallback");
        assertEquals(1, unpaid.getInt("code"));
        assertTrue(unpaid.getString("error").startsWith("支付取消："));

        // Affects only the next pay, since UCGameSdk clears the flag as it reads it.
        UCGameSdk.defaultSdk().payNextOrder();
        driver.pay(ORDER);
        JSONObject paid = sentJson("onPayCallback");
        assertFalse(paid.getString("orderID").isEmpty());
        assertEquals("", paid.getString("productID"));
        assertEquals("", paid.getString("receipts"));
        assertEquals(105, paid.getInt("platform"));
    }

    @Test
    public void exitCallsBackBeforeAndAfterInit() {
        // Before init, checkReady throws AliNotInitException, yet the test still expects an
        // onExitCallback.
        driver.exit();
        assertEquals("", sent("onExitCallback"));
        // Clearing the log makes the second check see only the message from the exit after init.
        ShadowLog.clear();

        driver.init();
        driver.exit();
        assertEquals("", sent("onExitCallback"));
    }

    @Test
    public void destroyStopsTheEvents() {
        driver.init();
        driver.destroy();
        driver.login();
        // UCGameSdk still accepts a login after init, so no message means no registered receiver
        // handled event 4.
        assertNull(sent("onLoginCallback"));
    }

    @Test
    public void gotoMarketOpensTheStoreOrLogsWhyNot() {
        driver.gotoMarket();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.peltedex.support", intent.getDataString());
        assertEquals("cn.ninegame.gamemanager", intent.getPackage());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With checkActivities(true), startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, and the driver is expected to log it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        driver.gotoMarket();
        assertTrue(logged("ActivityNotFoundException"));
    }

    @Test
    public void errorsAreReportedWithTheirCodes() throws Exception {
        // Before init, UCGameSdk throws AliNotInitException for login, logout and pay; the test
        // expects -1 for login, -2 for pay, and only a log line for logout.
        driver.login();
        assertEquals(-1, sentJson("onLoginCallback").getInt("code"));
        driver.logout();
        assertTrue(logged("登出失败"));
        assertNull(sent("onLogoutCallback"));
        driver.pay(ORDER);
        assertEquals(-2, sentJson("onPayCallback").getInt("code"));

        driver.init();
        driver.pay(ORDER.replace("\"sign\":\"s\"", "\"other\":\"s\""));
        JSONObject missingKey = sentJson("onPayCallback");
        assertEquals(-1, missingKey.getInt("code"));
        assertTrue(missingKey.getString("error").startsWith("Json参数错误"));
        // A non-numeric amount passes the key check but makes Float.parseFloat in UCGameSdk.pay
        // throw NumberFormatException, which is reported as -2.
        driver.pay(ORDER.replace("\"amount\":6", "\"amount\":\"six\""));
        assertEquals(-2, sentJson("onPayCallback").getInt("code"));

        // With no current activity, initSdk gets null and throws AliLackActivityException, which
        // the test expects to be logged.
        UnityPlayer.currentActivity = null;
        SDKDriver noActivity = new SDKDriver("GameManager");
        noActivity.init();
        // The extra driver needs its own destroy, since @After destroys only the field's driver.
        noActivity.destroy();
        assertTrue(logged("初始化失败: cn.gundam.sdk.shell.exception.AliLackActivityException"));
    }
}
