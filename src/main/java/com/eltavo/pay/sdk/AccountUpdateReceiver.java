/*
 * Broadcast receiver whose onReceive reads the incoming intent's action but acts on nothing;
 * accountUpdate forwards a request code as an empty message to ZYGameManager's handler only when
 * that handler exists.
 */
package com.eltavo.pay.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AccountUpdateReceiver extends BroadcastReceiver { 
    @Override
    public void onReceive(Context ctx, Intent intent) { 
        intent.getAction(); 
    } 
    
    private void accountUpdate(int requestCode){
        if(ZYGameManager.getHandler() != null ){
        	ZYGameManager.getHandler().sendEmptyMessage(requestCode);
        }
    }
}
