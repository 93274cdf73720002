package com.baidu.mobads;

/**
 * Stand-in for the Baidu SDK's splash ad listener (obfuscated name {@code n}), for running the
 * project without the real SDK.
 */
public interface n {
    /** The splash ad closed. */
    void a();

    /** No splash ad could be shown, with the reason. */
    void a(String reason);

    /** The splash ad is showing. */
    void b();

    /** The splash ad was clicked. */
    void c();
}
