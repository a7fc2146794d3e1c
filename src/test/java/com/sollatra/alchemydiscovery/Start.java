/*
 * Runs the one test of this class from a plain main method: main hands the class to JUnitCore,
 * RobolectricTestRunner sets up the Android environment for it, and start prints what
 * Host.describe makes of the result of Host.launch.
 */
package com.sollatra.alchemydiscovery;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric, its host here, the way Android starts it, and prints
 * what the first screen shows. README: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when every test passed and 1 otherwise, after each failure's
        // trace has gone to standard error, so a calling build step can tell the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        System.out.print(Host.describe(Host.launch()));
    }
}
