/*
 * run drives the whole flow: it launches the splash, lets runSplash pump it until it starts the
 * theme screen, builds that screen from the same intent, then presses apply and prints what opens.
 * sJson, set by the splash, carries the data between the two activities, so the theme screen is
 * built only after runSplash returns.
 */
package com.ixlefen.ikeyboard.theme.retro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlefen.ikeyboard.theme.retro.utils.ResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a phone's launcher does, under Robolectric, and prints what each screen
 * shows. Not run with the tests: the README's start command names it. Its helpers serve the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs create, start and resume, so the splash's timers and its request begin here.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Steps of 100 ms, at most 160 of them, give the app clock up to 16 s.
        Intent next = runSplash(splash, 100, 160, true);
        System.out.println("Theme data: " + ThemeDemoActivity.sJson);
        // Built from the intent the splash started, so it gets the same extras.
        ActivityController<ThemeDemoActivity> theme = Robolectric.buildActivity(ThemeDemoActivity.class, next).setup();
        System.out.println("ThemeDemoActivity shows: " + texts(theme.get().getWindow().getDecorView()));
        theme.get().findViewById(ResUtils.getResId(theme.get(), "id", "apply_font")).performClick();
        // Gives the main looper 500 ms, so work queued by the click runs before the started
        // activity is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // With no keyboard installed, applyFont falls back to the store page of the first listed
        // keyboard.
        System.out.println("Apply, with no keyboard app installed, opens: " + shadowOf(theme.get()).getNextStartedActivity().getData());
    }

    /**
     * Lets the splash's timer and network task run (10 ms of real time a step) and the app's clock
     * advance stepMillis a step, for at most maxSteps steps, until the splash starts another
     * activity; returns that activity's intent, else null.
     */
    static Intent runSplash(ActivityController<? extends SplashActivity> splash, int stepMillis, int maxSteps, boolean print)
            throws InterruptedException {
        for (int step = 0; step < maxSteps; step++) {
            // The real sleep gives the background request thread time to run, since idling the
            // looper runs only main-thread work.
            Thread.sleep(10);
            // Runs the main-thread messages due within the next stepMillis; with 0 the app clock
            // stays where it is.
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            // Prints every tenth step and the step that finds the next activity, which keeps the
            // output short.
            if (print && (next != null || step % 10 == 0)) {
                System.out.println("SplashActivity at " + SystemClock.uptimeMillis() + " ms shows: "
                        + texts(splash.get().getWindow().getDecorView()));
            }
            if (next != null) {
                if (print) {
                    System.out.println("SplashActivity opens " + next.getComponent().getClassName());
                }
                return next;
            }
        }
        return null;
    }

    /** The texts of the visible TextViews under view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // A view's own text is added before its children's; buttons are TextViews, so their labels
        // appear too.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
