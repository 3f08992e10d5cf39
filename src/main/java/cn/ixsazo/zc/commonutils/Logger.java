/*
 * A static logging facade whose methods mostly have empty bodies, so callers compile and run but
 * nothing is emitted. Only d(String) forwards to android.util.Log.d, tagged with this class's
 * simple name, "Logger". Every printStackTrace overload routes to logException, and httpE and
 * httpD route to httpLog with a level code. Both of these targets are empty. IsDebug is a public
 * constant false that no method in this class reads.
 */
package cn.ixsazo.zc.commonutils;

import android.content.ActivityNotFoundException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;

/**
 * <p>
 * 这个类实现日志输出功能
 * </p>
 * Logging is disabled; only d(String) writes to the log.
 */
public class Logger {

    /**
     * A compile-time constant, so caller code guarded by it is treated as always false.
     */
    public static final boolean IsDebug = false;

    private static final String TAG = Logger.class.getSimpleName();

    /**
     * Level codes that httpD (1) and httpE (2) pass to httpLog; nothing else uses them.
     */
    private static final int debug = 1;

    private static final int error = 2;

    /**
     * Java picks the most specific overload at compile time, but every overload funnels the
     * exception into the same logException call.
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
     * Receives every printStackTrace call; its empty body discards the exception and its tag.
     */
    private static void logException(String TAG, Throwable ex) {
    }

    /**
     * The tag and message are ignored; only the one-argument d reaches Log.
     */
    public static void d(String tag, String msg) {
    }

    /**
     * The caller supplies no tag, so this class's TAG, "Logger", is used.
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

    public static void e(String msg) {
    }

    /**
     * DirManager reports an uninitialized lookup through this method, so that message is dropped.
     */
    public static void e(String tag, String msg) {
    }

    public static void e(String msg, Throwable tr) {
    }

    public static void e(String tag, String msg, Throwable tr) {
    }

    public static void w(String msg) {
    }

    /**
     * DirManager's missing-path warnings arrive here and are dropped.
     */
    public static void w(String tag, String msg) {
    }

    public static void w(String tag, String msg, Throwable tr) {
    }


    /**
     * Status code, headers, response body and throwable are forwarded unchanged, together with the
     * error level code 2.
     */
    public static void httpE(String tag,int statusCode, Header[] headers, String responseString, Throwable throwable){
        httpLog(error,tag, statusCode, headers, responseString, throwable);

    }

    public static void httpD(String tag,int statusCode, Header[] headers, String responseString, Throwable throwable){
        httpLog(debug,tag, statusCode, headers, responseString, throwable);

    }

    /**
     * The level, status, headers, body and throwable are all unused, so both HTTP entry points
     * produce no output.
     */
    private static void httpLog(int level,String tag,int statusCode, Header[] headers, String responseString, Throwable throwable){
    }
}
