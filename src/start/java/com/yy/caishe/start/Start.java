package com.yy.caishe.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (README): runs StartApp, which starts the stand-in servers and then, with
 * Robolectric as the host, creates LikeAPP from the manifest and launches the launcher activity.
 * Robolectric needs a JUnit runner to build its Android sandbox, so the launcher goes through one.
 */
public class Start {

    public static void main(String[] args) {
        // Runs StartApp's test as JUnit would, and prints each failure's stack trace to stderr.
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with 0 on success and 1 on any failure. System.exit also ends threads that are
        // still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
