/*
 * An empty public class with only a no-argument constructor.
 */
package com.ads.sdk.core.base.stub;

public class Stub {
	public Stub() {}
}
