/*
 * Holds the SDK version string as a compile-time constant.
 */
package com.eltavo.pay.sdk;

public class Version {

	public static final String SDK_VERSION = "3.2.7";

}
