/*
 * Launches the activity and prints the action bar title, the last URL the web view loaded, and the
 * titles of the visible drawer items joined by commas. It then draws the window's decor view into
 * an ARGB_8888 bitmap and saves it as a PNG. NATIVE graphics mode makes drawing produce real
 * pixels rather than an empty bitmap.
 */
package com.zentatro.eventowllibtest;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (README: the start command); not part of the plain test run.
 * Prints what the screen shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SampleMainActivity activity = Robolectric.setupActivity(SampleMainActivity.class);

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Page:  " + shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                // The separator is added only when items already holds text, so three visible
                // items give "A, B, C" with no leading comma.
                items.append(items.length() > 0 ? ", " : "").append(menu.getItem(i).getTitle());
            }
        }
        System.out.println("Drawer: " + items);

        View decor = activity.getWindow().getDecorView();
        // Sized from the decor view after setupActivity has laid it out; a zero width or height
        // would make createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a missing target folder makes the
        // stream constructor throw FileNotFoundException. PNG is lossless, so the quality value
        // 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
