/*
 * Loads the native lasabus library once, when the class initializes, and exposes static native
 * entry points for servers and clients that exchange arrays of byte arrays, along with event type
 * codes and event name strings. Callers create a server or client with a callback and pass the
 * returned long handle to the matching send, post, call and delete methods. Callers should check
 * mLoadSoOk first, because the native methods cannot link if loading failed.
 */
package com.quavador;

import android.util.Log;

public class lasaBus {
	
	public static final String TAG = "lasabus";

	static {
		// A load failure is caught so class initialization still succeeds, and callers learn of it
		// only through mLoadSoOk.
		try {
			Log.d(TAG, "before load lasabus library");
			System.loadLibrary("lasabus");
			Log.d(TAG, "after load lasabus library");
			mLoadSoOk = true;
        } catch (UnsatisfiedLinkError e) {
        	mLoadSoOk = false;
            e.printStackTrace();
            Log.e(TAG, "Please check useful liblasa.so, and put it in your libs dir!");
        }
	}
	
	/**
	 * Declared after the static block but without an initializer, so the value the block assigns
	 * is kept rather than reset to false.
	 */
	public static boolean mLoadSoOk;
	

	public static final int BUS_EV_TYPE_NONE = 0;
	public static final int BUS_EV_TYPE_PUBLISH = 1;
	public static final int BUS_EV_TYPE_REQUEST = 2;
	public static final int BUS_EV_TYPE_SUBSCRIBE = 11;
	public static final int BUS_EV_TYPE_UNSUBSCRIBE = 12;
	public static final int BUS_EV_TYPE_PUBLISHSTICKY = 13;
	public static final int BUS_EV_TYPE_REMOVESTICKY = 14;
	
	public static final String CALL = "request";
	public static final String RESPONSE = "response";
	public static final String PUBLISH = "publish";
	public static final String PUBLISH_STICKY = "publishsticky";
	public static final String REMOVE_STICKY = "removesticky";
	public static final String KEEP_ALIVE = "keepalive";
	
	/**
	 * The default receive ignores its arguments and returns 0, so a subclass must override it to
	 * act on the handle, type code, event name and data.
	 */
	public static class lasa_callback {
		public int receive(long self, int type, String event, byte[][] data) {return 0;}
	}
	public static native byte[] encode(byte[][] data);
	public static native byte[][] decode(byte[] data);
	/**
	 * The returned long is the handle that the other server_ methods take as self.
	 */
	public static native long server_new(String name, lasa_callback cb);
	public static native int server_delete(long self);
	public static native int server_send(long self, String finder, byte[][] data);
	public static native int server_post(long self, byte[][] data);
	
	/**
	 * The client handle works the same way, passed as self to the client_ methods and finally to
	 * client_delete.
	 */
	public static native long client_new(String name, lasa_callback cb);
	public static native int client_delete(long self);
	public static native byte[][] client_call(long self, byte[][] data);
	public static native int client_post(long self, byte[][] data);
}
