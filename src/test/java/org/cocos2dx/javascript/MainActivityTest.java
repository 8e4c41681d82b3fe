/*
 * Robolectric tests that launch MainActivity and check its privacy dialog on first start and its
 * timed entry into AppActivity on later starts. The helpers work together: launch runs the
 * activity up to resumed, and preferences opens the same store that holds the FIRST_START flag,
 * which persists across launches within one test. assertStartedApp checks the intent the activity
 * started and that the activity is finishing. click presses a dialog button and then runs the main
 * looper, so work posted by the handler finishes before the assertions run.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setup() drives create, start and resume, so the dialog or the delayed start is already in
     * place when this returns.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("NB_First_START", Context.MODE_PRIVATE);
    }

    private void assertStartedApp(MainActivity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call finds nothing
        // unless another start happened.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartShowsDialogThatBackCannotDismiss() {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("隐私协议", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        assertTrue(((TextView) shadowOf(dialog).getView()).getText().toString().contains("《隐私政策》"));
        // The dialog stays open after a back press, so the user must pick a button to leave it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void policyLinkOpensPolicyPage() {
        MainActivity activity = launch();
        TextView body = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        Spanned text = (Spanned) body.getText();
        // Clicking the first clickable span in the body stands for tapping the policy link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(body);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://note.example/s/privacy", started.getDataString());
    }

    @Test
    public void agreeSavesChoiceAndEntersGame() {
        MainActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(preferences().getBoolean("FIRST_START", true));
        assertStartedApp(activity);
        launch();
        // After agreeing, a second launch shows no new dialog, so the latest dialog is still the
        // first one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refuseClosesAppAndAsksAgainNextStart() {
        MainActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        launch();
        // Refusing saves nothing, so the next launch builds a fresh dialog.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void laterStartEntersGameAfterTwoSeconds() {
        preferences().edit().putBoolean("FIRST_START", false).commit();
        long start = SystemClock.uptimeMillis();
        MainActivity activity = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The wait is measured from before launch, so it ends 1999 ms in; for example, if launch
        // took no clock time, this idles 1999 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 1999 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // One more millisecond reaches the 2000 ms mark, and the game starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertStartedApp(activity);
    }

    @Test
    public void rotatingDuringDelayEntersGameOnce() {
        preferences().edit().putBoolean("FIRST_START", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        // Recreation replaces the activity partway through the delay; after three seconds exactly
        // one start must be recorded, which the null check confirms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertStartedApp(controller.get());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
