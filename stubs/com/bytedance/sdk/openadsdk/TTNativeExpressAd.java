package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Pangle (ByteDance) SDK's template feed ad, for running the project without the
 * real SDK. Its view is sized by the slot's accepted template size; rendering makes it a plain
 * placeholder naming the slot.
 */
public class TTNativeExpressAd {
    private final TextView view;
    private final String codeId;

    TTNativeExpressAd(Context context, AdSlot slot) {
        codeId = slot.codeId;
        view = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        view.setLayoutParams(new ViewGroup.LayoutParams(
                slot.expressWidth > 0 ? Math.round(slot.expressWidth * density) : ViewGroup.LayoutParams.MATCH_PARENT,
                slot.expressHeight > 0 ? Math.round(slot.expressHeight * density) : ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void render() {
        view.setText(codeId);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xFFF04142);
    }

    public View getExpressAdView() {
        return view;
    }
}
