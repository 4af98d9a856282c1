package com.taltabex.launch;

import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The program's start outside the test suite: runs RunApp (Robolectric) with the entry named by
 * the first argument (studio, tuner, community or a full activity class name), then exits.
 */
public final class AppLauncher {
    private AppLauncher() {}

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("start", args[0]);
        }
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        Result result = core.run(RunApp.class);
        System.out.flush();
        // Robolectric leaves a non-daemon main-looper thread running: exit, or the JVM waits forever.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
