package com.ralbevik.weatherapps2019;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Shared by the tests and the start command: points the app at the stand-in server, drives the main
 * looper while Volley and RxJava work on their own threads, reads the texts on screen and writes
 * screenshots.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server on 127.0.0.1 and points the app's server settings at it. */
    public static StubServer startServer() {
        StubServer server = StubServer.start();
        AppConfig.WEATHER_API_URL = server.weatherUrl();
        AppConfig.IP_LOCATION_URL = server.ipLocationUrl();
        return server;
    }

    /** Runs the main looper, advancing its clock by stepMs each round, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs, long stepMs) {
        // The deadline is in real time, not looper time, because the work being awaited runs on
        // real threads.
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // The condition is checked after each round, so a task that is already queued gets to
            // run first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            if (condition.getAsBoolean()) {
                return;
            }
            // This check comes after the condition, so a condition met in the last round still
            // passes.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            // Gives the worker threads real time to post their results back to the main looper.
            sleep(10);
        }
    }

    public static void waitUntil(BooleanSupplier condition) {
        // A step of 0 runs what is due without moving the looper clock.
        waitUntil(condition, 10000, 0);
    }

    /** Drives the main looper for realMs of real time, advancing its clock by stepMs each round. */
    public static void runFor(long realMs, long stepMs) {
        long end = System.currentTimeMillis() + realMs;
        while (System.currentTimeMillis() < end) {
            // The looper clock moves stepMs per round, and each round takes at least 10 ms of real
            // time. The two clocks can therefore drift far apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            sleep(10);
        }
    }

    /** The non-empty texts of the TextViews under root that show on screen, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        // The screen rectangle is root's own size starting at 0,0, so root is taken to sit at the
        // top left of the screen.
        collectTexts(root, new Rect(0, 0, root.getWidth(), root.getHeight()), texts);
        return texts;
    }

    private static void collectTexts(View view, Rect screen, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Buttons are TextViews too. A view counts if any part of it lies on screen.
        if (view instanceof TextView && Rect.intersects(screen, new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()))) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        // Children are visited even when the group itself is off screen; only visibility stops the
        // walk.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), screen, texts);
            }
        }
    }

    /** Draws the view into a PNG file. */
    public static void screenshot(View view, File file) throws Exception {
        // Bitmap.createBitmap rejects a width or height of zero, which an unlaid-out view has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
