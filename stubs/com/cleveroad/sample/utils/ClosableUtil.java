/*
 * Stand-in for the helper of the same name in a library's sample app (not published as a
 * library): closes a stream and keeps any error out of the caller's way.
 */
package com.cleveroad.sample.utils;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public class ClosableUtil {
    public static void closeWithoutException(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e("ClosableUtil", "close failed", e);
        }
    }
}
