/*
 * Lazily created singleton that captures the device IMEI, IMSI and default-locale country and
 * language once, on first getInstance, using ZYGameManager's application context. Network type is
 * instead queried on every call.
 */
package com.eltavo.pay.sdk;

import android.content.Context;

import com.eltavo.pay.sdk.server.RequestBuilderHelper;
import com.eltavo.pay.sdk.utils.NetworkUtils;

import java.util.Locale;

public final class MobileData {
	   
    private String imei;
    private String imsi;
    private String country;
    private String language;

    private static MobileData sDataManager;

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public synchronized static MobileData getInstance() {
        if (sDataManager == null) {
            sDataManager = new MobileData();
        }
        return sDataManager;
    }

    private MobileData() {
        initValues();
    }

    private void initValues() {
        Context context = ZYGameManager.getApplicationContext();
        imei = RequestBuilderHelper.getImei(context);
        imsi = RequestBuilderHelper.getImsi(context);
        // Locale values are read once; a later locale change is not reflected until the process
        // restarts.
        country = Locale.getDefault().getCountry();
        language = Locale.getDefault().getLanguage();
    }

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}

	public String getCountry() {
		return country;
	}

	public String getLanguage() {
		return language;
	}
	
	/**
	 * Not cached, because connectivity can change between calls.
	 */
	public int getNetworkType(){
		Context context = ZYGameManager.getApplicationContext();
		return NetworkUtils.getNetworkType(context);
	}

}
