/*
 * Checks that the uncaught-exception handler the application installs releases the open camera and
 * then passes the same throwable on to the handler it wraps. A worker thread throws, and joining
 * it means the handler has finished before the assertions run.
 */
package com.daltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.daltaro.fragments.CameraFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {
    @Test
    public void aCrashReachesTheCrashHandlerWhichReleasesTheCameraAndHandsItOn() throws Exception {
        // The application installed its handler when it was created.
        CrashHandler handler = (CrashHandler) Thread.getDefaultUncaughtExceptionHandler();
        // The test JVM has no system handler behind it, as Android has; one that records stands in.
        List<Throwable> handedOn = new ArrayList<>();
        // defaultHandler is private, so reflection replaces the wrapped handler with a lambda that
        // records what it receives.
        Field system = CrashHandler.class.getDeclaredField("defaultHandler");
        system.setAccessible(true);
        system.set(handler, (Thread.UncaughtExceptionHandler) (thread, e) -> handedOn.add(e));
        // The handler is expected to release the camera held in this static field, so an opened
        // camera is put there first.
        CameraFragment.camera = Camera.open();

        IllegalStateException crash = new IllegalStateException("crash");
        Thread worker = new Thread(() -> {
            throw crash;
        });
        worker.start();
        // join returns only after the thread's uncaught-exception handling has run, so both
        // effects can be seen here.
        worker.join();
        assertTrue(shadowOf(CameraFragment.camera).isReleased());
        // Exactly one throwable, the same object that was thrown, must be handed on.
        assertEquals(List.of(crash), handedOn);
    }
}
