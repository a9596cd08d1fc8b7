package com.brivovik.brivovik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the app as the launcher does, with Robolectric as the Android host, and prints the
 * screen that opens once the intro has passed. Run by README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws ClassNotFoundException {
        // The launcher intent starts the app as a real launch does.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Runs the main looper past the splash so its start of the next screen happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.SPLASH_EXPOSE_MILLS));
        Intent opened = shadowOf(launcher.get()).getNextStartedActivity();
        // The chosen screen is built with the intent that opened it, so its extras reach it.
        Activity screen = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        System.out.println("Opened screen: " + screen.getLocalClassName()
                + " (userId " + opened.getLongExtra("userId", -1) + ")");
    }
}
