package com.ralbevik.weatherapps2019;

import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.StubServer;

/**
 * The start command (`mvn -q test-compile exec:exec@launch`): starts the stand-in server, launches
 * MainActivity under Robolectric (the Android host here), lets it run for launch.seconds of real time
 * (the splash ends and the first location and weather arrive), prints the texts on screen and writes
 * target/launch.png. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        // Runs this class's single test through JUnit directly, so it also works outside the test
        // run.
        org.junit.runner.Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code 1 when the launch failed, after its traces are printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Read from -Dlaunch.seconds, 12 when unset. It is multiplied by 1000 below, so the
            // default runs 12000 ms.
            long seconds = Long.getLong("launch.seconds", 12);
            TestSupport.runFor(seconds * 1000, 100);
            View screen = activity.getWindow().getDecorView();
            // Drawing first lets a pending pager scroll settle, so the texts are those drawn.
            File png = new File("target/launch.png");
            TestSupport.screenshot(screen, png);
            System.out.println("Texts on screen:");
            for (String text : TestSupport.visibleTexts(screen)) {
                System.out.println("  " + text);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            // The server is stopped even when the launch, screenshot or printing throws.
            server.stop();
        }
    }
}
