/*
 * Sends a JSON POST over HTTPS on a background AsyncTask and reports the reply through a
 * ConnectionListener. The caller sets the listener and the request body, then calls send once.
 * doInBackground writes the body and reads the reply, and onPostExecute routes the result to
 * onSuccess or onFailure according to the succeeded flag.
 */
package com.weltatia.ks.connection;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class PostConnection extends AsyncTask<Void, String, String> {
	private String url;
	private ConnectionListener listener;
	private int requestId;
	private boolean succeeded = false;
	private String requestBody;

	public PostConnection(String url) {
		this.url = url;
	}

	@Override
	protected String doInBackground(Void... voids) {
		URL object;
		HttpsURLConnection connection = null;
		OutputStreamWriter post = null;
		try {
			object = new URL(url);

			connection = (HttpsURLConnection) object.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Accept", "application/json"); //We expect to receive an answer in JSON format

			// Fixed-length streaming needs the exact byte count up front; the writer below uses
			// the same default charset as getBytes, so the counts match. requestBody must be set
			// before send, because it is read here.
			connection.setFixedLengthStreamingMode(requestBody.getBytes().length);

			post = new OutputStreamWriter(connection.getOutputStream());
			post.write(requestBody);
			post.flush();

			// Read response
			StringBuilder sb = new StringBuilder();
			String s = "";
			int status = connection.getResponseCode();
			// Only status 200 counts as success; any other status is returned as its number in
			// text, e.g. "404", and reported as a failure.
			if (status == HttpsURLConnection.HTTP_OK) {
				BufferedReader bR = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
				String jsonString = "";
				while ((jsonString = bR.readLine()) != null) {
					// Each line gets a trailing newline, so the body keeps its line breaks.
					sb.append(jsonString + "\n");
				}
				bR.close();
				s = sb.toString();
				succeeded = true;
			} else {
				s = status + "";
				succeeded = false;
			}
			return s;
		}
		catch (IOException e) {
			e.printStackTrace();
			succeeded = false;
			// The exception message becomes the failure text.
			return e.getLocalizedMessage();
		}
		finally {
			if(connection != null) {
				connection.disconnect();
			}
			if(post != null) {
				// A failure to close replaces the result with its own message and marks the task
				// failed, since a return inside finally overrides the earlier return.
				try {
					post.close();
				} catch (IOException e) {
					e.printStackTrace();
					succeeded = false;
					return e.getLocalizedMessage();
				}
			}
		}
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		if(listener != null) {
			if(succeeded) {
				listener.onSuccess(requestId, s);
			} else {
				notifyFailure(s);
			}
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if(listener != null) {
			listener.onSuccess(requestId, values[0]);
		}
	}

	void notifyFailure(String s) {
		if(listener != null) {
			listener.onFailure(requestId, s);
		}
	}

	public void send() {
		// Everything that is in doInBackground will be done in a different thread
		this.execute();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
	}

}
