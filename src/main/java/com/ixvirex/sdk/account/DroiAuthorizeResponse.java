/*
 * Wraps a binder callback for authorization results so it can ride in a Parcel or an Intent extra,
 * and reports cancel, success or error through it. A caller stores the wrapper with fillIntent;
 * the receiver gets it back with fromIntent, which rebuilds the callback from the strong binder,
 * and later calls onAuthorizeResult, onCancel or onAuthorizeActivityResult. The static helpers do
 * nothing for a null callback and catch remote and runtime failures, logging them instead of
 * throwing.
 */
package com.ixvirex.sdk.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.ixvirex.account.IDroiAuthorizeResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DroiAuthorizeResponse implements Parcelable {
    public static final String TAG = DroiAuthorizeResponse.class.getName();
    private IDroiAuthorizeResponse mResponse;

    public DroiAuthorizeResponse(Parcel in) {
        // Reads back the single binder that writeToParcel wrote; asInterface gives the local
        // object in the same process or a proxy otherwise.
        mResponse = IDroiAuthorizeResponse.Stub.asInterface(in.readStrongBinder());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the binder is written, so calls on the rebuilt object reach the original callback,
        // possibly in another process.
        dest.writeStrongBinder(mResponse.asBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DroiAuthorizeResponse> CREATOR = new Creator<DroiAuthorizeResponse>() {
        @Override
        public DroiAuthorizeResponse createFromParcel(Parcel in) {
            return new DroiAuthorizeResponse(in);
        }

        @Override
        public DroiAuthorizeResponse[] newArray(int size) {
            return new DroiAuthorizeResponse[size];
        }
    };

    public DroiAuthorizeResponse(IDroiAuthorizeResponse response) {
        mResponse = response;
    }

    public static void setAuthorizeResponseCancel(IDroiAuthorizeResponse response) {
        if (response == null) return;
        try {
            response.onCancel();
        } catch (RuntimeException e) {
            Log.e(TAG, "RuntimeException", e);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException", e);
        }
    }

    public static void setAuthorizeResponseSuccess(IDroiAuthorizeResponse response, String result) {
        // An empty result is dropped silently, so the callback hears nothing at all, not even an
        // error.
        if (response == null || TextUtils.isEmpty(result)) return;
        try {
            response.onSuccess(result);
        } catch (RuntimeException e) {
            Log.e(TAG, "RemoteException", e);
            // If delivery throws, an error is sent instead, such as
            // {"result":-1,"desc":"java.lang.IllegalStateException: ..."}; if that also fails,
            // nothing more is done.
            JSONObject json = new JSONObject();
            try {
                json.put("result", -1);
                json.put("desc", e.toString());
                response.onError(json.toString());
            } catch (JSONException | RemoteException e1) {
                // the error cannot be reported back; ignore
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException", e);
            JSONObject json = new JSONObject();
            try {
                json.put("result", -1);
                json.put("desc", e.toString());
                response.onError(json.toString());
            } catch (JSONException | RemoteException e1) {
                // the error cannot be reported back; ignore
            }
        }
    }

    public static void setAuthorizeResponseError(IDroiAuthorizeResponse response, String errorMessage) {
        if (response == null || TextUtils.isEmpty(errorMessage)) return;
        try {
            response.onError(errorMessage);
        } catch (RuntimeException e) {
            Log.e(TAG, "RemoteException", e);
            JSONObject json = new JSONObject();
            try {
                json.put("result", -1);
                json.put("desc", e.toString());
                response.onError(json.toString());
            } catch (JSONException | RemoteException e1) {
                // the error cannot be reported back; ignore
            }
        } catch (RemoteException e) {
            // Unlike the runtime case, a remote failure here is only logged and no second onError
            // is tried.
            Log.e(TAG, "RemoteException", e);
        }

    }

    public void onCancel() {
        setAuthorizeResponseCancel(this.mResponse);
    }

    /**
     * Both branches drop an empty message, so the callback is not called then.
     */
    public void onAuthorizeResult(boolean success, String message) {
        if(success) {
            setAuthorizeResponseSuccess(this.mResponse, message);
        } else {
            setAuthorizeResponseError(this.mResponse, message);
        }
    }

    /**
     * The answer of an authorize activity started for a result: OK hands its "auth_result" on
     * (success when that JSON's "result" is 0), anything else is a cancel.
     */
    public void onAuthorizeActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String authResult = data != null ? data.getStringExtra("auth_result") : null;
            // Stays false when the JSON cannot be parsed or has no integer "result", so such data
            // is reported as an error carrying the raw string; {"result":0} succeeds, while
            // {"result":2} becomes an error with that JSON as message.
            boolean authorized = false;
            if (!TextUtils.isEmpty(authResult)) {
                try {
                    authorized = new JSONObject(authResult).getInt("result") == 0;
                } catch (JSONException e) {
                }
            } else {
                authResult = "response data is null or empty";
            }
            onAuthorizeResult(authorized, authResult);
        } else {
            // RESULT_CANCELED and any other non-OK code end up here.
            onCancel();
        }
    }

    public void fillIntent(Intent intent) {
        if(intent != null) {
            // The key must match the one fromIntent reads.
            intent.putExtra("extra_response", this);
        }
    }

    public static DroiAuthorizeResponse fromIntent(Intent intent) {
        // Yields null when the intent holds no such extra.
        return intent.getParcelableExtra("extra_response");
    }
}
