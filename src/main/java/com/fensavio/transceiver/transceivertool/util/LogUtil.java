/*
 * Static logger that sends tagged messages to logcat and, once checkDebugLogFile has opened a
 * file, also appends them to that file. The level set by setLevel and the file flag are shared by
 * all callers, and each of the five level methods prints when either allows it. Logcat lines get a
 * "[File.method]" prefix taken from the stack; file lines get a timestamp and the level name.
 * closeAllLogMode turns both outputs off.
 */
package com.fensavio.transceiver.transceivertool.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogUtil {
	private static final int NOLOG = 1;
	private static final int VERBOSE = 2;
	private static final int DEBUG = 3;
	private static final int INFO = 4;
	private static final int WARN = 5;
	private static final int ERROR = 6;
	private static final int ALLLOG = 7;
	
	/**
	 * A call passes when logLevel is at least that call's constant. For example, setLevel(4) lets
	 * v, d and i through and blocks w and e, setLevel(7) lets all five through, and the default 1
	 * blocks all.
	 */
	private static int logLevel = NOLOG;
	private static boolean writeToFile = false;
	private static FileOutputStream logOutputStream;
	
	/**
	 * Turns on file logging only if the named file already exists and is readable; it never
	 * creates the file. If the file is missing, the current flag is returned unchanged, so an
	 * earlier true stays.
	 */
	public static boolean checkDebugLogFile(String fileName)
    {
    	if (fileName == null)
    		return false;
    	
    	File fDebugLog = new File(fileName);
    	if (!fDebugLog.exists() || !fDebugLog.canRead())
    		return writeToFile;
    	
    	writeToFile = true;

		try {
			//10M
			if (fDebugLog.length() > 10 * 1024* 1024) {
				// Files over 10 MB (10485760 bytes) are emptied by delete and create before
				// appending.
				fDebugLog.delete();
				fDebugLog.createNewFile();
			}
			// An earlier stream is closed before it is replaced when this is called again.
			if (logOutputStream != null)
				logOutputStream.close();
			// The true argument opens the file in append mode, so new lines add to what the file
			// already holds.
			logOutputStream = new FileOutputStream(fDebugLog,true);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure leaves file logging off.
			writeToFile = false;
		}

    	return writeToFile;
    }
    
    private static void writeLogToFile(String log)
    {
    	try {
    		// A null stream, e.g. after closeAllLogMode, makes this a no-op.
    		if (logOutputStream != null) {
				logOutputStream.write(log.getBytes());
				logOutputStream.flush();
			}
    	} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public static void setLevel(int level)
    {
    	logLevel = level;
    }
    
    public static void v(String tag, String msg)
    {
        // When file logging is on, the message also reaches logcat whatever the level. A null msg
        // becomes an empty string.
        if (logLevel >= VERBOSE || writeToFile){
        	if (msg == null)
        		msg = "";
        	if (writeToFile)
        		writeLogToFile(DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()) +" "+ tag + " : VERBOSE : " + msg+"\n");
        	// Element 1 of the stack trace is the caller of this method, giving a "[Class.method]"
        	// prefix. getFileName is null when there is no debug info; the message then goes alone.
        	StackTraceElement traceElement[] = (new Throwable()).getStackTrace();
        	if (traceElement.length > 1 && traceElement[1].getFileName() != null){
        		// A caller in Foo.java inside method run gives "[Foo.run]msg".
        		String fullMsg = String.format("[%s.%s]%s", traceElement[1].getFileName().replace(".java",""), traceElement[1].getMethodName(), msg);
        		Log.v(tag, fullMsg);
        	}
        	else
        		Log.v(tag, msg);
        }
    }
    
    public static void d(String tag, String msg)
    {
        if (logLevel >= DEBUG || writeToFile){
        	if (msg == null)
        		msg = "";
        	if (writeToFile)
        		writeLogToFile(DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()) +" "+ tag + " : DEBUG : " + msg+"\n");
        	StackTraceElement traceElement[] = (new Throwable()).getStackTrace();
        	if (traceElement.length > 1 && traceElement[1].getFileName() != null){
        		String fullMsg = String.format("[%s.%s]%s", traceElement[1].getFileName().replace(".java",""), traceElement[1].getMethodName(), msg);
        		Log.d(tag, fullMsg);
        	}
        	else
        		Log.d(tag, msg);
        }
    }
    
    public static void i(String tag, String msg)
    {
        if (logLevel >= INFO || writeToFile){
        	if (msg == null)
        		msg = "";
        	if (writeToFile)
        		writeLogToFile(DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()) +" "+tag + " : INFO : " + msg+"\n");
        	StackTraceElement traceElement[] = (new Throwable()).getStackTrace();
        	if (traceElement.length > 1 && traceElement[1].getFileName() != null){
        		String fullMsg = String.format("[%s.%s]%s", traceElement[1].getFileName().replace(".java",""), traceElement[1].getMethodName(), msg);
        		Log.i(tag, fullMsg);
        	}
        	else
        		Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg)
    {
        if (logLevel >= WARN || writeToFile){
        	if (msg == null)
        		msg = "";
        	if (writeToFile)
        		writeLogToFile(DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()) +" "+tag + " : WARN : " + msg+"\n");
        	StackTraceElement traceElement[] = (new Throwable()).getStackTrace();
        	if (traceElement.length > 1 && traceElement[1].getFileName() != null){
        		String fullMsg = String.format("[%s.%s]%s", traceElement[1].getFileName().replace(".java",""), traceElement[1].getMethodName(), msg);
        		Log.w(tag, fullMsg);
        	}
        	else
        		Log.w(tag, msg);
        }
    }
    
    public static void e(String tag, String msg)
    {
        // With ERROR = 6, e prints to logcat only at level 6 or 7, or when file logging is on.
        if (logLevel >= ERROR || writeToFile){
        	if (msg == null)
        		msg = "";
        	if (writeToFile)
        		writeLogToFile(DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()) +" "+tag + " : ERROR : " + msg+"\n");
        	StackTraceElement traceElement[] = (new Throwable()).getStackTrace();
        	if (traceElement.length > 1 && traceElement[1].getFileName() != null){
        		String fullMsg = String.format("[%s.%s]%s", traceElement[1].getFileName().replace(".java",""), traceElement[1].getMethodName(), msg);
        		Log.e(tag, fullMsg);
        	}
        	else
        		Log.e(tag, msg);
        }
    }

    /**
     * Stops both outputs and closes logOutputStream.
     */
    public static void closeAllLogMode()
	{
		// The flags are cleared before closing and the stream is set to null after, so later log
		// calls neither write nor touch the closed stream.
		logLevel = NOLOG;
		writeToFile = false;
		try {
			if (logOutputStream != null)
				logOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		logOutputStream = null;
	}
}
