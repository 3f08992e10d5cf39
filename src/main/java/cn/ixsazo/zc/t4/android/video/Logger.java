/*
 * A deprecated static logging facade with the same methods as the commonutils Logger except for
 * the HTTP helpers and level codes. Every method but d(String) has an empty body. That method
 * writes through android.util.Log.d under the fixed tag "[VCameraDemo]". The printStackTrace
 * overloads all pass to logException, which ignores its arguments.
 */
package cn.ixsazo.zc.t4.android.video;

import android.content.ActivityNotFoundException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;

/**
 * Logging is disabled; only d(String) writes to the log.
 */
@Deprecated
public class Logger {
	/**
	 * A compile-time constant false that none of this class's methods read.
	 */
	public final static boolean IsDebug = false;

	/**
	 * The only tag that can reach the log, because d(String) is the only method with a body.
	 */
	private final static String TAG = "[VCameraDemo]";

	/**
	 * Overload resolution happens at compile time, but each overload ends in the same empty
	 * logException.
	 */
	public static void printStackTrace(String TAG, Exception ex) {
		Logger.logException(TAG, ex);
	}

	public static void printStackTrace(String TAG, IOException ex) {
		Logger.logException(TAG, ex);
	}

	public static void printStackTrace(String TAG, ClientProtocolException ex) {
		Logger.logException(TAG, ex);
	}

	public static void printStackTrace(String TAG, MalformedURLException ex) {
		Logger.logException(TAG, ex);
	}

	public static void printStackTrace(String TAG, IllegalArgumentException ex) {
		Logger.logException(TAG, ex);
	}

	public static void printStackTrace(String TAG, HttpException ex) {
		Logger.logException(TAG, ex);
	}

	public static void printStackTrace(String TAG, ActivityNotFoundException ex) {
		Logger.logException(TAG, ex);
	}

	public static void printStackTrace(String TAG, IndexOutOfBoundsException ex) {
		Logger.logException(TAG, ex);
	}

	public static void printStackTrace(String TAG, FileNotFoundException ex) {
		Logger.logException(TAG, ex);
	}

	public static void printStackTrace(String TAG, SQLiteException ex) {
		Logger.logException(TAG, ex);
	}

	public static void printStackTrace(String TAG, SQLiteFullException ex) {
		Logger.logException(TAG, ex);
	}

	public static void printStackTrace(String TAG, Throwable ex) {
		Logger.logException(TAG, ex);
	}

	/**
	 * The empty body discards every exception routed here by the printStackTrace overloads.
	 */
	private static void logException(String TAG, Throwable ex) {
	}

	public static void d(String tag, String msg) {
	}

	/**
	 * This is the only call in the class that writes to the log.
	 */
	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
	}

	public static void e(Throwable tr) {
	}

	public static void i(String msg) {
	}

	public static void i(String tag, String msg) {
	}

	public static void i(String tag, String msg, Throwable tr) {
	}

	/**
	 * The tag and message are ignored, like those of every other e, i and w overload.
	 */
	public static void e(String tag, String msg) {
	}

	public static void e(String msg) {
	}

	public static void e(String tag, String msg, Throwable tr) {
	}

	public static void e(String msg, Throwable tr) {
	}

	public static void w(String msg) {
	}

	public static void w(String tag, String msg) {
	}

	public static void w(String tag, String msg, Throwable tr) {
	}
}
