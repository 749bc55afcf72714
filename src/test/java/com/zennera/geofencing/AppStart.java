package com.zennera.geofencing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.zennera.geofencing.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, as a phone would run it, on Robolectric as the host (not one of the tests:
 * `mvn -B test -Dtest=AppStart`). Starts the replacement server, launches MainActivity, follows
 * the screens that startup opens and prints what the screen on top shows; the picture of it goes
 * to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Runs the app's start under the replacement server and saves a picture of the screen left on
     * top.
     */
    @Test
    public void start() throws Exception {
        AppTestSupport.freshServer();
        Activity top = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Forty rounds of 250 ms each is about ten seconds of the app's time. Each round picks up
        // the screens started during it.
        for (int i = 0; i < 40; i++) {
            AppTestSupport.run(250);
            top = AppTestSupport.followStarts(top);
        }
        View screen = top.getWindow().getDecorView();
        System.out.println("On top: " + top.getClass().getSimpleName());
        System.out.println(AppTestSupport.visibleTexts(screen));
        // The window has no display to size it here, so the decor view is measured and laid out as
        // a 1080 by 1920 portrait screen before it is drawn.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // This must come before draw, or the picture shows the first frame of animations that have
        // already ended.
        clearEndedAnimations(screen);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project's own.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A finished view animation keeps its end state on a phone; drawn here it would start anew.
     */
    private static void clearEndedAnimations(View view) {
        if (view.getAnimation() != null) view.clearAnimation();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                clearEndedAnimations(((ViewGroup) view).getChildAt(i));
    }
}
