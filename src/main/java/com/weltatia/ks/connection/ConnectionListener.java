package com.weltatia.ks.connection;

/**
 * Results of an async request, tagged with its request code.
 */
public interface ConnectionListener {
	//async task begin

	void onSuccess(int requestCode, Object object);

	void onFailure(int requestCode, Object object);

	//async task end
}
