/*
 * Connects Unity to a live and on-demand video player whose decoded frames land in a
 * SurfaceTexture backed by an external OES texture. Each update pulls the newest frame and redraws
 * it through Square into a framebuffer-backed 2D texture, whose id Unity reads with
 * pandora_player_get_texture. All state is static; the single LivePlayer instance only serves as
 * the frame and event listener, setting flags and forwarding events to native code through
 * nativePostEvent. The expected order is create_surface, then start, then update_textures
 * repeatedly on the thread that owns the GL context, and close once at the end.
 */
package com.tencent.pandora.player;

import android.graphics.SurfaceTexture;
import android.opengl.GLES30;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.tencent.liteav.basic.util.TXCCommonUtil;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.unity3d.player.UnityPlayer;

public class LivePlayer implements SurfaceTexture.OnFrameAvailableListener, ITXLivePlayListener
{
	/**
	 * Single path from Java to native code: an event id, an optional width and height, and a text
	 * message.
	 */
	public static native void nativePostEvent(int id, int width, int heigth, String msg);

	private final static int DEFUALT_WIDTH = 1280;
	private final static int DEFUALT_HEIGHT = 720;
	private final static int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
	private final static int NET_STATUS_MSG_LOG = 1000;//log
	private final static int GET_SDK_VERSION = 5005;
	private final static int RTMP = 1;	//rtmp
	private final static int FLV = 2; //flv
	private final static int M3U8 = 3;
	private final static int MP4 = 4;

	/**
	 * The order of the codes matters: pandora_player_start uses RTMP and FLV, the two codes at or
	 * below FLV, to choose the live player.
	 */
	private static int s_PlayType = -1;
	/**
	 * -1 means "not created yet"; update_textures tests s_FboID < 0 to build the framebuffer on
	 * first use.
	 */
	private static int s_TextureID = -1;
	private static int s_FboID = -1;
	private static int s_FboTexID = -1;
	private static int s_Width = 0;
	private static int s_Height = 0;
	private static String s_Url = "";
	private static float[] s_STMatirx = new float[16];
	/**
	 * Set by onFrameAvailable and cleared only in close, so after the first frame every update
	 * call latches a frame.
	 */
	private static boolean s_UpdateSurface = false;
	/**
	 * Set by onPlayEvent when the size changes, and cleared by update_textures after it rebuilds
	 * the framebuffer.
	 */
	private static boolean s_RecreateTex = false;//video size changed, need create a new tex

	private static SurfaceTexture s_SurfaceTex;
	private static Surface s_Surface;
	private static Square s_Square;
	private static LivePlayer s_this;
	private static TXLivePlayer s_LivePlayer;
	private static TXVodPlayer  s_VodPlayer;
	private static TXLivePlayConfig s_LiveConfig;
	private static TXVodPlayConfig	s_VodConfig;

	//store url and detect the play type from it
	public static void pandora_player_set_url(final String url) {
		s_Url = url;
		if(s_Url.indexOf("rtmp:",0) >= 0) {
			s_PlayType = RTMP;
		}else if(s_Url.indexOf("http",0) >= 0 && s_Url.indexOf(".flv",0) >= 0){
			s_PlayType = FLV;
		}else if(s_Url.indexOf("http",0) >= 0 && s_Url.indexOf(".m3u8",0) >= 0) {
			s_PlayType = M3U8;
		}else if(s_Url.indexOf("http",0) >= 0 && s_Url.indexOf(".mp4",0) >= 0) {
			s_PlayType = MP4;
		}else if(s_Url.indexOf(".mp4",0) >= 0) {
			s_PlayType = MP4;
		}else{
			s_PlayType = -1;
			Log.e("pandora", "url is error, the type only support rtmp, flv, m3u8, mp4");
		}
		Log.i("pandora", "======================== s_PlayType:"+s_PlayType);
	}

	public static void pandora_player_create_surface() {
		// Repeat calls return early and keep the existing texture, Surface and listener.
		if(s_SurfaceTex != null) {
			return;
		}

		//create texture
		int[] texList = new int[1];
		GLES30.glGenTextures(1, texList, 0);
		s_TextureID = texList[0];
		GLES30.glBindTexture(GL_TEXTURE_EXTERNAL_OES, s_TextureID);
		GLES30.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
		GLES30.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
		GLES30.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
		GLES30.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);

		//LivePlayer out of the unity class has no this pointer
		s_this = new LivePlayer();
		// The decoder renders into s_Surface, which feeds this SurfaceTexture; each new frame
		// calls onFrameAvailable on s_this.
		s_SurfaceTex = new SurfaceTexture(s_TextureID);
		s_SurfaceTex.setOnFrameAvailableListener(s_this);
		s_Surface = new Surface(s_SurfaceTex);
		s_Square = new Square();

	}
	public static void pandora_create_fbo()
	{
		// Before any resolution event the framebuffer falls back to 1280x720.
		if(s_Width <= 0 || s_Height <= 0) {
			s_Width = DEFUALT_WIDTH;
			s_Height = DEFUALT_HEIGHT;
		}

		Log.i("pandora", "pandora_create_fbo ======================= width: "+s_Width+"  height: "+s_Height);
		int[] fboList = new  int[1];

		// On rebuild after a resize, the old texture and framebuffer are deleted first, so only
		// one pair exists at a time.
		if(s_FboID > 0) {
			fboList[0] = s_FboTexID;
			GLES30.glDeleteTextures(1, fboList, 0);
			fboList[0] = s_FboID;
			GLES30.glDeleteFramebuffers(1, fboList, 0);
		}

		GLES30.glGenFramebuffers(1, fboList, 0);
		s_FboID = fboList[0];
		//create FBO texture
		GLES30.glGenTextures(1, fboList, 0);
		s_FboTexID = fboList[0];

		GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, s_FboID);
		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, s_FboTexID);
		// Passing null data allocates RGB storage of the current size without uploading pixels.
		GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGB, s_Width,s_Height, 0, GLES30.GL_RGB, GLES30.GL_UNSIGNED_BYTE, null);
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);

		GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, s_FboTexID, 0);
		// Unbinding restores the default framebuffer so later rendering does not draw into this
		// one.
		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
		GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);

	}
	
	public static void pandora_player_start(String file,boolean loop)
	{
		if(file == null) {
			Log.e("pandora", "pandora_player_start: play failed, url is null!");
			return;
		}
		//set url
		pandora_player_set_url(file);
		// An unrecognized URL stops here, and no player is created.
		if(s_PlayType <= 0)	{
			return;
		}

		//create player
		if(s_PlayType <= FLV) {
			s_LivePlayer = new TXLivePlayer(UnityPlayer.currentActivity);
			s_LivePlayer.setSurface(s_Surface);
			s_LivePlayer.setPlayListener(s_this);
			s_LivePlayer.enableHardwareDecode(true); //enable hardware decode
			s_LiveConfig = new TXLivePlayConfig();
			s_LivePlayer.setConfig(s_LiveConfig);
		}else {
			s_VodPlayer = new TXVodPlayer(UnityPlayer.currentActivity);
			s_VodPlayer.setSurface(s_Surface);
			s_VodPlayer.setPlayListener(s_this);
			s_VodPlayer.enableHardwareDecode(true);//enable hardware decode
			s_VodConfig = new TXVodPlayConfig();
			s_VodPlayer.setConfig(s_VodConfig);
		}

		//Start a network stream
		if(s_PlayType == RTMP) {
			s_LivePlayer.startPlay(s_Url, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
		} else if(s_PlayType == FLV) {
			s_LivePlayer.startPlay(s_Url, TXLivePlayer.PLAY_TYPE_LIVE_FLV);
		} else {
			// Looping is applied only on the on-demand path; live streams ignore the loop
			// argument.
			s_VodPlayer.setLoop(loop);
			s_VodPlayer.startPlay(s_Url);
		}
	}

	public static void pandora_player_seek(int time)
	{
		// If both players are set, only the live player is used; pause and resume follow the same
		// rule.
		if(s_LivePlayer != null) {
			s_LivePlayer.seek(time);
		}else if(s_VodPlayer != null) {
			s_VodPlayer.seek(time);
		}

	}

	public static void pandora_player_get_sdk_version()
	{
		nativePostEvent(GET_SDK_VERSION,0,0,TXCCommonUtil.getSDKVersionStr());
	}

	//unity update surface
	public static int pandora_player_get_texture()
	{
		// Returns -1 until the first frame has triggered creation of the framebuffer.
		return s_FboTexID;
	}

	public static void pandora_player_update_textures()
	{
		// Does nothing until a frame has arrived and the surface exists.
		if(!s_UpdateSurface || s_SurfaceTex == null) {
			return;
		}

		// On the first creation, event 5001 is posted only if a positive framebuffer id came back;
		// the recreate flag is cleared because the new framebuffer already uses the current size.
		if(s_FboID < 0) {
			pandora_create_fbo();
			s_RecreateTex = false;
			if(s_FboID > 0) {
				nativePostEvent(5001,0,0,"create first texture succ");
			}
		}else if(s_RecreateTex) {
			pandora_create_fbo();
			s_RecreateTex = false;
		}

		//post decode tex to fbo
		s_SurfaceTex.updateTexImage();
		s_SurfaceTex.getTransformMatrix(s_STMatirx);
		//set opengl env
		GLES30.glBindVertexArray(0);
		GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
		GLES30.glColorMask(true,true, true, true);
		GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, s_FboID);
		GLES30.glClearColor(0.0f,0.0f,0.0f,1.0f);
		GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
		GLES30.glDisable(GLES30.GL_DEPTH_TEST);
		GLES30.glDisable(GLES30.GL_STENCIL_TEST);
		GLES30.glDisable(GLES30.GL_CULL_FACE);
		GLES30.glDisable(GLES30.GL_BLEND);
		// The viewport matches the framebuffer texture size, so the frame fills it.
		GLES30.glViewport(0,0,s_Width,s_Height);
		s_Square.draw(s_STMatirx, s_TextureID);

		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
		GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
	}

	public static void pandora_player_pause()
	{
		if(s_LivePlayer!= null) {
			s_LivePlayer.pause();
		}else if(s_VodPlayer != null) {
			s_VodPlayer.pause();
		}
	}

	public static void pandora_player_resume()
	{
		if(s_LivePlayer!= null) {
			s_LivePlayer.resume();
		}else if(s_VodPlayer != null) {
			s_VodPlayer.resume();
		}
	}

	//only call it once when close player
	public static void pandora_player_close()
	{
		// With no player, close returns early and leaves the surface and GL objects in place.
		if(s_LivePlayer != null) {
			// The listener is detached before stopping, so no further events reach native code
			// during teardown.
			s_LivePlayer.setPlayListener(null);
			s_LivePlayer.stopPlay(true);
		}else if(s_VodPlayer != null) {
			s_VodPlayer.setPlayListener(null);
			s_VodPlayer.stopPlay(true);

		}else {
			return;
		}
		s_Square.deleteProgram();
		s_Surface.release();
		s_SurfaceTex.release();

		//for make sure the gc recycled
		s_LivePlayer = null;
		s_VodPlayer = null;
		s_LiveConfig = null;
		s_VodConfig = null;
		s_this = null;
		s_Surface = null;
		s_Square = null;
		s_SurfaceTex = null;
		s_UpdateSurface = false;
		s_Url = "";
		s_PlayType = -1;

		// The ids are reset to -1 after deletion, so a later session needs create_surface again
		// and rebuilds the framebuffer on its first update.
		int[] fboList = new  int[1];
		fboList[0] = s_TextureID;
		GLES30.glDeleteTextures(1, fboList, 0);
		fboList[0] = s_FboTexID;
		GLES30.glDeleteTextures(1, fboList, 0);
		fboList[0] = s_FboID;
		GLES30.glDeleteFramebuffers(1, fboList, 0);
		s_TextureID = -1;
		s_FboTexID = -1;
		s_FboID = -1;
		s_Width = 0;
		s_Height = 0;
		s_RecreateTex = false;
		Log.i("pandora", "pandora_player_close =======================");
	}

	public  void onFrameAvailable(SurfaceTexture st)
	{
		// Only sets a flag, because the GL work has to happen in update_textures.
		s_UpdateSurface = true;
	}

	@Override
	public void onPlayEvent(int event, Bundle param) {
		//2009: resolution changed
		if(event == 2009) {
			int width = param.getInt("EVT_PARAM1");
			int height = param.getInt("EVT_PARAM2");
			Log.i("pandora", "onPlayEvent PLAY_EVT_CHANGE_RESOLUTION================="+width+" * "+height);
			if(width == 0) {
				width = DEFUALT_WIDTH;
			}
			if(height == 0) {
				height = DEFUALT_HEIGHT;
			}
			if((s_Width > 0 || s_Height > 0) && (s_Width != width || s_Height != height)) {
				Log.i("pandora", "onPlayEvent s_RecreateTex = true=================");
				s_RecreateTex = true;
			}

			s_Width = width;
			s_Height = height;
			nativePostEvent(event,width,height,"PLAY_EVT_CHANGE_RESOLUTION");
		//2005: play progress
		}else if(event == 2005) {
			int duration = param.getInt("EVT_PLAYABLE_DURATION_MS");
			int progress = param.getInt("EVT_PLAY_PROGRESS");
			int videoDuration = param.getInt("EVT_PLAY_DURATION");
			// All three values are sent as quoted strings, for example
			// {"PLAYABLE_DURATION":"5000","EVT_PLAY_PROGRESS":"1200","EVT_PLAY_DURATION":"60000"}.
			String jsonStr = String.format("{\"PLAYABLE_DURATION\":\"%d\",\"EVT_PLAY_PROGRESS\":\"%d\",\"EVT_PLAY_DURATION\":\"%d\"}", duration, progress, videoDuration);
			nativePostEvent(event,0,0,jsonStr);
		}else{
			// Every other event is forwarded with only its "EVT_MSG" text and zero sizes.
			nativePostEvent(event,0,0,param.getString("EVT_MSG"));
		}
	}

	@Override
	//net status callback, not used
	public void onNetStatus(Bundle bundle) {

	}

}
