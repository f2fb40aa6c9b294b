/*
 * Performs an HTTPS GET off the main thread with AsyncTask and hands the body text to a
 * ConnectionListener on completion. doInBackground opens the connection, applies the stored
 * headers, reads the whole response and records success. onPostExecute then calls notifySuccess or
 * notifyFailure, and each of these disconnects after the callback.
 */
package com.weltatia.ks.connection;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class GetConnection extends AsyncTask<Void, Integer, String> {
	private URL url;
	private ConnectionListener listener;
	private int requestId;
	private HttpsURLConnection connection;
	private boolean succeeded;
	private HashMap<String, String> requestHeaders = new HashMap<String, String>();
	private boolean cancelled;

	public GetConnection(URL url) {
		this.url = url;
	}

	/**
	 * A cancelled task skips both the callback and the disconnect.
	 */
	private void notifySuccess(String content) {
		if(cancelled) {
			return;
		}

		if(listener != null) {
			listener.onSuccess(requestId, content);
		}

		if(connection != null){
			connection.disconnect();
			connection = null;
		}
	}

	private void notifyFailure(String content) {
		if(listener != null) {
			listener.onFailure(requestId, content);
		}

		if(connection != null){
			connection.disconnect();
			connection = null;
		}
	}

	private void applyRequestHeaders() {
		for(String headerName : requestHeaders.keySet()) {
			// Iteration stops at a null key, so headers that come after it in the map's order are
			// not applied.
			if(headerName == null) {
				break;
			}

			connection.setRequestProperty(headerName, requestHeaders.get(headerName));
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String result ="";
		BufferedReader bf = null;
		InputStream instream = null;
		try {
			// The URL must use https, because the connection is cast to HttpsURLConnection.
			connection = (HttpsURLConnection)url.openConnection();
			// Headers are set before connect, since request properties cannot be changed once the
			// connection is made.
			applyRequestHeaders();
			connection.setConnectTimeout(30000);
			connection.setRequestMethod("GET");
			connection.connect();

			instream = connection.getInputStream();
			bf = new BufferedReader(new InputStreamReader(instream));

			String line = bf.readLine();
			while(line != null){
				// Lines are joined without separators, so a body "a\nb" comes back as "ab".
				result+=line;
				line = bf.readLine();
			}

			instream.close();
			bf.close();

			succeeded = true;
		} catch (IOException e) {
			// On failure the result is whatever was read before the error, often "".
			succeeded = false;
		}

		return result;
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		if(succeeded) {
			notifySuccess(s);
		} else {
			notifyFailure(s);
		}
	}

	public ConnectionListener getListener() {
		return listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

}
