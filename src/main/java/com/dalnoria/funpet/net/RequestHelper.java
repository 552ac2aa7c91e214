/*
 * Each public method puts its fields into a map and calls post. post finds the callback's type
 * argument with dataType before adding a POST request to the shared Volley queue from
 * HubRequestQueue. The answer is parsed with a new Gson into that type. The type comes from
 * reflection on the callback object's class, so only a class that directly implements OnDataBack
 * with a concrete argument gets its answer parsed into that type. A Java lambda, a class
 * inheriting the interface, or a generic argument makes dataType fall back to JsonObject.
 */
package com.dalnoria.funpet.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.dalnoria.funpet.R;
import com.dalnoria.funpet.homepage.entity.AdResult;
import com.dalnoria.funpet.homepage.entity.AudioAdResult;
import com.dalnoria.funpet.homepage.entity.BannerResult;
import com.dalnoria.funpet.homepage.entity.UpgradeBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's server calls: each posts its parameters as a JSON body to server_url + path and parses
 * the answer into the callback's type argument. Callbacks run on the main thread (Volley delivery).
 */
public class RequestHelper {

    /**
     * onFail receives the HTTP status as text, or "-1" when there was no response or the answer
     * could not be parsed.
     */
    public interface OnDataBack<T> {
        void onData(T pData);

        void onFail(String code, String msg);
    }

    public static void upgrade(Context ctx, int versionCode, String packageName, OnDataBack<UpgradeBean> back) {
        Map<String, Object> map = new HashMap<>();
        map.put("versionCode", versionCode);
        map.put("packageName", packageName);
        // The map keys become the field names of the JSON body, and the path is appended to
        // server_url.
        post(ctx, "upgrade", map, back);
    }

    public static void getAdByVersion(Context ctx, String platform, int versionCode, OnDataBack<AdResult> back) {
        Map<String, Object> map = new HashMap<>();
        map.put("platform", platform);
        map.put("versionCode", versionCode);
        post(ctx, "getAdByVersion", map, back);
    }

    public static void getAudioAd(Context ctx, String platform, int type, OnDataBack<AudioAdResult> back) {
        Map<String, Object> map = new HashMap<>();
        map.put("platform", platform);
        map.put("type", type);
        post(ctx, "getAudioAd", map, back);
    }

    public static void getBanner(Context ctx, String platform, OnDataBack<BannerResult> back) {
        Map<String, Object> map = new HashMap<>();
        map.put("platform", platform);
        post(ctx, "getBanner", map, back);
    }

    public static void logEvent(Context ctx, String type, String json, OnDataBack<JsonObject> back) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("json", json);
        post(ctx, "logEvent", map, back);
    }

    // onData never gets null: an empty or unparseable body goes to onFail("-1", ...)
    private static <T> void post(Context ctx, String path, Map<String, Object> body, final OnDataBack<T> back) {
        // Resolved once per call, before the request is queued.
        final Type type = dataType(back);
        HubRequestQueue.INSTANCE.getRequestQueue(ctx).add(new HubStringRequest(ctx, Request.Method.POST,
                ctx.getString(R.string.server_url) + path, null, body, response -> {
            T data = null;
            String msg = "empty answer";
            try {
                // Gson returns null for an empty body, so "" ends up as onFail("-1", "empty
                // answer"); malformed JSON throws a RuntimeException, and its text becomes the
                // message.
                data = new Gson().fromJson(response, type);
            } catch (RuntimeException e) {
                msg = e.toString();
            }
            // Any body that parses, including one with a failure code, reaches onData, so callers
            // must check the code field themselves.
            if (data == null) {
                back.onFail("-1", msg);
            } else {
                back.onData(data);
            }
        }, error -> {
            NetworkResponse r = error.networkResponse;
            // Timeouts and lost connections carry no response and report "-1"; a 500 with body
            // "oops" reports ("500", "oops"), and an empty body falls back to error.toString().
            String text = r == null || r.data == null ? "" : new String(r.data, StandardCharsets.UTF_8);
            back.onFail(r == null ? "-1" : String.valueOf(r.statusCode), text.isEmpty() ? error.toString() : text);
        }));
    }

    // The T of the callback's OnDataBack<T>, e.g. AdResult for `object : OnDataBack<AdResult>`
    private static Type dataType(Object back) {
        // getGenericInterfaces lists only the interfaces this exact class declares, not those
        // inherited from a superclass.
        for (Type t : back.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == OnDataBack.class) {
                // For example, an object declared as OnDataBack<BannerResult> yields BannerResult.
                return ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        // JsonObject fallback: the body is parsed as a generic JSON object.
        return JsonObject.class;
    }
}
