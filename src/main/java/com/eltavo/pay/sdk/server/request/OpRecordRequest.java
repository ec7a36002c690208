/*
 * Uploads locally recorded operations under interface index 58. The body carries the stored user
 * id and token, plus a data object holding the channel, versions, device ids, package and OS
 * details, a timestamp, and up to ten rows from DBHelper as a JSON string. uploadIndex is static,
 * so it is shared by all instances and is overwritten on each build. The body is Base64-encoded
 * but not encrypted.
 */
package com.eltavo.pay.sdk.server.request;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.eltavo.pay.sdk.MobileData;
import com.eltavo.pay.sdk.Version;
import com.eltavo.pay.sdk.ZYDataManager;
import com.eltavo.pay.sdk.db.DBHelper;
import com.eltavo.pay.sdk.utils.KKUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpRecordRequest extends BaseRequest {
	public static int uploadIndex;
	private static final short ACTION_INDEX = 58;
	private Context mContext;
	private static final int MAX_UPLOAD_LINES = 9;

	public OpRecordRequest(Context context){
		mContext = context;
		interfaceIndex = ACTION_INDEX;
	}

	@Override
	protected JSONObject builderCommonParameters() {
		JSONObject jobj = new JSONObject();
		return jobj;
	}

	@Override
	protected String builderRequestBody(JSONObject jobj) {
		try {
			jobj.put("publickey", mKKData.getPublicKey()); 
			jobj.put("isLoginAuth", 0);
			jobj.put("uid", ZYDataManager.getInstance().getAppDetail().getUserId());
			jobj.put("access_token", ZYDataManager.getInstance().getAppDetail().getAccessToken());
			JSONObject data = new JSONObject();
			data.put("ch", ZYDataManager.getInstance().getChannelId());
			data.put("v", Version.SDK_VERSION);  
			data.put("apk_v", KKUtils.getAppVersionName(mContext));  
			data.put("imei", MobileData.getInstance().getImei());  
			data.put("imsi", MobileData.getInstance().getImsi());  
			data.put("apk", mContext.getPackageName());  
			data.put("apk_n", KKUtils.getAppName(mContext)); 
			data.put("apk_id", ZYDataManager.getAppId());  
			data.put("v_os", Build.VERSION.RELEASE);
			data.put("model", Build.MODEL);
			
			data.put("dt_c", System.currentTimeMillis());

			DBHelper mOperateDBAdapter =  DBHelper.getInstance(mContext);  
			Cursor cursor = mOperateDBAdapter.query();
			JSONArray array = new JSONArray();

			if(cursor.moveToFirst()){
				// Rows are packed before the limit check, so the loop stops after row index 9. A
				// table of 25 rows sends rows 0 to 9, ten in all, and a table of 3 rows sends all
				// three.
				for(int i = 0; i < cursor.getCount(); i++){
					JSONObject op = new JSONObject();
					op.put("op_id", cursor.getString(cursor.getColumnIndex("op")));
					String fromW = cursor.getString(cursor.getColumnIndex("fromw"));
					if(!TextUtils.isEmpty(fromW))
						op.put("from", fromW);
					// Holds the _id of the last packed row. A non-numeric _id throws
					// NumberFormatException, which the outer catch prints, and the body then goes
					// out without the data key.
					uploadIndex = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id")));
					array.put(op);
					if(i >= MAX_UPLOAD_LINES)
						break;
					cursor.moveToNext();
				}
			}
			cursor.close();
			mOperateDBAdapter.close();
			data.put("op", array.toString());
			jobj.put("data", data);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.builderRequestBody(jobj);
	}

	@Override
	protected byte getEncryptType() {
		return 0;
	}
}
