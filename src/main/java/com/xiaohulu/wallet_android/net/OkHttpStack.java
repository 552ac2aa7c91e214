package com.xiaohulu.wallet_android.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's HTTP stack on OkHttp. A request that sets Accept-Encoding itself (HubStringRequest does)
 * gets the body as sent, e.g. still gzipped.
 */
public class OkHttpStack extends BaseHttpStack {
    // Indexed by Volley's Request.Method + 1 (DEPRECATED_GET_OR_POST is -1)
    private static final String[] METHODS = {"POST", "GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeout = request.getTimeoutMs();
        OkHttpClient c = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        okhttp3.Request.Builder b = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            b.header(h.getKey(), h.getValue());
        }
        for (Map.Entry<String, String> h : additionalHeaders.entrySet()) {
            b.header(h.getKey(), h.getValue());
        }
        byte[] body = request.getBody();
        String method = request.getMethod() == Request.Method.DEPRECATED_GET_OR_POST && body == null
                ? "GET" : METHODS[request.getMethod() + 1];
        // OkHttp refuses a body on GET and HEAD and wants one on POST, PUT and PATCH
        boolean noBody = method.equals("GET") || method.equals("HEAD");
        b.method(method, noBody ? null : RequestBody.create(MediaType.parse(request.getBodyContentType()),
                body == null ? new byte[0] : body));
        Response r = c.newCall(b.build()).execute();
        List<Header> headers = new ArrayList<>();
        Headers rh = r.headers();
        for (int i = 0; i < rh.size(); i++) {
            headers.add(new Header(rh.name(i), rh.value(i)));
        }
        ResponseBody rb = r.body();
        return new HttpResponse(r.code(), headers, (int) rb.contentLength(), rb.byteStream());
    }
}
