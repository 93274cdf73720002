/*
 * Links the DSP id AdConstants.DSP_ID_MEDIAV to a DspAdLoader subclass that parses with
 * Dsp360Response rather than DspResponse. DspChecker also lists this id among the native-size
 * DSPs.
 */
package com.zz.sdk.core.common.dsp.mediav;

import com.zz.sdk.core.common.AdConstants;
import com.zz.sdk.core.common.dsp.DspAdLoader;
import com.zz.sdk.core.common.dsp.DspDataParser;
import com.zz.sdk.core.common.dsp.response.Dsp360Response;

/**
 * Mediav (360) loader: parses the 360 format of {@link Dsp360Response}.
 * The ad is requested from the config's req_url (see DspAdLoader#loadAd).
 */
public class MediavDspLoader extends DspAdLoader {

    /**
     * A null dspId returns false, because equals is called on the constant.
     */
    public static boolean isMatch(String dspId) {
        return AdConstants.DSP_ID_MEDIAV.equals(dspId);
    }

    @Override
    protected DspDataParser createParser() {
        // This loader alone builds the other response parser type.
        return new Dsp360Response();
    }

    @Override
    protected String getDspName() {
        return "Mediav(360)";
    }
}
