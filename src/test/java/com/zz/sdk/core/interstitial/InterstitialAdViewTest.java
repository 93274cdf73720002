/*
 * Displays one ad at a time through InterstitialAdView in a fresh RelativeLayout. Each call
 * reports the class of the shown content view and the layout size of the item holding it. Image
 * ads get a blank PNG of their size written to BitmapUtils' cache path first, so the display can
 * find the image there. The assertions check the size rules for interstitials and full-screen
 * splashes on the 320x470 screen.
 */
package com.zz.sdk.core.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixrator.app.Idle;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.framework.util.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdViewTest {

    /** Shows an html ad of the given size, or an image ad of that size, on the 320x470 screen. */
    private static String show(Activity activity, int viewType, int width, int height) throws Exception {
        ZZAdEntity ad = new ZZAdEntity();
        ad.setViewType(viewType);
        ad.setHtml("<p>ad</p>");
        ad.setWidth(width);
        ad.setHeight(height);
        // Types ending in 1 (41, 61) take the image path; 44 and 64 stay html.
        if (viewType % 10 == 1) {
            ad.setImgUrl("http://cached.example/img/" + width + "x" + height + ".png");
            File cached = new File(BitmapUtils.getCachePath(activity, ad.getImgUrl()));
            cached.getParentFile().mkdirs();
            // A blank RGB image of exactly the ad's size.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", cached);
        }
        RelativeLayout layout = new RelativeLayout(activity);
        new InterstitialAdView(layout).display(ad);
        // The view is added on its own time, so the test waits for the first child to appear.
        assertTrue(Idle.until(() -> layout.getChildCount() > 0));
        ViewGroup item = (ViewGroup) layout.getChildAt(0);
        return item.getChildAt(0).getClass().getSimpleName() + " " + item.getLayoutParams().width + "x"
                + item.getLayoutParams().height;
    }

    @Test
    public void interstitialsTakeNineTenthsOfTheWidthAndSplashesAllOfItWithinTheScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager is set up with the activity before any ad is displayed.
        DspAdManager.getInstance().init(activity);
        // 90% of the width at the ad's ratio (else 330x220), within 80% of the height.
        assertEquals("InterstitialHtmlView 288x162", show(activity, 44, 640, 360));
        // A zero width falls back to the 330x220 ratio: 288 * 220 / 330 = 192.
        assertEquals("InterstitialHtmlView 288x192", show(activity, 64, 0, 360));
        // At 288 wide the height would be 576, over 80% of 470 (376). So the height caps at 376
        // and the width follows: 376 * 600 / 1200 = 188.
        assertEquals("InterstitialHtmlView 188x376", show(activity, 44, 600, 1200));
        // The image view is sized like the html one: 288 * 360 / 640 = 162.
        assertEquals("InterstitialImageView 288x162", show(activity, 41, 640, 360));
        // Full-screen splash image: the whole width, within the screen height.
        assertEquals("SplashImageView 320x180", show(activity, 61, 640, 360));
        // At the full width of 320 the height would be 640, over 470. So the height is 470 and the
        // width is 470 * 300 / 600 = 235.
        assertEquals("SplashImageView 235x470", show(activity, 61, 300, 600));
    }
}
