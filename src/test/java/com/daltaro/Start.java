/*
 * Launches the app from a main intent, opens the screen the launch leads to, and prints that
 * screen's class name and visible text. It then draws the screen's decor view into a bitmap and
 * saves it as a PNG. Native graphics mode makes the view draw real pixels into the Canvas.
 */
package com.daltaro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: opens the launcher against the backend stand-in, prints the screen
 * it reaches with its visible text, and writes a PNG of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Intent next = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        Activity screen = AppRun.open(next);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println(AppRun.visibleText(root));
        // The bitmap takes the root's laid-out size; Bitmap.createBitmap throws if either side is
        // zero, so the screen must have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The backend is stopped explicitly at the end of the run.
        AppRun.backend.stop();
    }
}
