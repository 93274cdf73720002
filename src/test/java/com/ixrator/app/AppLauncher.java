/*
 * Launches SplashScreenActivity with native graphics and waits, first until the news ListView has
 * rows and then until every shown ImageView holds a drawable. It then prints the visible view tree
 * and draws the decor view into an ARGB_8888 bitmap saved as PNG. find, imagesLoaded and print all
 * walk the tree depth first, and find is public so other tests use it to locate views.
 */
package com.ixrator.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrator.app.ui.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The start command (mvn -B test -Dtest=AppLauncher): the app as a person would see it. Starts the
 * stand-in server, launches the launcher activity, lets the splash ad show and close and the news
 * page load, then prints the screen's texts and writes target/app-start.png. Not part of the suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The result of each wait is ignored, so after about 20 s the run goes on and captures
        // whatever is on screen.
        Idle.until(() -> {
            ListView list = find(root, ListView.class);
            return list != null && list.getChildCount() > 0;
        });
        // Images load on background threads (Glide's only once the row is laid out): wait for them in real time.
        Idle.until(() -> imagesLoaded(root));
        System.out.println("Activity on screen: " + activity.getClass().getName());
        print(root, "");
        // Bitmap.createBitmap throws for a zero width or height, so the decor view must already be
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist in the
        // working directory.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-start.png");
    }

    /**
     * Pre-order search that includes the view itself and returns the first match, or null when
     * none is in the tree.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean imagesLoaded(View view) {
        // Only shown ImageViews hold up the wait, so a hidden one without an image can't stall it
        // until the timeout.
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() == null) {
            return false;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (!imagesLoaded(((ViewGroup) view).getChildAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static void print(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
