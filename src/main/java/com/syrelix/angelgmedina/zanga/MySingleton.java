/*
 * Keeps one Volley RequestQueue for the whole process. getInstance is synchronized, so the first
 * call creates the holder only once. getRequestQueue builds the queue lazily, on first use, from
 * the application context.
 */
package com.syrelix.angelgmedina.zanga;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Cola única de peticiones Volley para toda la aplicación.
 */
public class MySingleton {
    private static MySingleton instance;
    private RequestQueue requestQueue;
    private final Context ctx;

    private MySingleton(Context context) {
        // The application context is kept instead of the caller's, so an activity passed in is not
        // held after it closes.
        ctx = context.getApplicationContext();
    }

    public static synchronized MySingleton getInstance(Context context) {
        if (instance == null) instance = new MySingleton(context);
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(ctx);
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
