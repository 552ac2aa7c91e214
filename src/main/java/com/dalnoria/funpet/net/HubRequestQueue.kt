/*
 * Keeps one process-wide Volley request queue backed by OkHttp, created on the first request for
 * it.
 */
package com.dalnoria.funpet.net

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.xiaohulu.wallet_android.net.OkHttpStack
import java.util.Arrays
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

object HubRequestQueue {
    private var mRequestQueue: RequestQueue? = null

    /**
     * The first call builds an OkHttp client that accepts modern TLS, compatible TLS and cleartext
     * connections, wraps it in OkHttpStack and starts the queue; later calls return that same
     * queue and ignore ctx.
     */
    fun getRequestQueue(ctx: Context): RequestQueue {
        if (mRequestQueue == null) {
            val client = OkHttpClient.Builder()
                    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS,
                            ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
                    .build()
            mRequestQueue = Volley.newRequestQueue(ctx, OkHttpStack(client))
            mRequestQueue!!.start()
        }
        return mRequestQueue!!
    }
}
