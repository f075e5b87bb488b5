/*
 * Checks MyActivity's first-launch consent flow. Each test launches it with the launcher intent
 * through launch(), takes the dialog from ShadowAlertDialog, and checks what the choice leaves
 * behind. That means the isFirstStart flag in the base preferences, the next started activity,
 * whether the activity is finishing, and whether the process was killed. Robolectric gives each
 * test a fresh application and preferences, so every test starts as a first launch unless it
 * writes the flag itself.
 */
package com.peltedex.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
    // As Android starts a launcher activity.
    private static ActivityController<MyActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MyActivity.class);
        return Robolectric.buildActivity(MyActivity.class, intent);
    }

    private static SharedPreferences base() {
        // The tests read and write isFirstStart here directly. Passing true as the default means
        // an absent key reads as a first launch.
        return RuntimeEnvironment.getApplication().getSharedPreferences("base", Context.MODE_PRIVATE);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The button's handler may post work to the main looper, so the queue is drained before
        // anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStartedUnityAndFinished(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity gives null when nothing was started, so in that case this line
        // throws NullPointerException instead of failing the assertion.
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchShowsConsentThatCannotBeSkipped() {
        launch().setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("示例游戏隐私政策和用户协议",
                ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        Spanned message = (Spanned) ((TextView) shadowOf(dialog).getView()).getText();
        URLSpan[] links = message.getSpans(0, message.length(), URLSpan.class);
        // Order matters here: the first URLSpan must be the agreement and the second the privacy
        // policy. Fewer than two spans throws ArrayIndexOutOfBoundsException.
        assertEquals("http://www.publisher.example/agreement.html", links[0].getURL());
        assertEquals("http://www.publisher.example/privacy.html", links[1].getURL());

        assertFalse(shadowOf(dialog).isCancelable());
        // Back is pressed on the dialog itself; because it is not cancelable, it must still be
        // showing afterwards.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void agreeingSavesTheFlagAndStartsUnity() {
        MyActivity activity = launch().setup().get();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        // With true as the default, a missing key fails this check, so the positive button must
        // have written false.
        assertFalse(base().getBoolean("isFirstStart", true));
        assertStartedUnityAndFinished(activity);
    }

    @Test
    public void refusingEndsTheProcessAndAsksAgainNextLaunch() {
        MyActivity activity = launch().setup().get();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        click(first, AlertDialog.BUTTON_NEGATIVE);

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // True here means the key is absent or true: refusing must not record consent, so the next
        // launch asks again.
        assertTrue(base().getBoolean("isFirstStart", true));
        assertNull(shadowOf(activity).getNextStartedActivity());

        launch().setup();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // The second launch builds a new activity and so a new dialog; assertNotSame rules out
        // reading the first, stale one.
        assertNotSame(first, second);
        assertTrue(second.isShowing());
    }

    @Test
    public void laterLaunchStartsUnityAtOnce() {
        // commit writes synchronously, so the flag is in place before setup runs onCreate.
        base().edit().putBoolean("isFirstStart", false).commit();
        MyActivity activity = launch().setup().get();

        // Null only because no dialog was shown in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertStartedUnityAndFinished(activity);
    }

    @Test
    public void secondLaunchWhileNotTaskRootFinishes() {
        ActivityController<MyActivity> controller = launch();
        // Set before setup, so the onCreate that setup runs already sees an activity that is not
        // the task root.
        shadowOf(controller.get()).setIsTaskRoot(false);
        MyActivity activity = controller.setup().get();

        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
