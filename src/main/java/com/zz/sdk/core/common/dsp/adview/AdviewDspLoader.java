/*
 * Links the DSP id AdConstants.DSP_ID_ADVIEW to a DspAdLoader subclass. isMatch picks it by id,
 * createParser supplies the DspResponse parser, and getDspName returns "Adview".
 */
package com.zz.sdk.core.common.dsp.adview;

import com.zz.sdk.core.common.AdConstants;
import com.zz.sdk.core.common.dsp.DspAdLoader;
import com.zz.sdk.core.common.dsp.DspDataParser;
import com.zz.sdk.core.common.dsp.response2.DspResponse;

/**
 * Adview loader: parses the {@link DspResponse} format.
 * The ad is requested from the config's req_url (see DspAdLoader#loadAd).
 */
public class AdviewDspLoader extends DspAdLoader {

    /**
     * The constant is the receiver of equals, so a null dspId gives false instead of throwing.
     */
    public static boolean isMatch(String dspId) {
        return AdConstants.DSP_ID_ADVIEW.equals(dspId);
    }

    @Override
    protected DspDataParser createParser() {
        // Each call builds a new parser instance.
        return new DspResponse();
    }

    @Override
    protected String getDspName() {
        return "Adview";
    }
}
