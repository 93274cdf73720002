/*
 * Checks the size BannerAdView gives a banner item on the test screen, which the helper's comment
 * puts at 320x470. show builds an ad that carries both a title and html, lets display fill a new
 * RelativeLayout, and reads back the item's inner view class and its layout size. DspAdManager is
 * initialised with the activity before any show call.
 */
package com.zz.sdk.core.banner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {

    /** Shows a text or html ad of the given size on the 320x470 screen: "view width x height". */
    private static String show(Activity activity, int viewType, int width, int height) {
        ZZAdEntity ad = new ZZAdEntity();
        ad.setViewType(viewType);
        ad.setTitle("title");
        ad.setHtml("<p>ad</p>");
        ad.setWidth(width);
        ad.setHeight(height);
        RelativeLayout layout = new RelativeLayout(activity);
        new BannerAdView(layout).display(ad);
        // display adds one item to the layout: its first child is the text or html view, and its
        // layout params hold the computed size.
        ViewGroup item = (ViewGroup) layout.getChildAt(0);
        return item.getChildAt(0).getClass().getSimpleName() + " " + item.getLayoutParams().width + "x"
                + item.getLayoutParams().height;
    }

    @Test
    public void bannersTakeTheScreenWidthAtTheirRatioWithinNineTenthsOfItsHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DspAdManager.getInstance().init(activity);
        // Text: the 540x100 ratio; html: its own size, else 540x100.
        assertEquals("BannerTextView 320x59", show(activity, 23, 640, 360));
        assertEquals("BannerHtmlView 320x180", show(activity, 24, 640, 360));
        // A width of -1 makes the html ad use the 540x100 ratio: 59 again.
        assertEquals("BannerHtmlView 320x59", show(activity, 24, -1, 360));
        // Native ads leave 40 dp of the width.
        assertEquals("BannerHtmlView 280x157", show(activity, 4, 640, 360));
        assertEquals("BannerTextView 280x51", show(activity, 3, 0, 0));
        // Taller than 90% of the screen: that height, width at the ratio.
        assertEquals("BannerHtmlView 42x423", show(activity, 24, 100, 1000));
    }
}
