/*
 * Links the DSP id AdConstants.DSP_ID_VOICEADS to a DspAdLoader subclass that parses with
 * DspResponse. DspChecker also lists this id among the native-size DSPs.
 */
package com.zz.sdk.core.common.dsp.voiceads;

import com.zz.sdk.core.common.AdConstants;
import com.zz.sdk.core.common.dsp.DspAdLoader;
import com.zz.sdk.core.common.dsp.DspDataParser;
import com.zz.sdk.core.common.dsp.response2.DspResponse;

/**
 * Voiceads (iFlytek) loader: parses the {@link DspResponse} format.
 * The ad is requested from the config's req_url (see DspAdLoader#loadAd).
 */
public class VoiceadsDspLoader extends DspAdLoader {

    /**
     * A null dspId returns false, because equals is called on the constant.
     */
    public static boolean isMatch(String dspId) {
        return AdConstants.DSP_ID_VOICEADS.equals(dspId);
    }

    @Override
    protected DspDataParser createParser() {
        return new DspResponse();
    }

    @Override
    protected String getDspName() {
        return "Voiceads(讯飞)";
    }
}
