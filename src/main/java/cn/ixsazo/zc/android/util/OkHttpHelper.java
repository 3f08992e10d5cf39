/*
 * Wraps the OkHttpUtils request builders behind one shared instance so callers can send GET or
 * POST requests, either to a full URL or to a server action named by mod and act. The mod/act
 * overloads ask UriHelper for an http or https URL that already carries the token, app version,
 * mod and act query parameters. Every overload then goes through getRequest, which builds the
 * RequestCall with tag, headers and params. Overloads returning Response run the call
 * synchronously and return null if anything throws; overloads taking a Callback hand the call to
 * execute(callback) and only log setup failures.
 */
package cn.ixsazo.zc.android.util;

import android.net.Uri;
import android.text.TextUtils;

import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.commonutils.config.DataCacheCategory;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.HasParamsable;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;

public class OkHttpHelper {
    private static final String TAG = OkHttpHelper.class.getSimpleName();

    private OkHttpHelper() {}

    /**
     * Holder idiom: the instance is created when Holder is first initialised, which the JVM does
     * once, on the first getInstance call, so no locking is needed.
     */
    static class Holder {
        private static OkHttpHelper instance = new OkHttpHelper();
    }

    public static OkHttpHelper getInstance() {
        return Holder.instance;
    }

    //不带Header头 直接发起post请求
    public Response post(String mod, String act, Object tag, Map<String, String> params) {
        return post(mod, act, tag, null, params, DataCacheCategory.DEFAULT);
    }

    /**
     * Builds a plain http URL from mod and act and runs the call synchronously. Any failure,
     * including an empty URL or a network error, is logged and becomes a null return, so callers
     * must null-check the result.
     */
    public Response post(String mod, String act, Object tag, Map<String, String> headers, Map<String, String> params, DataCacheCategory tempDataCacheCategory){
        Response result = null;
        try {
            String url = UriHelper.createUriBuilderByMod(mod, act,
                    false).build().toString();
            result = getRequest(POST, url, tag, headers, params,tempDataCacheCategory).execute();
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
        return result;
    }

    /**
     * Takes a ready URL, so no token, version, mod or act query parameters are added here.
     */
    public Response post(String url, Object tag, Map<String, String> headers, Map<String, String> params, DataCacheCategory tempDataCacheCategory){
        Response result = null;
        try {
            result = getRequest(POST, url, tag, headers, params,tempDataCacheCategory).execute();
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
        return result;    }

    public void post(String mod, String act, Object tag, Map<String, String> params, Callback callback){
        try {
            post(mod, act, tag, null, params, DataCacheCategory.DEFAULT, callback);
        }catch (Exception e){
            Logger.e(TAG, "请求失败", e);
        }
    }

    public void post(String mod, String act, Object tag, Map<String, String> headers, Map<String, String> params, DataCacheCategory tempDataCacheCategory, Callback callback){
        try {
            String url = UriHelper.createUriBuilderByMod(mod, act,
                    false).build().toString();
            // 不记录查询参数，其中含有oauth token
            Logger.e(TAG, Uri.parse(url).buildUpon().clearQuery().build().toString() + " mod=" + mod + " act=" + act);
            getRequest(POST,url, tag, headers,params, tempDataCacheCategory).execute(callback);
        }catch (Exception e){
            Logger.e(TAG, "请求失败", e);
        }
    }

    /**
     * Like the asynchronous mod/act post, but UriHelper builds the base URL with the https scheme
     * from its host configuration; no headers are sent.
     */
    public void postHttps(String mod, String act, Object tag, Map<String, String> params, Callback callback){
        try {
            String url = UriHelper.createUriBuilderByMod(mod, act,
                    true).build().toString();
            // 不记录查询参数，其中含有oauth token
            Logger.e(TAG, Uri.parse(url).buildUpon().clearQuery().build().toString() + " mod=" + mod + " act=" + act);
            getRequest(POST,url, tag, null, params, DataCacheCategory.DEFAULT).execute(callback);
        }catch (Exception e){
            Logger.e(TAG, "请求失败", e);
        }
    }

    public void post(String url, Object tag, Map<String, String> headers,  Map<String, String> params, DataCacheCategory tempDataCacheCategory, Callback callback){
        try {
            getRequest(POST,url, tag, headers,params, tempDataCacheCategory).execute(callback);
        }catch (Exception e){
            Logger.e(TAG, "请求失败", e);
        }
    }

    public void get(String mod, String act, Object tag, Map<String, String> params, Callback callback){
        get(mod, act, tag, null, params, DataCacheCategory.DEFAULT, callback);
    }

    /**
     * Asynchronous GET built from mod and act; getRequest keys the cache category by this URL with
     * params appended.
     */
    public void get(String mod, String act, Object tag, Map<String, String> headers, Map<String, String> params, DataCacheCategory tempDataCacheCategory, Callback callback){
        try {
            String url = UriHelper.createUriBuilderByMod(mod, act,
                    false).build().toString();
            getRequest(GET,url, tag, headers,params, tempDataCacheCategory).execute(callback);
        }catch (Exception e){
            Logger.e(TAG, "请求失败", e);
        }
    }

    public void getHttps(String mod, String act, Object tag, Map<String, String> params, Callback callback){
        try {
            String url = UriHelper.createUriBuilderByMod(mod, act,
                    true).build().toString();
            getRequest(GET,url, tag, null, params, DataCacheCategory.DEFAULT).execute(callback);
        }catch (Exception e){
            Logger.e(TAG, "请求失败", e);
        }
    }

    public void get(String url, Object tag, Map<String, String> headers,  Map<String, String> params, DataCacheCategory tempDataCacheCategory, Callback callback){
        try {
            getRequest(GET, url, tag, headers,params, tempDataCacheCategory).execute(callback);
        }catch (Exception e){
            Logger.e(TAG, "", e);
        }
    }

    public Response get(String mod, String act, Object tag, Map<String, String> params){
        return get(mod, act, tag, null, params, DataCacheCategory.DEFAULT);
    }

    public Response get(String mod, String act, Object tag, Map<String, String> headers, Map<String, String> params, DataCacheCategory tempDataCacheCategory){
        Response result = null;
        try {
            String url = UriHelper.createUriBuilderByMod(mod, act, false).build().toString();
            result = getRequest(GET,url, tag, headers, params,tempDataCacheCategory).execute();
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
        return result;
    }

    public Response get(String url, Object tag, Map<String, String> headers,  Map<String, String> params, DataCacheCategory tempDataCacheCategory) {
        Response result = null;
        try {
            result = getRequest(GET, url, tag, headers, params, tempDataCacheCategory).execute();
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
        return result;
    }

    /**
     * Cache category last requested for each URL; keys are the GET URL with params appended, or
     * the bare POST URL. A later request with the same key overwrites the earlier entry.
     */
    private ConcurrentHashMap<String, DataCacheCategory> dataCategoryByUrl = new ConcurrentHashMap<>();

    /**
     * Compared case-insensitively in getRequest to choose the builder.
     */
    private static final String GET = "get";
    private static final String POST = "post";

    /**
     * Validates the URL, picks the GET or POST builder, attaches tag, headers and params, then
     * builds the RequestCall without executing it. Throws when url is null or empty, which the
     * public wrappers catch and log.
     */
    public RequestCall getRequest(String requestMethod, String url, Object tag, Map<String, String> headers, Map<String, String> params, DataCacheCategory tempDataCacheCategory) throws Exception {
        RequestCall result;
        if (TextUtils.isEmpty(url))
            throw new Exception("请求失败,url为空");
        OkHttpRequestBuilder requestBuilder = null;
        if (requestMethod.equalsIgnoreCase(GET)) {
            requestBuilder = OkHttpUtils.get().url(url);
        } else if (requestMethod.equalsIgnoreCase(POST)) {
            requestBuilder = OkHttpUtils.post().url(url);
        }
        // A null tag is skipped; otherwise the tag is attached to the request through the library.
        if (tag != null) {
            requestBuilder = requestBuilder.tag(tag);
        }

        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // Stays empty unless params were applied, and an empty key means no cache category is
        // recorded below.
        String urlWithParams = "";
        if (params != null && requestBuilder != null && requestBuilder instanceof HasParamsable){
            HasParamsable hasParamsable = (HasParamsable) requestBuilder;
            hasParamsable.params(params);
            if (requestMethod.equalsIgnoreCase(GET)) {
                urlWithParams = UriHelper.appendParams(url, params);
            }else{
                urlWithParams = url;
            }
        }else{
            Logger.e(TAG, "build is null");
        }
        result = requestBuilder.build();
        // Recorded only when a category was given and params were set; a null params map stores
        // nothing.
        if (tempDataCacheCategory != null && !TextUtils.isEmpty(urlWithParams)) {
            addTempDataCategoryByUrl(urlWithParams,tempDataCacheCategory);
        }
        return result;
    }

    /**
     * The null check recreates the map if the field was cleared; put replaces any earlier category
     * for the same URL.
     */
    private void addTempDataCategoryByUrl(String urlWithParams, DataCacheCategory tempDataCacheCategory) {
        if (dataCategoryByUrl == null) {
            dataCategoryByUrl = new ConcurrentHashMap<String, DataCacheCategory>();
        }
        dataCategoryByUrl.put(urlWithParams, tempDataCacheCategory);
    }
}
