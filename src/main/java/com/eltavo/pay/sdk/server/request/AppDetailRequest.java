/*
 * Request under interface index 23 whose body is just the inherited common device and app
 * parameters, DES3-encrypted.
 */
package com.eltavo.pay.sdk.server.request;

public class AppDetailRequest extends BaseRequest {
	private static final short ACTION_INDEX = 23;
	private String packageName;
	
	public AppDetailRequest(){
		interfaceIndex = ACTION_INDEX;
	}

}
