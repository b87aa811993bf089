/*
 * Collects session and device fields, finds a reporting library by reflection, and sends events or
 * uploads files through it. init must run first: it copies identity values from TransceiverManager
 * and the device checks into instance fields, then probes the TDM classes and, only if TDM is
 * unusable, the Beacon class, keeping the Method objects and availability flags in static fields.
 * report2Tdm merges those fields with caller data and sends the map through the reporter init
 * marked available, TDM first. upload2Tdm sends a file as a TDM binary payload or by HTTP PUT to a
 * checked host and returns an ErrorCode key.
 */
package com.fensavio.transceiver.transceivertool.report;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.util.DeviceInfoUtil;
import com.fensavio.transceiver.transceivertool.util.FileUtil;
import com.fensavio.transceiver.transceivertool.util.HttpUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReportBase {

    // tencent's data report system
    private static Method sMethodReportDataToTDMMap = null;
    private static Method sMethodReportDataToTDMBin = null;
    private static Object sTDMInstance = null;
    /**
     * Set true only by init, when the TDM instance returns a user id longer than three characters;
     * nothing resets it, so a later init that finds no TDM leaves it true.
     */
    private static boolean mIsTdmAvailable = false;

    private static Method sMethodReportDataToBeacon = null;
    /**
     * Stays false whenever TDM is found usable, because init returns before the Beacon probe.
     */
    private static boolean mIsBeaconAvailable = false;

    /**
     * These fields stay null until init runs; report2Tdm copies each into every event map, and
     * HashMap accepts the null values.
     */
    private String appid;
    private String openId;
    private String xid;
    private String executeScene;
    private String mobileType;
    private String osType;
    private String model;
    private String osVersion;
    private String manufacturer;
    private String sdkVersion;
    private String isRoot;

    private static final String TAG = "ENQSDK";

    public static ReportBase getInstance() {
        return ourInstance;
    }

    private static final ReportBase ourInstance = new ReportBase();

    private ReportBase() {

    }

    public void init(){
        appid = TransceiverManager.getInstance().appid;
        openId = TransceiverManager.getInstance().openid;
        xid = TransceiverManager.getInstance().xid;
        executeScene = TransceiverManager.getInstance().scene;
        // Holds the string "true" or "false" from the emulator check, not a phone type; isRoot
        // below works the same way.
        mobileType = String.valueOf(DeviceInfoUtil.isRunningOnEmulator());
        osType = "android";
        model = android.os.Build.MODEL;
        osVersion = android.os.Build.VERSION.RELEASE;
        manufacturer = android.os.Build.MANUFACTURER;
        sdkVersion = "1.1.0.1";
        isRoot = String.valueOf(DeviceInfoUtil.isRooted());

        LogUtil.i(TAG, "ENQ transceivertool version is 1.1.0.1");

        // check tencent tdm
        Class<?> tdmClass = null;
        // Class.forName throws when the class is absent; the exception is printed and tdmClass
        // stays null, which leads to the second package name and then to the Beacon probe.
        try {
            tdmClass = Class.forName("com.minomex.tdm.MinoMex");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (tdmClass == null) {
            try {
                tdmClass = Class.forName("com.tencent.tdm.MinoMex");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (tdmClass != null) {
            try {
                Method getInstance = tdmClass.getMethod("getInstance");
                sTDMInstance = getInstance.invoke(null);
                // Both lookups use exact parameter types; if they do not match, getMethod throws
                // and the catch below skips TDM.
                sMethodReportDataToTDMMap = tdmClass.getMethod("reportEvent", int.class, String.class, Map.class);
                sMethodReportDataToTDMBin = tdmClass.getMethod("reportBinary", int.class, String.class, byte[].class, int.class);
                Method getTDMUID = tdmClass.getMethod("getTDMUID");
                String tdmUid = (String) getTDMUID.invoke(sTDMInstance);
                LogUtil.d(TAG, "tdmUid is " + tdmUid);
                // A null or short id, such as "abc" with three characters, leaves TDM unavailable
                // and falls through to the Beacon check, while the Method fields set above stay
                // set.
                if ((tdmUid != null) && (tdmUid.length() > 3)) {
                    LogUtil.d(TAG, "tdm is avaiable.");
                    mIsTdmAvailable = true;
                    // tdm takes precedence, beacon is not checked
                    return;
                } else {
                    LogUtil.d(TAG, "tdm is not available.");
                }
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.e(TAG, "check tdm exception. ");
            }
        }

        /*check tencent beacon*/
        try {
            Class<?> beaconClass = Class.forName("com.tencent.beacon.event.UserAction");
            Method getQIMEI = beaconClass.getMethod("getQIMEI");
            String beaconUid = (String) getQIMEI.invoke(null);
            LogUtil.d(TAG, "beaconUid is " + beaconUid);
            // The method is looked up before the id is checked, so this field can be set while the
            // flag stays false; report2Tdm tests the flag as well.
            sMethodReportDataToBeacon = beaconClass.getMethod("onUserAction", new Class[]{String.class, boolean.class, long.class, long.class, Map.class, boolean.class, boolean.class});
            if ((beaconUid != null) && (beaconUid.length() > 3)) {
                LogUtil.d(TAG, "beacon is avaiable.");
                mIsBeaconAvailable = true;
            } else {
                LogUtil.d(TAG, "beacon is not available.");
            }
        } catch (Throwable e) {
            LogUtil.d(TAG, "check beacon exception. " + e.toString());
        }





    }

    /**
     * Sends one event at most once: through TDM when usable, otherwise through Beacon, otherwise
     * it only logs; kvMap must be non-null because putAll is called on it.
     */
    public void report2Tdm(String eventName, HashMap<String, String> kvMap) {


        Map<String, String> eventData = new HashMap<String, String>();


        // The formatter is local to this call, so it is never shared between threads; the pattern
        // gives a 14-digit local-time stamp.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date now = new Date();
        String curTime = sdf.format(now);
        eventData.put("report_time", curTime);
        eventData.put("sdk_version",sdkVersion);
        eventData.put("appid", appid);
        eventData.put("manufacturer", manufacturer);
        eventData.put("model", model);
        eventData.put("mobile_type", mobileType);
        eventData.put("open_id", openId);
        eventData.put("xid", xid);
        eventData.put("executeScene",executeScene);
        eventData.put("os_type",osType);
        eventData.put("os_version",osVersion);
        eventData.put("is_root",isRoot);
        // The two network fields are read from TransceiverManager at send time instead of being
        // cached by init.
        eventData.put("netprottype", TransceiverManager.getInstance().netprottype);
        eventData.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);

        // Caller entries are added last and overwrite base keys with the same name; for example, a
        // kvMap holding "appid" replaces the value set by init.
        eventData.putAll(kvMap);

        // Once TDM is usable, the method returns here whether the call succeeds or throws, so
        // Beacon is never a fallback for that event.
        if (mIsTdmAvailable && sTDMInstance != null && sMethodReportDataToTDMMap != null) {
            try {
                //(int appId, String event, Map<String, String> map)
                sMethodReportDataToTDMMap.invoke(sTDMInstance, 20014, "ENQ_" + eventName, eventData);
                LogUtil.i(TAG, String.format("[tdm]%s", eventData.toString()));
                return;
            }catch (Exception e){
                LogUtil.d(TAG, "ReportBase:report2Tdm: exception.");
                return;
            }
        }

        if (mIsBeaconAvailable && sMethodReportDataToBeacon != null) {
            boolean isSucc = false;
            try {

                // Arguments follow the seven-parameter signature looked up in init, and the null
                // receiver works only for a static method; as on the TDM path, "ping" is sent as
                // "ENQ_ping".
                isSucc = (boolean) sMethodReportDataToBeacon.invoke(null,"ENQ_" + eventName,true,-1, -1 ,eventData,true,true);
                LogUtil.i(TAG,  String.format("[beacon]%s %s",isSucc,eventData.toString()));

            }catch (Exception e){
                LogUtil.i(TAG,  String.format("[beacon]%s %s",isSucc,e.toString()));
            }
        }

        else {
            LogUtil.d(TAG, "tdm reportEvent is not Available");
        }
    }

    /**
     * Returns an ErrorCode key instead of throwing; uploadMethod must be non-null and is matched
     * against "tdm-binary" and "cos-put" ignoring case.
     */
    public  int upload2Tdm(String filePath, String objectKey, String host,String auth, String uploadMethod) {



        if (uploadMethod.compareToIgnoreCase("tdm-binary")==0) {
            if (mIsTdmAvailable && sTDMInstance != null && sMethodReportDataToTDMBin != null) {
                try {
                    byte[] data = FileUtil.file2ByteArray(filePath);
                    //(int appId, String eventName, byte[] data, int packageLength)
                    sMethodReportDataToTDMBin.invoke(sTDMInstance, 20014, objectKey, data, data.length);
                    LogUtil.d(TAG, "upload file by tdm, ok ");
                    // The file is deleted only after a successful send; the exception path leaves
                    // it on disk.
                    FileUtil.deleteFile(filePath);
                    return ErrorCode.SUCCESS.getKey();
                } catch (Exception e) {
                    LogUtil.e(TAG, String.format("upload file by tdm, exception:%s", e.toString()));
                    return ErrorCode.ERROR_REPORTER_EXE_FAIL.getKey();
                }

            } else {
                LogUtil.d(TAG, "upload file by tdm, reporter unAvail ");
                return ErrorCode.ERROR_REPORTER_UNAVAIL.getKey();
            }
        }else if(uploadMethod.compareToIgnoreCase("cos-put")==0){

            if (host==null||host.length()<10){
                LogUtil.e(TAG, "uplod file by cos-put, host==null||host.length()<10");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            // Hosts shorter than ten characters are already rejected; this one must also start
            // with "transceivertool", end with the fixed domain, split into exactly five
            // dot-separated labels, have a first label ending in the fixed digit suffix and a
            // second label equal to "cos" ignoring case. A host with one extra label splits into
            // six parts and fails.
            if (host.startsWith("transceivertool") && host.endsWith(".myqcloud.com")){
                String[] hostArray = host.split("\\.");
                if (hostArray.length!=5){
                    LogUtil.e(TAG, "uplod file by cos-put, parse hostArray length failed:"+hostArray.length);
                    return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                }
                if (!hostArray[0].endsWith("1258280349")||(hostArray[1].compareToIgnoreCase("cos")!=0) ){
                    LogUtil.e(TAG, "uplod file by cos-put, parse COS_DEFAULT_APPID or cos failed");
                    return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                }
            }else {
                LogUtil.e(TAG, "uplod file by cos-put, parse COS_DEFAULT_BUCKET or COS_DEFAULT_DOMAIN failed");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }


            // objectKey is appended as given, with no encoding, after a single slash.
            String url = String.format("https://%s/%s",host, objectKey);
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.setmReadTimeout(3000);
            httpUtil.setmConnectTimeout(3000);
            int resultCode = httpUtil.putFile(url, auth, filePath);
            // Unlike the TDM path, this removes the local file whatever the upload result.
            FileUtil.deleteFile(filePath);
            // A status of 0 maps to ERROR_HTTP_RESP_NULL; any status other than 0 or 200, for
            // example 403 or 500, is returned as ERROR_AUTH_COS.
            if (resultCode == 0) {
                LogUtil.d(TAG, "upload file by cos-put, http resp is null ");
                return ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
            }  else if (resultCode == 200) {
                LogUtil.d(TAG, "upload file by cos-put, ok ");
                return ErrorCode.SUCCESS.getKey();

            }else {
                LogUtil.e(TAG, "upload file by cos-put, Remote cosServer response:cos auth fail");
                return ErrorCode.ERROR_AUTH_COS.getKey();
            }


        }else{
            LogUtil.e(TAG, String.format("unSupport uploadMethod:%s",uploadMethod));
            return ErrorCode.ERROR_REPORTER_METHOD_UNSUPPORT.getKey();
        }
    }

}
