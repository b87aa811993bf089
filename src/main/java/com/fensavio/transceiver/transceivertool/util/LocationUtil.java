/*
 * Location helpers. One asks the system for a location request at most once every three minutes,
 * when the control config allows it. The other reads the last known position from the first
 * provider that has one. Both do nothing below API 23 and log exceptions instead of throwing them.
 */
package com.fensavio.transceiver.transceivertool.util;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.fensavio.transceiver.TransceiverManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationUtil {
    /**
     * Time of the last successful refresh, shared by all callers; 0 lets the first call through.
     */
    private static long lastLbsRefreshTime = 0;

    //位置信息刷新3分钟内不主动刷新
    @SuppressWarnings("MissingPermission")
    public static void refreshLocation(Context context){
        if (context == null){
            return;
        }
        if (!TransceiverManager.getInstance().getControlConfig().getLocationAvailable()){
            LogUtil.e("ENQSDK","主动位置请求采集关闭");
            return;
        }
        try {
            // 3*60*1000 = 180000 ms, so a call 100 s after the last refresh returns here. The
            // early returns below leave the time unchanged, so a call stopped by permissions or a
            // missing service is tried again on the next call.
            if (System.currentTimeMillis() - lastLbsRefreshTime < 3*60*1000){
                LogUtil.i("ENQSDK","位置信息刷新过于频繁");
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
                if(locationManager == null){
                    return;
                }

                int finePermission = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                int coarsePermission = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                // Both fine and coarse permission must be granted here, whereas getLocation needs
                // only one.
                if (finePermission != PackageManager.PERMISSION_GRANTED
                        || coarsePermission != PackageManager.PERMISSION_GRANTED){
                    return;
                }

                Criteria criteria = new Criteria();
                criteria.setCostAllowed(true);
                criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);

                PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(), PendingIntent.FLAG_ONE_SHOT);
                // The updates are removed right after being requested, so nothing here waits for
                // or receives a fix.
                locationManager.requestLocationUpdates(0,0,criteria,pendingIntent);
                locationManager.removeUpdates(pendingIntent);

                // Set only after the request, so the three-minute window starts from a refresh
                // that got this far.
                lastLbsRefreshTime = System.currentTimeMillis();
                LogUtil.i("ENQSDK","位置信息刷新成功");
            }
        } catch (Exception e){
            LogUtil.e("ENQSDK",e.toString());
        }
    }

    @SuppressWarnings("MissingPermission")
    public static List<String> getLocation(Context context){
        List<String> locationList = new ArrayList<>();

        if (context == null)
            return locationList;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

                if (locationManager == null)
                    return locationList;

                List<String> providers = locationManager.getAllProviders();
                int finePermission = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                int coarsePermission = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                if (finePermission != PackageManager.PERMISSION_GRANTED
                        && coarsePermission != PackageManager.PERMISSION_GRANTED){
                    return locationList;
                }

                for (int i=0;i<providers.size();i++){
                    Location location = locationManager.getLastKnownLocation(providers.get(i));
                    if (location == null)
                        continue;
                    double longitude = location.getLongitude(); //获取经度
                    double latitude = location.getLatitude(); //获取纬度
                    double altitude = location.getAltitude(); //获取海拔

                    // Locale.US keeps the decimal point, since a decimal comma would clash with
                    // the comma between the fields.
                    locationList.add(String.format(Locale.US,"%s:%f,%f,%f",providers.get(i),longitude,latitude,altitude));
                    // Stops after the first hit. The entry looks like
                    // "gps:12.500000,34.250000,10.000000", longitude first, with %f giving six
                    // decimals.
                    break;
                }
            }
        } catch (Exception e){
            LogUtil.e("ENQSDK",e.toString());
        }

        return locationList;
    }
}
