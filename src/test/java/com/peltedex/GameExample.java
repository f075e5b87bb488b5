/*
 * Runs the whole game flow in one Robolectric test and prints it instead of asserting. It launches
 * MyActivity as the launcher would, prints the consent dialog's title and text, presses its
 * positive button, and then builds whatever activity that started. Next it calls the SDK and ads
 * drivers in the order a game script would. After each call it drains the main looper, so the
 * answers UCGameSdk and NGASDK post reach their callbacks and the log before the next step.
 */
package com.peltedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.peltedex.support.MyActivity;
import com.peltedex.thirdpartybridge.AdsDriver;
import com.peltedex.thirdpartybridge.SDKDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: under Robolectric (Android's host here) it launches the game and does the part of
 * the game's Unity scripts, with Android's log on the console. Run: mvn test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private static void idle() {
        // Runs the tasks already due on the main looper. Both SDKs answer only through posted
        // tasks, so without this no callback or Unity message would appear.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void play() throws Exception {
        // Prints Android Log output, including each UnitySendMessage logged under the Unity tag,
        // to the console as well.
        ShadowLog.stream = System.out;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MyActivity.class);
        MyActivity myActivity = Robolectric.buildActivity(MyActivity.class, launcher).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(((TextView) shadowOf(dialog).getCustomTitleView()).getText());
        System.out.println(((TextView) shadowOf(dialog).getView()).getText());
        System.out.println("-> 同意并继续");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent next = shadowOf(myActivity).getNextStartedActivity();
        System.out.println("MyActivity started " + next.getComponent().getClassName());
        // Going through Class.forName on the component name follows whichever activity MyActivity
        // chose, and asSubclass fails at once if that class is not an Activity.
        Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();

        // What the game's scripts do.
        SDKDriver sdk = new SDKDriver("GameManager");
        AdsDriver ads = new AdsDriver("GameManager");
        // init must come before the others: UCGameSdk rejects login, pay, logout and exit with
        // AliNotInitException until initSdk ran in this application.
        sdk.init();
        ads.init();
        idle();
        sdk.login();
        idle();
        sdk.pay("{\"callbackInfo\":\"level-3\",\"notifyUrl\":\"http://localhost/notify\",\"amount\":\"6.00\","
                + "\"cpOrderId\":\"cp-0001\",\"accountId\":\"player-1\",\"signType\":\"MD5\",\"sign\":\"0123456789abcdef\"}");
        idle();
        ads.show();
        idle();
        sdk.logout();
        idle();
        sdk.exit();
        idle();
        sdk.destroy();
    }
}
