/*
 * Exercises the video player's static entry points the way the engine calls them: start with a URL
 * and loop flag, seek, pause, resume, texture update and close. It then checks which player object
 * was chosen and which events reached the core. Each test resets the process, starts the launcher
 * activity so the engine's current activity is set, and creates the player surface before any
 * start. Player state is read from LivePlayer's private static fields, and the event lines come
 * from TestProcess's capture.
 */
package com.tencent.pandora.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.norvevan.game.contra.ContraReturn;
import com.norvevan.game.contra.TestProcess;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXVodPlayer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The video player that the engine drives by name (the GL calls on its GL thread; here GLES is
 * Robolectric's, which hands out ids and draws nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {
    /**
     * Prefix of every event line the player sends to the core; the rest of the line carries the
     * code, width, height and a message.
     */
    private static final String EVENT = "INTLCore LivePlayer event=";

    private Activity game;

    @Before
    public void startGame() throws Exception {
        TestProcess.reset();
        game = Robolectric.buildActivity(ContraReturn.class).setup().get();
        // The tests create a surface before every start, including again after each close.
        LivePlayer.pandora_player_create_surface();
    }

    /**
     * Reads a private static field of LivePlayer, so the tests can see which player it holds
     * without any accessor.
     */
    private static Object field(String name) throws Exception {
        Field field = LivePlayer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Event parameters arrive as a Bundle of ints, the form the player's event callback takes.
     */
    private static Bundle ints(String key1, int value1, String key2, int value2) {
        Bundle bundle = new Bundle();
        bundle.putInt(key1, value1);
        bundle.putInt(key2, value2);
        return bundle;
    }

    @Test
    public void liveAndOnDemandUrlsStartTheRightPlayer() throws Exception {
        assertSame(game, UnityPlayer.currentActivity);
        // The URL picks the player: rtmp starts a live RTMP player, an http .flv under /live/ a
        // live FLV player, and an http .m3u8 or a local .mp4 the on-demand player; in the cases
        // checked, the other field stays null.
        LivePlayer.pandora_player_start("rtmp://127.0.0.1/live/a.flv", true);
        TXLivePlayer live = (TXLivePlayer) field("s_LivePlayer");
        assertEquals(TXLivePlayer.PLAY_TYPE_LIVE_RTMP, live.playType);
        assertEquals("rtmp://127.0.0.1/live/a.flv", live.url);
        assertNull(field("s_VodPlayer"));
        LivePlayer.pandora_player_close();

        LivePlayer.pandora_player_create_surface();
        LivePlayer.pandora_player_start("http://127.0.0.1/live/b.flv", false);
        assertEquals(TXLivePlayer.PLAY_TYPE_LIVE_FLV, ((TXLivePlayer) field("s_LivePlayer")).playType);
        LivePlayer.pandora_player_close();

        LivePlayer.pandora_player_create_surface();
        LivePlayer.pandora_player_start("http://127.0.0.1/vod/c.m3u8", true);
        TXVodPlayer vod = (TXVodPlayer) field("s_VodPlayer");
        // The loop flag passed to start carries over to the on-demand player: true here, and false
        // for the local file below.
        assertTrue(vod.playing && vod.loop);
        assertNull(field("s_LivePlayer"));
        LivePlayer.pandora_player_close();

        LivePlayer.pandora_player_create_surface();
        LivePlayer.pandora_player_start("/sdcard/d.mp4", false);
        vod = (TXVodPlayer) field("s_VodPlayer");
        assertEquals("/sdcard/d.mp4", vod.url);
        assertFalse(vod.loop);
    }

    @Test
    public void eventsAndSdkVersionReachTheEngine() throws Exception {
        LivePlayer.pandora_player_start("http://127.0.0.1/vod/c.mp4", false);
        // s_this holds the player's listener, which the test calls directly to act as the playback
        // library delivering events.
        LivePlayer listener = (LivePlayer) field("s_this");
        listener.onPlayEvent(2009, ints("EVT_PARAM1", 640, "EVT_PARAM2", 0));
        Bundle progress = ints("EVT_PLAYABLE_DURATION_MS", 5000, "EVT_PLAY_PROGRESS", 2);
        progress.putInt("EVT_PLAY_DURATION", 60);
        // Progress is forwarded as a JSON message: EVT_PLAYABLE_DURATION_MS 5000 appears under the
        // key PLAYABLE_DURATION, while the other two keys keep their names.
        listener.onPlayEvent(2005, progress);

        // no frame decoded yet: no texture
        LivePlayer.pandora_player_update_textures();
        assertEquals(-1, LivePlayer.pandora_player_get_texture());
        // After a frame-available call the next update creates the first texture, which also sends
        // event 5001.
        listener.onFrameAvailable(null);
        LivePlayer.pandora_player_update_textures();
        int texture = LivePlayer.pandora_player_get_texture();
        assertTrue(texture > 0);
        // a new size makes a new texture at the next update
        listener.onPlayEvent(2009, ints("EVT_PARAM1", 1920, "EVT_PARAM2", 1080));
        LivePlayer.pandora_player_update_textures();
        assertNotEquals(texture, LivePlayer.pandora_player_get_texture());
        // The version shows up as event 5005 among the captured lines; the return value is not
        // checked.
        LivePlayer.pandora_player_get_sdk_version();

        // The exact list also pins the order; the first line, 2004, appears without any event sent
        // by the test, and the rest follow in call order.
        assertEquals(Arrays.asList(
                EVENT + "2004 width=0 height=0 play begin",
                EVENT + "2009 width=640 height=720 PLAY_EVT_CHANGE_RESOLUTION",
                EVENT + "2005 width=0 height=0 {\"PLAYABLE_DURATION\":\"5000\",\"EVT_PLAY_PROGRESS\":\"2\",\"EVT_PLAY_DURATION\":\"60\"}",
                EVENT + "5001 width=0 height=0 create first texture succ",
                EVENT + "2009 width=1920 height=1080 PLAY_EVT_CHANGE_RESOLUTION",
                EVENT + "5005 width=0 height=0 0.0.0-stand-in"), TestProcess.coreLines());
    }

    @Test
    public void seekPauseResumeAndCloseReachThePlayer() throws Exception {
        LivePlayer.pandora_player_start("http://127.0.0.1/vod/c.mp4", true);
        TXVodPlayer vod = (TXVodPlayer) field("s_VodPlayer");
        // Seek comes before pause, and the player keeps both the paused flag and the seek position
        // of 30.
        LivePlayer.pandora_player_seek(30);
        LivePlayer.pandora_player_pause();
        assertTrue(vod.paused);
        assertEquals(30, vod.seekTime);
        LivePlayer.pandora_player_resume();
        assertFalse(vod.paused);
        // Start, seek, pause and resume together leave exactly two core lines.
        assertEquals(2, TestProcess.coreLines().size());

        // Close stops the on-demand player, drops it and sets the texture back to -1.
        LivePlayer.pandora_player_close();
        assertFalse(vod.playing);
        assertNull(field("s_VodPlayer"));
        assertEquals(-1, LivePlayer.pandora_player_get_texture());
        // the engine no longer hears from the stopped player
        assertEquals(2, TestProcess.coreLines().size());
    }

    @Test
    public void urlOfNoKnownTypeStartsNoPlayer() throws Exception {
        // None of these matches a known type, being an ftp URL, an http path with no file name,
        // and null, and each start returns without throwing.
        LivePlayer.pandora_player_start("ftp://127.0.0.1/a.avi", true);
        LivePlayer.pandora_player_start("http://127.0.0.1/live", true);
        LivePlayer.pandora_player_start(null, true);
        // With no player, seek, pause and close do nothing, and nothing reaches the core.
        LivePlayer.pandora_player_seek(30);
        LivePlayer.pandora_player_pause();
        LivePlayer.pandora_player_close();
        assertNull(field("s_LivePlayer"));
        assertNull(field("s_VodPlayer"));
        assertTrue(TestProcess.coreLines().isEmpty());
    }
}
