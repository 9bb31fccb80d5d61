/*
 * Drives the real app from its splash screen to the landing screen inside Robolectric, waiting on
 * the main looper between steps. It then flattens each visible row's text into one console line
 * and renders the whole window into a PNG.
 */
package com.mellelio.india;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellelio.india.ui.ActivityLandingScreen;
import com.mellelio.india.ui.ActivitySplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: Android's part only (see AppTest and stubs/host), then the app runs as on a device.
 * Launches the splash, follows it to the landing screen, prints what that screen shows and
 * writes target/landing.png. Run it with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        Intent[] next = new Intent[1];
        // The splash starts the landing screen itself, so the test polls for that started intent;
        // the one-slot array lets the lambda hand it out.
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        ActivityLandingScreen landing = Robolectric.buildActivity(ActivityLandingScreen.class, next[0]).setup().get();
        RecyclerView rows = landing.findViewById(R.id.rvVertical);
        // Waits until the last row currently laid out shows at least one child in its horizontal
        // list, taken as the sign that the rows are filled.
        idleUntil(() -> rows.getChildCount() > 0 && stations(rows.getChildAt(rows.getChildCount() - 1)) > 0);
        idleFor(1000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            StringBuilder line = new StringBuilder();
            collectText(rows.getChildAt(i), line);
            System.out.println(line);
        }
        View screen = landing.getWindow().getDecorView();
        // Sized from the decor view, so setup must already have laid it out with a non-zero width
        // and height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/landing.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/landing.png");
    }

    /**
     * Throws NullPointerException if the row has no view with id rvHorizontal.
     */
    private static int stations(View row) {
        return ((RecyclerView) row.findViewById(R.id.rvHorizontal)).getChildCount();
    }

    private static void collectText(View view, StringBuilder line) {
        if (view instanceof TextView) {
            // Text views are visited depth-first. For example, "Hindi", "A" and "B" become "Hindi:
            // A, B": the first text gets no separator, and later ones get ": " until the line
            // contains a colon.
            line.append(line.length() == 0 ? "" : line.indexOf(":") < 0 ? ": " : ", ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
