/*
 * Tracks cellular signal strength and reads operator and serving-cell details, all through one
 * lazily created singleton. register and unregister check for an app context, an enabled station
 * switch in the control config and Android Q or later, then post to the main executor, which
 * attaches or detaches the PhoneStateListener and updates the listener field. While attached, the
 * listener writes the latest valid dBm into globalDbm. getBaseStation returns operator codes plus
 * the first registered cell's type, id and dBm, and on Q or later it uses globalDbm once that has
 * left its initial value.
 */
package com.fensavio.transceiver.transceivertool.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.fensavio.transceiver.TransceiverManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseStationManager {

    private static final String TAG = "ENQSDK";
    /**
     * Written by the listener callback and read by getBaseStation; -100 is both its starting value
     * and the value getBaseStation reads as "no listener reading yet".
     */
    private int globalDbm = -100;

    private BaseStationManager() {
    }

    public static BaseStationManager getInstance() {
        return BaseStationManagerInstance.INSTANCE;
    }


    /**
     * INSTANCE is built when getInstance first loads this holder class, and class initialization
     * runs only once.
     */
    private static class BaseStationManagerInstance {
        private static final BaseStationManager INSTANCE = new BaseStationManager();
    }


    /**
     * Assigned only inside the main-thread task of register; it is cleared when unregister
     * detaches it or when posting that task fails.
     */
    private PhoneStateListener listener = null;


    /**
     * Each failed precondition below only logs and returns, so calling this before
     * TransceiverManager has a context does nothing.
     */
    public void register() {

        final Context context = TransceiverManager.getInstance().getAppContext();

        if (context == null) {
            LogUtil.e(TAG, "还未进行有效初始化");
            return;
        }

        if (!TransceiverManager.getInstance().getControlConfig().getStationAvailable()) {
            LogUtil.e(TAG, "信号强度采集模块关闭");
            return;
        }

        // getMainExecutor and getCellSignalStrengths, both used below, need newer API levels, so
        // the feature is limited to Q and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            LogUtil.e(TAG, "SDK版本过低");
            return;
        }

        // The listener is assigned later on the main thread, so two quick calls from other threads
        // can both pass this check; the main-thread task checks again.
        if (listener != null) {
            LogUtil.w(TAG, "已经注册了监听信号强度");
            return;
        }

        try {


            // The no-argument PhoneStateListener constructor binds to the calling thread's Looper,
            // so creating it inside this task delivers its callbacks on the main thread.
            context.getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager == null) {
                        LogUtil.e(TAG, "获取telephonyManager为空");
                        return;
                    }

                    if (listener != null) {
                        LogUtil.w(TAG, "已经注册了监听信号强度");
                        return;
                    }
                    listener = getPhoneStateListener();
                    if (listener != null) {
                        telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);//监听信号强度
                        LogUtil.i(TAG, "开始监听信号强度成功");
                    } else {
                        LogUtil.e(TAG, "开始监听信号强度出现listener为null");
                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
            listener = null;
        }


    }

    /**
     * Uses the same checks as register; when nothing is attached it returns without posting, and
     * the main-thread task checks listener again before detaching.
     */
    public void unregister() {
        final Context context = TransceiverManager.getInstance().getAppContext();

        if (context == null) {
            LogUtil.e(TAG, "还未进行有效初始化");
            return;
        }


        if (!TransceiverManager.getInstance().getControlConfig().getStationAvailable()) {
            LogUtil.e(TAG, "信号强度采集模块关闭");
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            LogUtil.e(TAG, "SDK版本过低");
            return;
        }

        if (listener == null) {
            LogUtil.w(TAG, "还未注册监听信号强度");
            return;
        }

        try {

            context.getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager == null) {
                        LogUtil.e(TAG, "获取telephonyManager为空");
                        return;
                    }

                    if (listener != null) {
                        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);//停止监听信号
                        LogUtil.i(TAG, "停止监听信号强度成功");
                        // Clearing the field after LISTEN_NONE lets register attach a new listener
                        // next time.
                        listener = null;
                    } else {
                        LogUtil.e(TAG, "停止监听信号强度中出现listener为null");
                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The callback writes into the singleton's globalDbm; any reading the checks below reject
     * leaves the previous value in place.
     */
    private PhoneStateListener getPhoneStateListener() {
        PhoneStateListener phoneStateListener = new PhoneStateListener() {

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                List<CellSignalStrength> cellSignalStrengths = null;
                try {

                    // On Q and later the per-cell list is used, and the else branch below runs
                    // only when that list is null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        cellSignalStrengths = signalStrength.getCellSignalStrengths();
                    }

                    if (cellSignalStrengths != null) {
                        // Values outside [-140, 0] dBm (the weakest a cell reports) are skipped;
                        // when several cells are valid, the last one in the list wins.
                        for (CellSignalStrength cellSignalStrength : cellSignalStrengths) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                // For example, readings of -95 and then Integer.MAX_VALUE, the
                                // platform's unavailable marker, leave globalDbm at -95.
                                if (cellSignalStrength.getDbm() < -140 || cellSignalStrength.getDbm() > 0) {
                                    continue;
                                }
                                BaseStationManager.getInstance().globalDbm = cellSignalStrength.getDbm();
                            }
                        }
                    } else {
                        // Despite the variable name, the value read is the GSM ASU level; it is
                        // converted as 2 * asu - 113, so 15 becomes -83, and negative levels are
                        // ignored.
                        int dbm = signalStrength.getGsmSignalStrength();
                        if (dbm >= 0) {
                            BaseStationManager.getInstance().globalDbm = dbm * 2 - 113;
                        }


                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        };
        return phoneStateListener;

    }


    /**
     * 用户信息、基站信息和信号强度
     */
    public Map<String, String> getBaseStation() {

        Context context = TransceiverManager.getInstance().getAppContext();


        // Each early exit returns this map as built so far, so callers get an empty map when
        // collection is off, the context is missing or no TelephonyManager is available.
        Map<String, String> outData = new HashMap<String, String>();

        if (!TransceiverManager.getInstance().getControlConfig().getStationAvailable()) {
            LogUtil.e(TAG, "基站信息采集关闭");
            return outData;
        }

        if (context == null) {
            return outData;
        }

        try {


            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager == null) {
                return outData;
            }

            String simOperatorName = telephonyManager.getSimOperatorName();//sim卡运营商名称
            String simOperator = telephonyManager.getSimOperator();

            String networkOperatorName = telephonyManager.getNetworkOperatorName();
            String networkOperator = telephonyManager.getNetworkOperator();
            // The operator string is the three-digit MCC followed by the MNC; with "12305", mcc is
            // 123 and mnc is 5, because parseInt drops the leading zero. An empty or short string
            // throws here, the catch below swallows it, and no operator keys are added.
            int mcc = Integer.parseInt(networkOperator.substring(0, 3));
            int mnc = Integer.parseInt(networkOperator.substring(3));


            outData.put("simOperator", simOperator);

            outData.put("simOperatorName", simOperatorName);
            outData.put("networkOperatorName", networkOperatorName);
            outData.put("mcc", String.valueOf(mcc));
            outData.put("mnc", String.valueOf(mnc));

            // The placeholders keep the type, cid and dbm keys present when the permission check
            // fails or no registered cell is found.
            outData.put("type", ""); //基站类型
            outData.put("cid", "");
            outData.put("dbm", ""); //信号强度

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                // Without fine location permission, getAllCellInfo is not called, the placeholders
                // are returned and the listener override at the end is skipped.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    return outData;
                }

                // These defaults reach the map when the registered cell is of a type not handled
                // below: type "none", cid -1, dbm 0.
                int dbm = 0;
                String type = "none";
                long cid = -1;
                List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();//检索网络小区信息对象。
                if (cellInfoList != null) {
                    for (CellInfo cellInfo : cellInfoList) {
                        if (cellInfo.isRegistered()) {//联系此基站
                            if (cellInfo instanceof CellInfoLte) {

                                CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                                CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
                                CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
                                dbm = cellSignalStrengthLte.getDbm();
                                type = "lte";

                                // An LTE cell is labelled "nr" whenever NetUtil.is5GConnected
                                // returns true; its cid and dbm still come from the LTE cell.
                                if (NetUtil.is5GConnected()) {
                                    type = "nr";
                                }

                                cid = cellIdentityLte.getCi();

                            } else if (cellInfo instanceof CellInfoGsm) {
                                CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                                CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
                                CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                                dbm = cellSignalStrengthGsm.getDbm();
                                type = "gsm";

                                cid = cellIdentityGsm.getCid();

                            } else if (cellInfo instanceof CellInfoCdma) {

                                CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                                CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
                                CellSignalStrengthCdma cellSignalStrengthCdma = cellInfoCdma.getCellSignalStrength();
                                dbm = cellSignalStrengthCdma.getDbm();
                                type = "cdma";

                                // For CDMA, the base station id is stored under the cid key.
                                cid = cellIdentityCdma.getBasestationId();


                            } else if (cellInfo instanceof CellInfoWcdma) {

                                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                                CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                                CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
                                dbm = cellSignalStrengthWcdma.getDbm();
                                type = "wcdma";


                                cid = cellIdentityWcdma.getCid();

                            }


                            outData.put("type", type);
                            outData.put("cid", String.valueOf(cid));
                            outData.put("dbm", String.valueOf(dbm));
                            // only the first registered cell is reported
                            break;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This also runs after a caught exception, so in that case the map may hold only dbm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && globalDbm != -100) {
            outData.put("dbm", String.valueOf(globalDbm));
        }


        return outData;
    }


}
