/*
 * Reports an "appClose" event to AppsFlyer when the user removes the app's task, with the current
 * time and the stored user id as values. Nothing can bind to this service.
 */
package org.valbelor.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.valbelor.common.SaveData;

public class AppService extends Service {
    SaveData saveData;
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        // saveData is created here rather than in onCreate, so it has to exist before
        // syncAppsFlyerdata reads the user id through it.
        saveData = new SaveData(getApplicationContext());
        syncAppsFlyerdata();
        super.onTaskRemoved(rootIntent);
        System.out.println("app closed has been called from service  = " + rootIntent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("onBind has been called from service  = ");
        // A null binder means clients can only start this service, never bind to it.
        return null;
    }

    private void syncAppsFlyerdata(){
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_param_1", Calendar.getInstance().getTime());
        eventValue.put("af_param_2", saveData.getString("userId"));
        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "appClose", eventValue);
    }
}
