package com.limelight.reon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.limelight.stubs.Backend;
import com.limelight.stubs.Host;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the app against the stand-ins and works its screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class ReonTest {
    static final String PASSWORD = "correct horse battery";

    final Host host = new Host();
    final Backend backend = new Backend(host);
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startStandIns() throws Exception {
        host.start();
        backend.start();
        ReonApi.clear();
    }

    @After
    public void stopStandIns() {
        backend.stop();
        host.stop();
    }

    /** Starts the activity that the launcher starts. */
    ReonActivity launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (ReonActivity) Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
    }

    /** A stand-in account, with a plan when planSeconds is above 0, signed in past the Tailscale setup. */
    ReonActivity accountPage(String email, long planSeconds) throws Exception {
        Backend.Account account = new Backend.Account("Ana", email, PASSWORD);
        account.planSeconds = planSeconds;
        backend.accounts.put(email, account);
        ReonActivity activity = launch();
        signIn(activity, email, PASSWORD);
        click(activity, "Já instalei e entrei");
        shown(activity, "Sua máquina Reon Cloud");
        return activity;
    }

    /** The account page of a planned account whose machine is ready. */
    ReonActivity readyMachine(String email) throws Exception {
        backend.provisionMillis = 0;
        ReonActivity activity = accountPage(email, 3600);
        click(activity, "Solicitar máquina");
        shown(activity, "Seu PC está pronto");
        return activity;
    }

    static void signIn(Activity activity, String email, String password) throws Exception {
        type(activity, "E-mail", email);
        type(activity, "Senha", password);
        click(activity, "Entrar");
    }

    /** Lets the account page's 5 s poll run. */
    static void poll() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> true);
    }

    /** Runs the main looper until condition holds, while the app's threads and the stand-ins go on. */
    static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        for (shadowOf(Looper.getMainLooper()).idle(); !condition.getAsBoolean(); shadowOf(Looper.getMainLooper()).idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // The worker that posted the result ends its task, so that the next click isn't dropped as busy.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view whose text contains text, or whose hint is text; null when there is none. */
    static TextView view(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && (((TextView) view).getText().toString().contains(text) ||
                text.equals(String.valueOf(((TextView) view).getHint())))) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static TextView shown(Activity activity, String text) throws Exception {
        await(() -> view(activity, text) != null);
        return view(activity, text);
    }

    static void click(Activity activity, String text) throws Exception {
        shown(activity, text).performClick();
    }

    static void type(Activity activity, String hint, String value) throws Exception {
        shown(activity, hint).setText(value);
    }

    /** Picks an item of the list that the settings row opens. */
    static void choose(Activity activity, String row, int item) throws Exception {
        click(activity, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Confirms the dialog that is showing. */
    static void confirm() throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> true);
    }
}
