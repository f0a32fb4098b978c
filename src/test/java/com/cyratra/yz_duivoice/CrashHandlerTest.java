/*
 * Installs a recording default handler before CrashHandler.init, so that recorder is the handler
 * CrashHandler hands on to. A worker thread then throws, and the test checks that the exception
 * reached the recorder and that exactly one log under files/crash holds the version, thread name
 * and exception.
 */
package com.cyratra.yz_duivoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyratra.standin.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Crash reporting as a release build sets it up: an exception no thread caught is written with the
 * app's version to files/crash, then handed on to the handler that was there before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsSavedAndHandedOn() throws Exception {
        // An array, so the anonymous handler can store what it receives.
        final Throwable[] handedOn = new Throwable[1];
        // Kept so the finally block restores the JVM-wide handler for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        });
        try {
            CrashHandler.getInstance().init(YZ_DUIVoiceApplication.getApplication());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("boom");
                }
            }, "worker-1");
            thread.start();
            // The uncaught handler runs on the dying thread before it ends, so after join
            // everything is written.
            thread.join();

            assertEquals("boom", handedOn[0].getMessage());
            File[] logs = new File(YZ_DUIVoiceApplication.getApplication().getFilesDir(), "crash").listFiles();
            // Exactly one log, which assumes files/crash starts empty in this test.
            assertEquals(1, logs.length);
            String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(log, log.contains("version: " + BuildConfig.VERSION_NAME));
            // Matches the name given to the thread when it was created.
            assertTrue(log, log.contains("thread: worker-1"));
            assertTrue(log, log.contains("IllegalStateException: boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
