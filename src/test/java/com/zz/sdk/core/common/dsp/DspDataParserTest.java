/*
 * Checks how DspDataParser.resolveAdStyle turns a group id, the ad's content and the config's
 * material type into a view type. ad builds an entity from content letters and is shared with
 * ZZAdEntityTest. style runs the three-argument form with a fresh DspConfig. The expected numbers
 * fall into bands by material type: 4 near 1, 1 near 21, 2 near 41 and 3 near 61. resolveAdStyle
 * also rewrites the ad, filling in icon or title from other fields.
 */
package com.zz.sdk.core.common.dsp;

import static org.junit.Assert.assertEquals;

import com.zz.sdk.core.common.config.entity.DspConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DspDataParserTest {

    /** An ad with the content named by the letters: i image, c icon, t title, d desc, h html. */
    static ZZAdEntity ad(String content) {
        ZZAdEntity ad = new ZZAdEntity();
        ad.setImgUrl(content.contains("i") ? "img" : null);
        ad.setIconUrl(content.contains("c") ? "icon" : null);
        ad.setTitle(content.contains("t") ? "title" : null);
        ad.setDesc(content.contains("d") ? "desc" : null);
        ad.setHtml(content.contains("h") ? "<p>" : null);
        return ad;
    }

    /**
     * The material type goes in through config.setAdType; the three-argument form reads it from
     * there.
     */
    private static int style(int groupId, int materialType, String content) {
        DspConfig config = new DspConfig();
        config.setAdType(materialType);
        return DspDataParser.resolveAdStyle(groupId, ad(content), config);
    }

    @Test
    public void resolveAdStyleBandsByMaterialTypeAndFallsBackToTheContent() {
        // Group 20 (text style) by material type: native, banner, interstitial, splash band.
        assertEquals(1, style(20, 4, "ict"));
        assertEquals(21, style(20, 1, "ict"));
        assertEquals(41, style(20, 2, "ict"));
        assertEquals(61, style(20, 3, "ict"));
        // Within a band the group picks the step: group 1 gives +3 here, group 10 +2 and group 30
        // +4, for banner, interstitial and splash.
        assertEquals(23, style(1, 1, "ict"));
        assertEquals(42, style(10, 2, "ict"));
        assertEquals(64, style(30, 3, "h"));
        // Fixed groups keep their style whatever the material type.
        assertEquals(21, style(22, 4, "i"));
        assertEquals(44, style(33, 1, "h"));
        // Feed: content decides, always in the native band.
        assertEquals(1, style(40, 2, "i"));
        assertEquals(3, style(40, 2, "d"));
        // Unknown group: image > icon and text > html > text, else 0.
        assertEquals(21, style(-1, 1, "icth"));
        assertEquals(22, style(-1, 1, "cth"));
        assertEquals(24, style(-1, 1, "th"));
        assertEquals(23, style(-1, 1, "t"));
        // An icon alone matches no rule, and material type 5 has no band, so both give 0.
        assertEquals(0, style(-1, 1, "c"));
        assertEquals(0, style(-1, 5, "i"));
        // A style whose content is missing falls back: text style without an image, html present.
        assertEquals(24, style(20, 1, "h"));
        assertEquals(43, style(10, 2, "t"));
        // No ad: 0; the material type given to the four-argument form is the one used.
        DspConfig config = new DspConfig();
        config.setAdType(4);
        assertEquals(0, DspDataParser.resolveAdStyle(20, null, config));
        // The first argument, 2, overrides the config's 4: group 20 in band 40 gives 41.
        assertEquals(41, DspDataParser.resolveAdStyle(2, 20, ad("i"), config));
    }

    @Test
    public void iconAndTextStylesBorrowTheImageAndTheMissingText() {
        ZZAdEntity banner = ad("it");
        DspConfig config = new DspConfig();
        config.setAdType(1);
        // Group 10 with an image and title, and no icon, still gets the icon-and-text style 22,
        // and the image URL is copied into the icon.
        assertEquals(22, DspDataParser.resolveAdStyle(10, banner, config));
        assertEquals("img", banner.getIconUrl());
        // The desc is not filled from the title.
        assertEquals(null, banner.getDesc());

        ZZAdEntity screen = ad("cd");
        config.setAdType(2);
        assertEquals(42, DspDataParser.resolveAdStyle(10, screen, config));
        // With no title, the desc is copied into the title.
        assertEquals("desc", screen.getTitle());
    }
}
