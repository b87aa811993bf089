/*
 * Checks two device probes that run once the game has started. The battery listener is fed
 * ACTION_BATTERY_CHANGED broadcasts and read through BatteryStatusReceiver's static getters. The
 * MNA UDP ping is aimed at a local echo socket and at a port with no listener, and read back from
 * the line it prints for the core. Each test builds a fresh activity from a reset process, and the
 * battery test then destroys it to see the listener stop.
 */
package com.fenvitix.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.fenvitix.core.analytics.AnalyticsMNADetectUdp;
import com.fenvitix.core.battery.BatteryStatusReceiver;
import com.norvevan.game.contra.ContraReturn;
import com.norvevan.game.contra.TestProcess;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** The battery listener the SDK start runs, and the MNA UDP probe the core runs. */
@RunWith(RobolectricTestRunner.class)
public class DeviceProbesTest {
    /**
     * Kept as a controller so the battery test can drive the activity through to destroy.
     */
    private ActivityController<ContraReturn> controller;

    @Before
    public void startTheGame() throws Exception {
        TestProcess.reset();
        controller = Robolectric.buildActivity(ContraReturn.class).setup();
    }

    private void battery(int level, int status) {
        Context app = controller.get().getApplicationContext();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        // Broadcasts are delivered on the main looper, so it is idled before the values are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryFollowsTheBroadcastsUntilTheLastActivityGoes() {
        battery(42, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(42, BatteryStatusReceiver.getBatteryListenerLevel());
        // Charging reads as status 1 and discharging as 0, not as the BatteryManager constants.
        assertEquals(1, BatteryStatusReceiver.getBatteryListenerStatus());
        battery(41, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(0, BatteryStatusReceiver.getBatteryListenerStatus());

        // With the only activity destroyed, the level stays at the last value seen, 41, instead of
        // taking the 90 sent after.
        controller.pause().stop().destroy();
        battery(90, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(41, BatteryStatusReceiver.getBatteryListenerLevel());
    }

    @Test
    public void mnaPingMeasuresEachAddressAndHandsTheResultToTheCore() throws Exception {
        // Port 0 lets the system pick a free loopback port; closing the socket when the try block
        // ends makes receive throw and ends the echo thread.
        try (final DatagramSocket echo = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                byte[] buffer = new byte[64];
                try {
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        echo.receive(packet);
                        // Sends each packet back to its sender, so every ping to this port gets
                        // its echo.
                        echo.send(packet);
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            }).start();
            AnalyticsMNADetectUdp mna = new AnalyticsMNADetectUdp();
            mna.mnaInit();
            // Sends four packets to each of two addresses with a 300 ms time-out; nothing listens
            // on port 1, so all four sent there are lost.
            mna.mnaDetectMultPacketUdpPing("lobby", 4, "127.0.0.1:" + echo.getLocalPort() + ",127.0.0.1:1", 300);

            String prefix = "INTLCore MNADetectMultPacketUdpPing module=lobby result=";
            String line = null;
            // Polls up to 200 times at 50 ms, about ten seconds, keeping the last matching line
            // printed.
            for (int i = 0; i < 200 && line == null; i++) {
                Thread.sleep(50);
                for (String printed : TestProcess.coreLines()) {
                    line = printed.startsWith(prefix) ? printed : line;
                }
            }
            JSONArray delays = new JSONObject(line.substring(prefix.length())).getJSONArray("delays");
            assertEquals(4, delays.getJSONObject(0).getInt("sent"));
            assertEquals(0, delays.getJSONObject(0).getInt("lost"));
            assertEquals(true, delays.getJSONObject(0).getDouble("rtt") >= 0);
            assertEquals(4, delays.getJSONObject(1).getInt("lost"));
            // An address that never answers reports an rtt of -1.
            assertEquals(-1, delays.getJSONObject(1).getInt("rtt"));
        }
    }
}
