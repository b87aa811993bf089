/*
 * Compiles and links one GLES program in the constructor, looks up its attribute and uniform
 * locations once, and reuses them for every draw. draw binds the caller's external texture to unit
 * 0, uploads the caller's 4x4 transform, points both attributes at one interleaved direct buffer
 * and renders four vertices as a strip, then unbinds what it set. deleteProgram frees the program
 * and zeroes the handle; only the constructor makes a program, so a deleted Square can't draw
 * again.
 */
package com.tencent.pandora.player;

import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

//full-screen quad that draws the player's external texture, with the SurfaceTexture transform, into
//the bound frame buffer; create, draw and delete it on the GL thread
public class Square
{
	/**
	 * Positions pass through unchanged; each texture coordinate is multiplied by uSTMatrix, so the
	 * transform is applied per vertex and interpolated.
	 */
	private final static String VERTEX_SHADER =
			"uniform mat4 uSTMatrix;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec4 aTexCoord;\n" +
			"varying vec2 vTexCoord;\n" +
			"void main() {\n" +
			"  gl_Position = aPosition;\n" +
			"  vTexCoord = (uSTMatrix * aTexCoord).xy;\n" +
			"}\n";
	/**
	 * samplerExternalOES needs the GL_OES_EGL_image_external extension line before any other
	 * statement.
	 */
	private final static String FRAGMENT_SHADER =
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"uniform samplerExternalOES sTexture;\n" +
			"varying vec2 vTexCoord;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
			"}\n";
	//x, y, u, v for a triangle strip covering the viewport
	private final static float[] VERTICES = {
			-1.0f, -1.0f, 0.0f, 0.0f,
			 1.0f, -1.0f, 1.0f, 0.0f,
			-1.0f,  1.0f, 0.0f, 1.0f,
			 1.0f,  1.0f, 1.0f, 1.0f,
	};
	/**
	 * Bytes from one vertex to the next: four floats of four bytes each, 16.
	 */
	private final static int STRIDE = 4 * 4;

	private final FloatBuffer m_Vertices;
	private int m_Program;
	private final int m_PositionLoc;
	private final int m_TexCoordLoc;
	private final int m_MatrixLoc;
	private final int m_TextureLoc;

	public Square() {
		// Direct and in native order, as a client-side array for glVertexAttribPointer needs; 16
		// floats take 64 bytes, and position(0) rewinds after the put.
		m_Vertices = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		m_Vertices.put(VERTICES).position(0);

		int vertexShader = loadShader(GLES30.GL_VERTEX_SHADER, VERTEX_SHADER);
		int fragmentShader = loadShader(GLES30.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
		m_Program = GLES30.glCreateProgram();
		GLES30.glAttachShader(m_Program, vertexShader);
		GLES30.glAttachShader(m_Program, fragmentShader);
		GLES30.glLinkProgram(m_Program);
		int[] status = new int[1];
		GLES30.glGetProgramiv(m_Program, GLES30.GL_LINK_STATUS, status, 0);
		// A failed link is only logged with the program's info log; construction carries on with
		// the same handle.
		if(status[0] != GLES30.GL_TRUE) {
			Log.e("pandora", "Square: link program failed: " + GLES30.glGetProgramInfoLog(m_Program));
		}
		//the linked program keeps what it needs of the shaders
		GLES30.glDeleteShader(vertexShader);
		GLES30.glDeleteShader(fragmentShader);

		// Looked up after linking; a name the linker didn't keep active yields -1.
		m_PositionLoc = GLES30.glGetAttribLocation(m_Program, "aPosition");
		m_TexCoordLoc = GLES30.glGetAttribLocation(m_Program, "aTexCoord");
		m_MatrixLoc = GLES30.glGetUniformLocation(m_Program, "uSTMatrix");
		m_TextureLoc = GLES30.glGetUniformLocation(m_Program, "sTexture");
	}

	private static int loadShader(int type, String source) {
		// Returns the handle even when compiling fails, after logging the shader's info log.
		int shader = GLES30.glCreateShader(type);
		GLES30.glShaderSource(shader, source);
		GLES30.glCompileShader(shader);
		int[] status = new int[1];
		GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, status, 0);
		if(status[0] != GLES30.GL_TRUE) {
			Log.e("pandora", "Square: compile shader failed: " + GLES30.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	public void draw(float[] stMatrix, int textureId) {
		// stMatrix needs at least 16 floats in column-major order, since transpose is false;
		// textureId must be a texture of the external OES target.
		GLES30.glUseProgram(m_Program);
		GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
		GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		// The sampler reads unit 0, the unit made active above.
		GLES30.glUniform1i(m_TextureLoc, 0);
		GLES30.glUniformMatrix4fv(m_MatrixLoc, 1, false, stMatrix, 0);

		// One buffer feeds both attributes: from float 0 the x, y pair and from float 2 the u, v
		// pair, each stepping 16 bytes, e.g. the second vertex's u is float 6.
		m_Vertices.position(0);
		GLES30.glVertexAttribPointer(m_PositionLoc, 2, GLES30.GL_FLOAT, false, STRIDE, m_Vertices);
		GLES30.glEnableVertexAttribArray(m_PositionLoc);
		m_Vertices.position(2);
		GLES30.glVertexAttribPointer(m_TexCoordLoc, 2, GLES30.GL_FLOAT, false, STRIDE, m_Vertices);
		GLES30.glEnableVertexAttribArray(m_TexCoordLoc);

		// Four strip vertices make two triangles, 0-1-2 and 1-2-3, which together cover the square
		// from -1 to 1.
		GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);

		// Attributes, texture and program are left disabled or at zero, not pointing at this
		// object's buffer or program.
		GLES30.glDisableVertexAttribArray(m_PositionLoc);
		GLES30.glDisableVertexAttribArray(m_TexCoordLoc);
		GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
		GLES30.glUseProgram(0);
	}

	public void deleteProgram() {
		GLES30.glDeleteProgram(m_Program);
		// Zeroed so the field no longer names the deleted program.
		m_Program = 0;
	}
}
