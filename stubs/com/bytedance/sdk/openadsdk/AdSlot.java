package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle (ByteDance) SDK's ad request, for running the project without the real
 * SDK. The stand-in serves {@code adCount} ads for the code id, and sizes template views by the
 * accepted template size.
 */
public class AdSlot {
    String codeId;
    int adCount = 1;
    /** Template view size in dp; 0 means as wide as the parent / as high as the content. */
    float expressWidth;
    float expressHeight;
    /** Deep-link support and accepted image size; the stand-in's ads have neither deep links nor other sizes. */
    private boolean supportDeepLink;
    private int imageWidth;
    private int imageHeight;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            slot.supportDeepLink = support;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            slot.expressWidth = widthDp;
            slot.expressHeight = heightDp;
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
