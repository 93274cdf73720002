/*
 * Checks ZZAdEntity.isValidAd for each view type against the content letters of
 * DspDataParserTest.ad. valid sets the view type on each ad and joins the results as 0/1.
 */
package com.zz.sdk.core.common.dsp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZZAdEntityTest {

    /** isValidAd of each content (see DspDataParserTest.ad) at the view type, as a string of 0/1. */
    private static String valid(int viewType, String... contents) {
        StringBuilder result = new StringBuilder();
        for (String content : contents) {
            ZZAdEntity ad = DspDataParserTest.ad(content);
            ad.setViewType(viewType);
            result.append(ad.isValidAd(null) ? 1 : 0);
        }
        return result.toString();
    }

    @Test
    public void anAdIsValidWhenItHasTheContentItsViewTypeNeeds() {
        // 21 needs an image: "cth" and "t" fail.
        assertEquals("1001", valid(21, "i", "cth", "t", "it"));
        // 42 takes an image in place of the icon and a desc in place of the title, but an icon
        // alone or html fails.
        assertEquals("11010", valid(42, "it", "cd", "c", "id", "h"));
        // 3 needs a title or desc.
        assertEquals("1100", valid(3, "t", "d", "ich", ""));
        assertEquals("100", valid(64, "h", "it", ""));
        // View types 0 and 25 are never valid, whatever the content.
        assertEquals("00", valid(0, "icth", ""));
        assertEquals("0", valid(25, "icth"));
    }
}
