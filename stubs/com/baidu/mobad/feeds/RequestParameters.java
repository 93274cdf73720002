package com.baidu.mobad.feeds;

/**
 * Stand-in for the Baidu SDK's feed request parameters, for running the project without the real
 * SDK. The stand-in serves the same ad whatever the parameters say.
 */
public class RequestParameters {
    /** The request option set by the (obfuscated) {@link Builder#c}. */
    private int optionC;

    public static class Builder {
        private final RequestParameters params = new RequestParameters();

        public Builder c(int value) {
            params.optionC = value;
            return this;
        }

        public RequestParameters build() {
            return params;
        }
    }
}
