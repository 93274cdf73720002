/*
 * Checks DspConfig.isInDisplayPeriod against ranges built around the current time. at formats now
 * plus an offset as HH:mm, and shown parses one config per period through fromJson and collects a
 * 0 or 1 for each.
 */
package com.zz.sdk.core.common.config.entity;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DspConfigTest {

    /** "HH:mm" of now plus the given minutes, round the clock. */
    private static String at(int minutes) {
        Calendar now = Calendar.getInstance();
        // floorMod keeps the minute of the day in 0..1439 for negative offsets too: at 00:01,
        // at(-2) gives -1, which becomes 1439, so "23:59".
        int m = Math.floorMod(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + minutes, 1440);
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    /** isInDisplayPeriod of each period, as a string of 0/1. */
    private static String shown(String... periods) throws Exception {
        StringBuilder result = new StringBuilder();
        for (String period : periods) {
            DspConfig config = DspConfig.fromJson(new JSONObject().put("dspId", "d").put("adType", 1)
                    .put("displayPeriod", period));
            result.append(config.isInDisplayPeriod() ? 1 : 0);
        }
        return result.toString();
    }

    @Test
    public void displayPeriodIsAListOfTimeRangesThatMayRunOverMidnight() throws Exception {
        // An empty or blank period sets no limit, so the ad shows.
        assertEquals("11", shown("", " "));
        // A range around now shows; a range wholly after now does not.
        assertEquals("10", shown(at(-2) + "-" + at(2), at(3) + "-" + at(5)));
        // Ranges are split on commas, with or without a following space, and one matching range is
        // enough.
        assertEquals("10", shown(at(3) + "-" + at(5) + ", " + at(-1) + "-" + at(1), at(3) + "-" + at(5) + "," + at(6) + "-" + at(8)));
        // From after now round to before it: over midnight when the start is the later time.
        assertEquals("10", shown(at(-2) + "-" + at(-3), at(2) + "-" + at(-2)));
        // An hour of 24, a missing end and non-numeric times all give 0.
        assertEquals("000", shown("24:00-23:59", at(-2) + "-", "a-b"));
    }
}
