/*
 * Static helpers that read device and process statistics (maximum CPU frequency, thermal zone
 * temperature, this process's memory, battery temperature and charging state) and return each as a
 * string. Only the CPU frequency is cached, in a static field filled on first request; the other
 * methods read fresh values on every call. Most of them return "-1" when a value cannot be read.
 */
package com.norvevan.game.contra.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Debug;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShootGameUtilityActivity extends Activity {

    /**
     * An empty string means the frequency has not been read yet.
     */
    private static String mMaxCPUFreq = "";

    public static String GetMaxCPUFreq(){
        if(mMaxCPUFreq == null || mMaxCPUFreq == ""){
            // After a failed read the cache holds "N/A", so later calls return that without trying
            // again.
            CacheMaxCPUFreq();
        }
        return mMaxCPUFreq;
    }

    private static void CacheMaxCPUFreq(){
        ProcessBuilder cmd;
        try{
            // Reads cpu0's maximum frequency by running cat as a child process and collecting its
            // standard output.
            String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[24];
            // Only the bytes each read returns are appended; the trim strips the trailing newline.
            int len;
            while((len = in.read(buffer)) != -1){
                mMaxCPUFreq = mMaxCPUFreq + new String(buffer, 0, len);
            }
            in.close();
            mMaxCPUFreq = mMaxCPUFreq.trim();
        } catch(IOException ex){
            ex.printStackTrace();
            // Any text already appended is replaced, so callers see "N/A" rather than partial
            // output.
            mMaxCPUFreq = "N/A";
        }
    }


    public static String GetCPUTemperature(){
        String result = null;
        long tempVal = -1;
        FileInputStream f = null;
        try {
            f = new FileInputStream("/sys/devices/virtual/thermal/thermal_zone0/temp");
            byte[] bs = new byte[128];
            int count = f.read(bs);
            if(count > 0) {
                int i = 0;
                // Only the first line is kept; the scan stops at the first newline byte (10) or at
                // the end of the bytes read.
                while(i< count && i < 128) {
                    if(bs[i] == 10) {
                        break;
                    }
                    i++;
                }
                result = new String(bs, 0, i);
            }
            if(result != null) {
                // A non-numeric reading throws here, and the empty catch leaves tempVal at -1.
                tempVal = Long.parseLong(result);
                // Normalize the raw reading to degrees depending on its magnitude
                if (tempVal>=100 && tempVal<1000) {
                    tempVal /= 10;
                }else if (tempVal>=1000 && tempVal<10000) {
                    tempVal /= 100;
                }else if(tempVal>=10000 && tempVal<100000){
                    tempVal /= 1000;
                }
            }
        } catch (Exception e) {
        }
        finally{
            if (f != null) {
                try {
                    f.close();
                } catch (IOException ex) {
                }
            }
        }
        return Long.toString(tempVal);
    }

    public static String GetUsedMemory(Context context){
        // -1 is returned for a null context or when an exception is caught.
        long selfMemory = -1;
        if(context == null){
            Log.e("Mem","Can't find !");
            return Long.toString(selfMemory);
        }
        try {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            int myPid = android.os.Process.myPid();
            int processIds[] = new int[1];
            processIds[0] = myPid;

            if(am == null){
                Log.e("Mem","Can't find am!");
                // A missing ActivityManager returns "10000" and missing memory info returns
                // "20000", so these cases can be told apart from the -1 error value.
                return new String("10000");
            }
            //Returns information about the memory usage of the given processes.
            Debug.MemoryInfo[] myMemory = am.getProcessMemoryInfo(processIds);

            if(myMemory == null || myMemory[0] == null){
                Log.e("Mem","Info is Missing!");
                return new String("20000");
            }
            // Total PSS is reported in kilobytes and integer division by 1024 gives whole
            // megabytes, e.g. 204800 becomes 200.
            selfMemory = myMemory[0].getTotalPss()/1024;
        }catch (Exception ex){
            Log.e("Mem", "Get process Memory error:" + ex.getMessage());
        }
        return Long.toString(selfMemory);
    }

    public static String GetBatteryTemperature(Context context){
        if(context == null){
            return "" + (-1);
        }
        int ret = -1;
        try{
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver returns the current sticky battery intent without registering
            // anything.
            Intent batteryStatus = context.registerReceiver(null, filter);
            // The extra is in tenths of a degree; a missing value (default 0) becomes -1,
            // otherwise 325 becomes 32 by integer division.
            ret = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            if(ret == 0){
                ret = -1;
            }else{
                ret = ret / 10;
            }
        }catch (Exception ex){
            Log.e("Tmp", "getBatteryTemperature error:" + ex.getMessage());
        }
        return "" + ret;
    }

    public static String getBatteryStatus(Context context){
        if(context == null){
            return "" + (-1);
        }
        int ret = -1;
        try{
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(null, filter);
            ret = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Only charging maps to 1; full, discharging and unknown all map to 0, and -1 remains
            // only if an exception is caught.
            ret = (ret == BatteryManager.BATTERY_STATUS_CHARGING) ? 1 : 0;
        }catch (Exception ex){
            Log.e("status", "getBatteryStatus error:" + ex.getMessage());
        }
        return "" + ret;
    }
}
