/*
 * Holds the SDK version string as a compile-time constant.
 */
package com.ixvirex.sdk.account;

public class Version {
	public static final String SDK_VERSION = "3.2.7";
}
