/*
 * Sends a Volley string request whose body is the given map serialized as JSON, with fixed device,
 * session, token and platform headers plus any headers the caller passes. Response bodies and
 * error bodies are both run through uncompress as gzip before Volley's listeners see the text.
 * Each instance makes a single attempt with a 10 second timeout. The URL, the body and the header
 * names are logged through Logs.
 */
package com.dalnoria.funpet.net

import android.content.Context
import android.util.ArrayMap
import com.alibaba.fastjson.JSON
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest
import com.blankj.utilcode.util.DeviceUtils
import com.dalnoria.funpet.BaseApplication
import com.dalnoria.funpet.utils.Logs
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.util.zip.GZIPInputStream

class HubStringRequest : StringRequest {
    private val TAG = ".HubRequestQueue"
    private val context: Context
    private val httpMethod: Int
    private val mUrl: String
    /**
     * Optional extra headers; in getHeaders an entry here replaces a default header with the same
     * name.
     */
    private val headMap: Map<String, String>?
    private val mJson: Map<String, Any>?
    constructor(context: Context,
                httpMethod: Int,
                mUrl: String,
                headMap: Map<String, String>?,
                mJson: Map<String, Any>?,
                listener: Response.Listener<String>,
                errorListener: Response.ErrorListener) : super(httpMethod, mUrl, listener, errorListener) {
        this.context = context
        this.httpMethod = httpMethod
        this.mUrl = mUrl
        this.headMap = headMap
        this.mJson = mJson

        // No retries: 10 s timeout, the first error is passed on
        setRetryPolicy(object : RetryPolicy {
            override fun getCurrentRetryCount(): Int {
                return 0
            }

            override fun getCurrentTimeout(): Int {
                return 10000
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                throw error
            }
        })
        // The map is appended after a question mark only in the log line; the URL that is sent
        // stays unchanged.
        Logs.loge(TAG, mUrl + if (mJson == null) "" else "?$mJson")
    }

    override fun getBody(): ByteArray {
        Logs.loge(TAG, "body : " + JSON.toJSONString(mJson))
        // Kotlin's toByteArray encodes as UTF-8, which matches the charset declared in
        // getBodyContentType.
        return JSON.toJSONString(mJson).toByteArray()
    }

    override fun getBodyContentType(): String {
        return "application/json; charset=utf-8"
    }

    override fun getHeaders(): Map<String, String> {
        // The defaults go in first so that a same-named key from headMap overwrites them in the
        // loop below.
        val arrayMap = ArrayMap<String, String>()
        arrayMap["DeviceId"] = DeviceUtils.getAndroidID()
        arrayMap["Accept-Encoding"] = "gzip"
        arrayMap["SessionId"] = BaseApplication.instance.getUUID()
        arrayMap["Token"] = BaseApplication.instance.getToken()
        arrayMap["Platform"] = "2"
        if (headMap != null) {
            for (entry in headMap.entries) {
                arrayMap[entry.key] = entry.value
            }
        }
        // Only the header names are logged, not their values.
        Logs.loge(TAG, "header : ${arrayMap.keys}")
        return arrayMap
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
        var body = ""
        // A null body gives an empty string; otherwise the bytes are gunzipped, so a reply that is
        // not gzip also ends up as "" through the catch in uncompress.
        if (response.data != null) {
            body = uncompress(response.data)
        }
        // The cache metadata still comes from the original response headers.
        return Response.success(
                body,
                HttpHeaderParser
                        .parseCacheHeaders(response))
    }

    override fun parseNetworkError(volleyError: VolleyError?): VolleyError {
        // Only errors that carry response bytes are rebuilt; an error without a response, such as
        // a timeout, goes to super unchanged.
        if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            val data = uncompress(volleyError.networkResponse.data)
            val responseCode = volleyError.networkResponse.statusCode
            // The decompressed text is re-encoded as UTF-8 bytes, while the status code, headers,
            // notModified and elapsed time are kept, so error listeners read plain text. The
            // result is a plain VolleyError wrapping this response.
            val response = NetworkResponse(responseCode, data.toByteArray()
                    , volleyError.networkResponse.headers, volleyError.networkResponse.notModified,
                    volleyError.networkTimeMs)
            return super.parseNetworkError(VolleyError(response))
        }
        return super.parseNetworkError(volleyError)
    }

    // Gunzips the bytes as UTF-8 text; returns "" if they are not valid gzip
    private fun uncompress(bytes: ByteArray): String {
        try {
            val out = ByteArrayOutputStream()
            GZIPInputStream(ByteArrayInputStream(bytes)).use { gunzip ->
                var value: Int
                // Copies one byte at a time until read returns -1 at the end of the stream; use
                // closes the gzip stream even when reading fails.
                while (true) {
                    value = gunzip.read()
                    if (value == -1)
                        break
                    out.write(value)
                }
            }
            // Decoding runs only after the whole stream has been read, so a multi-byte UTF-8
            // character is never split.
            return out.toByteArray().toString(StandardCharsets.UTF_8)
        } catch (e: Exception) {
            // Any failure, including empty input or a missing gzip header, returns an empty string
            // instead of throwing.
            return ""
        }

    }
}
