/*
 * Answers one question for a DSP id: is it in the fixed two-entry list of native-size DSPs. The
 * list is built once and never changes.
 */
package com.zz.sdk.core.common.dsp.support;

import com.zz.sdk.core.common.AdConstants;

import java.util.Arrays;
import java.util.List;

/**
 * The DSPs whose responses carry the image's real size (Mediav, Voiceads); their ads are sized
 * and styled by that size.
 */
public class DspChecker {

    private static final List<String> NATIVE_SIZE_DSPS =
            Arrays.asList(AdConstants.DSP_ID_MEDIAV, AdConstants.DSP_ID_VOICEADS);

    /**
     * List.contains compares with equals, so ids must match exactly, case included.
     */
    public static boolean isNativeSizeDsp(String dspId) {
        return NATIVE_SIZE_DSPS.contains(dspId);
    }
}
