package org.fenvifen.android.tools;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**This class gathers the helpers that close what a request to the fenviFen platform opened.
 * 
 *
 */
public class ConnectionTools {
	
	private static final String TAG = ConnectionTools.class.getSimpleName();
	
	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private ConnectionTools() {
	}
	
	/**
	 * Closes the stream. A failure to close is logged, not thrown.
	 * @param dis the stream to close, or null to do nothing
	 */
	public static void closeDataInputStream(DataInputStream dis) {
		// Null is accepted, so a finally block may call this even when the stream was never
		// opened.
		if (dis != null) {
			try {
				dis.close();
			} catch (IOException e) {
				Log.w(TAG, "Could not close the input stream", e);
			}
		}
	}
	
	/**
	 * Disconnects the connection.
	 * @param connection the connection to close, or null to do nothing
	 */
	public static void closeConnection(HttpURLConnection connection) {
		if (connection != null) {
			connection.disconnect();
		}
	}

}
