/*
 * Keeps a single Volley RequestQueue so that callers such as Downloader all add their requests to
 * the same queue.
 */
package com.bridelin.musicgen.Networking;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class SingleQueueRequester {

	/**
	 * This is a lazily created process-wide singleton. The first caller's application context is the one kept.
	 */
	public static SingleQueueRequester instance;
	public RequestQueue requestQueue;
	public static Context context;

	public SingleQueueRequester(Context context){
		// The static context has to be set before getRequestQueue runs, because that method builds
		// the queue from it.
		SingleQueueRequester.context = context.getApplicationContext();
		this.requestQueue = getRequestQueue();
	}

	public static synchronized SingleQueueRequester getInstance(Context context){
		if(instance == null){
			instance = new SingleQueueRequester(context);
		}

		return instance;
	}

	public<T> void addToRequestQueue(Request<T> req){
		getRequestQueue().add(req);
	}

	/**
	 * Creates the queue on first use; the constructor already calls this, so the null branch
	 * normally runs only once.
	 */
	public RequestQueue getRequestQueue(){
		if(requestQueue == null)
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		return requestQueue;
	}
}
