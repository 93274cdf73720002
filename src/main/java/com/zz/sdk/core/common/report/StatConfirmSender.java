/*
 * Sends one confirmation per batch number as a single POST to the URL that DeviceInfo.buildUrl
 * builds from the given path.
 */
package com.zz.sdk.core.common.report;

import android.content.Context;

import com.zz.sdk.core.common.net.DeviceInfo;
import com.zz.sdk.core.common.net.HttpHelper;
import com.zz.sdk.framework.util.Logger;

import org.json.JSONObject;

/**
 * Confirms an uploaded stat batch to the stats server by its batch number.
 */
public class StatConfirmSender {

    /** Posts {"adCountSeq": batchNo} encoded with its checksum to the server path; the answer is not needed. */
    public static void send(Context context, String path, String batchNo) {
        // Any Throwable, whether from building the JSON or from the request, is caught and only
        // logged. The caller never sees a failure, and this method does not retry.
        try {
            HttpHelper.postEncryptedData(context, null, DeviceInfo.buildUrl(path),
                    new JSONObject().put("adCountSeq", batchNo).toString(), null);
        } catch (Throwable e) {
            Logger.error("DSP_STATISTICS", "<DSP上传>确认统计数据批次号[" + batchNo + "]失败.", e);
        }
    }
}
