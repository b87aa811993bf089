/*
 * Drives a network-measurement library only through reflection, so this class compiles without
 * that library on its classpath. mnaInit loads the gsdk native library and calls the static
 * MNAPlatform.MNAInit with the current activity. mnaDetectMultPacketUdpPing registers a proxy
 * observer with MNAManager and then starts a UDP delay probe. Results from the probe reach
 * INTLAnalytics through that observer. Lookup and invocation failures are caught and printed
 * rather than rethrown.
 */
package com.fenvitix.core.analytics;

import android.content.Context;
import android.util.Log;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.analytics.INTLAnalytics;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AnalyticsMNADetectUdp {

    public void mnaInit() {
        Log.i("mnaDetect", "mnaInit");

        try {
            // The native library is loaded before the Java class is looked up; a missing library
            // throws an Error, not an Exception, so the catch names it too.
            System.loadLibrary("gsdk");
            Class<?> cls = Class.forName("com.cmocmna.sdk.MNAPlatform");
            // The target is resolved by its exact seven parameter types, and a mismatch throws
            // NoSuchMethodException, which lands in the catch below.
            Method method = cls.getMethod("MNAInit", Context.class, String.class, Boolean.TYPE, int.class, Boolean.TYPE, Boolean.TYPE, String.class);
            if (method != null) {
                // The null receiver works only if MNAInit is static, since an instance method
                // would throw NullPointerException, which the catch also takes.
                method.invoke(null, INTLSDK.getActivityCur(), "1234", true, 123, false, false, "");
            }

        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the request, then builds and registers the observer before starting the probe, so the
     * observer is in place before any result can be reported.
     */
    public void mnaDetectMultPacketUdpPing(String tag, int packetNum, String value, int timeout) {
        Log.i("mnaDetect", "AnalyticsMNADetectUdp MNADetectMultPacketUdpPing tag = " + tag + ", packetNum = " + packetNum + ", value = " + value + ", timeout = " + timeout);

        // 调用MNAManager.SetIpGroupDelaysObserver
        try {
            // 获取 IpGroupDelaysObserver 接口
            Class<?> clsIpGroupDelaysObserver = Class.forName("com.cmocmna.sdk.IpGroupDelaysObserver");
            // 动态代理实现 IpGroupDelaysObserver 接口
            Object ipGroupDelaysObserver = Proxy.newProxyInstance(
                    clsIpGroupDelaysObserver.getClassLoader(),
                    new Class<?>[]{clsIpGroupDelaysObserver},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            // Only OnGetIpGroupDelaysNotify with exactly two arguments is
                            // forwarded, each converted with toString. Every other call on the
                            // proxy falls through to return null.
                            if ("OnGetIpGroupDelaysNotify".equals(method.getName())) {
                                if (args.length == 2) {
                                    INTLAnalytics.onMNADetectMultPacketUdpPingResult(args[0].toString(), args[1].toString());
                                }
                            }
                            return null;
                        }
                    }
            );

            // 获取 MNAManager 类
            Class<?> cls = Class.forName("com.cmocmna.sdk.MNAManager");
            Method methodSetIpGroupDelaysObserver = cls.getMethod("SetIpGroupDelaysObserver", clsIpGroupDelaysObserver);
            // Static call through a null receiver, with the proxy passed as the observer instance.
            methodSetIpGroupDelaysObserver.invoke(null, ipGroupDelaysObserver);

            Method methodGetIpGroupDelays = cls.getMethod("GetIpGroupDelays", String.class, String.class, int.class, int.class, int.class);
            // packetNum is the number of packets; the interval is fixed at 10.
            methodGetIpGroupDelays.invoke(null, tag, value, packetNum, 10, timeout);
        } catch (Exception e) {
            // Failures are printed and swallowed, so the caller gets no signal that the probe did
            // not start.
            e.printStackTrace();
        }
    }
}
