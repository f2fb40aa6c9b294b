/*
 * Static helpers used across the app: a progress dialog and a full-screen image dialog, soft
 * keyboard and clipboard access, GPS, network and SIM checks, operator-string comparisons and
 * small numeric conversions. The two dialog fields remember the most recently shown dialog of each
 * kind. showProgressDialog and showThumbnail replace the stored instance, and
 * dismissProgressDialog and dismissDialog close whichever is current. Methods that touch windows
 * or activity results cast the Context to Activity, so they expect an Activity.
 */
package com.weltatia.ks.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.weltatia.ks.customizabletasks.R;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import com.afollestad.materialdialogs.MaterialDialog;

public class Utils {
	/**
	 * Most recent progress dialog; replaced on each showProgressDialog call.
	 */
	private static ProgressDialog progressDialog = null;
	/**
	 * Most recent image dialog from showThumbnail; closed by dismissDialog.
	 */
	private static android.app.Dialog dialog = null;
	/**
	 * The previous dialog is dismissed only when the activity is not finishing. A non-Activity
	 * context makes the cast fail, which is logged, and a new dialog is still built. A null
	 * listener makes the dialog uncancelable by the back key; otherwise back cancels it and calls
	 * the listener. Touches outside never cancel it.
	 */
	public static void showProgressDialog(Context context, String message, DialogInterface.OnCancelListener listener){
		try {
			if(!((Activity) context).isFinishing()) {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		} catch (Exception ex) {
			Logger.error("Utils", Utils.getStackTraceString(ex));
		}
		try {
			progressDialog = new ProgressDialog(context);
			progressDialog.setIndeterminate(false);
			if(listener==null){
				progressDialog.setCancelable(false);
			}else {
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(listener);
			}
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(message);
			progressDialog.show();
		} catch (Exception ex) {
			Logger.error("Utils", Utils.getStackTraceString(ex));
		}
	}

	public static void showSoftInput(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

	/**
	 * Returns at once. When GPS is off, it shows a dialog that back or outside touches cannot
	 * dismiss, so the user must pick. Settings opens the location settings with request code 60
	 * for onActivityResult, and Cancel finishes the activity. false means the dialog is showing,
	 * not that the user declined.
	 */
	public static boolean checkGpsEnabled(final Context context) {
		boolean result=true;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
			result = false;
			final MaterialDialog mDialog = new MaterialDialog.Builder(context)
					.content("Please enable GPS to get location")
					.positiveText("Settings")
					.negativeText(R.string.action_cancel)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							super.onPositive(dialog);
							//Open setting
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							((Activity) context).startActivityForResult(intent, 60);
						}

						@Override
						public void onNegative(MaterialDialog dialog) {
							super.onNegative(dialog);
							((Activity) context).finish();
						}
					})
					.build();
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
		}
		return result;
	}

		/**
		 * Clears by replacing the primary clip with an empty plain-text clip; it always returns
		 * true.
		 */
		public static boolean clearClipboard(Context context){
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("", "");
		clipboard.setPrimaryClip(clip);
		return true;
    }

    /**
     * operatorType is one of ">", "<", ">=", "<=", "=", or "X=" for not equal; any other string
     * gives false. Equality is exact, so 0.1 + 0.2 "=" 0.3 is false, and with NaN on either side
     * only "X=" is true.
     */
    public static boolean compareDouble(double leftSide, String operatorType, double rightSide){
		Logger.debug("Utils","compare- leftSide:"+leftSide+"|rightSide:"+rightSide+"|operator:"+operatorType);
		boolean returnValue=false;
		switch (operatorType) {
			case ">":	   		returnValue = leftSide>rightSide;	break;
			case "<":	   		returnValue = leftSide<rightSide;	break;
			case ">=":	  		returnValue = leftSide>=rightSide;	break;
			case "<=":	  		returnValue = leftSide<=rightSide;	break;
			case "=":	   		returnValue = leftSide==rightSide;	break;
			case "X=":	   		returnValue = leftSide!=rightSide;	break;
			default:
				break;
		}
		Logger.debug("Utils","compare- condition:"+returnValue);
		return returnValue;
	}

	/**
	 * Same operator strings as compareDouble, applied to longs; unknown operators again give
	 * false.
	 */
	public static boolean compareLong(long leftSide, String operatorType, long rightSide){
		Logger.debug("Utils","compare- leftSide:"+leftSide+"|rightSide:"+rightSide+"|operator:"+operatorType);
		boolean returnValue=false;
		switch (operatorType) {
			case ">":	   		returnValue = leftSide>rightSide;	break;
			case "<":	   		returnValue = leftSide<rightSide;	break;
			case ">=":	  		returnValue = leftSide>=rightSide;	break;
			case "<=":	  		returnValue = leftSide<=rightSide;	break;
			case "=":	   		returnValue = leftSide==rightSide;	break;
			case "X=":	   		returnValue = leftSide!=rightSide;	break;
			default:
				break;
		}
		Logger.debug("Utils","compare- condition:"+returnValue);
		return returnValue;
	}

	/**
	 * Converts a per-second speed to a per-hour value in the first distance unit
	 * @param speed
	 * @return speed per hour
	 */
	public static double calculateSpeed(double speed){
		Logger.debug("Utils", "speed = "+ speed);
		// Example: speed 2 per second gives 7200 per hour, then scaled by the first entry of
		// Constants.distanceUnitFactors.
		return 3600*speed*Constants.distanceUnitFactors[0];
	}

	/**
	 * Delete file in Home directory
	 * @param fileName
     */
	public static void deleteFile(String fileName){
		// fileName is resolved under the home directory. The outcome is only logged, so callers
		// cannot tell success from failure.
		File file = new File(FileUtils.getHomeDir(), fileName);

		if(file.exists()) {
			if (file.delete()) {
				Logger.info("Utils", "Deleted file: " + file.getAbsolutePath());
			} else {
				Logger.error("Utils", "Can not delete ile: " + file.getAbsolutePath());
			}
		} else {
			Logger.warn("Utils", "File does not exist: " + file.getAbsolutePath());
		}
    }
	/**
	 * Closes the image dialog from showThumbnail if it is still showing.
	 */
	public static void dismissDialog() {
		if(dialog!=null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Looks for the interface named wlan0 in any letter case. Each byte is printed as two
	 * uppercase hex digits and a colon, and the trailing colon is dropped, so bytes 0x0A and 0xFF
	 * give "0A:FF". An empty string comes back when no such interface exists, when it has no
	 * hardware address, or when the lookup throws.
	 */
	public static String getDeviceMacAddr() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : interfaces) {
				Logger.debug("Utils", "getDeviceMacAddr:" + nif.getName() + "-" + nif);
				if (nif.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						return "";
					}

					StringBuilder res1 = new StringBuilder();
					for (byte b : macBytes) {
						res1.append(String.format("%02X:", b));
					}

					if (res1.length() > 0) {
						res1.deleteCharAt(res1.length() - 1);
					}
					return res1.toString();
				}
			}

		} catch (Exception ex) {
			Logger.error("Utils", Utils.getStackTraceString(ex));
		}
		return "";
	}

	/**
	 * Does nothing when no progress dialog is showing; a failure while dismissing is logged.
	 */
	public static void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
			Logger.error("Utils", Utils.getStackTraceString(ex));
		}
	}

	/**
	 * Captures the full stack trace, causes included, as one string for the logger.
	 */
	public static String getStackTraceString(Exception ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		return writer.toString();
	}
	/**
	 * Returns "app name-versionName"; if the package lookup fails, the value of Config.accessCode
	 * is returned instead.
	 */
	public static String getAppVersion(Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String version = pInfo.versionName;
			return context.getString(R.string.app_name)+"-"+version;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("Utils", e.getMessage());
		}
		return Config.accessCode;
	}
	/**
	 * Any failure reading the setting is logged and yields an empty string.
	 */
	public static String getAndroidId(Context context) {
		try {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		} catch (Exception ex) {
			Logger.error("Utils", Utils.getStackTraceString(ex));
			return "";
		}
	}

	/**
	 * Fields are joined with "|", giving a shape like "brand|model|SDK 30", where
	 * Build.VERSION.SDK is the API level as a string.
	 */
	public static String getDeviceInfo(Context context) {
		String manufacturer = Build.BRAND;
		String model = Build.MODEL;
		String sdkInfo = "SDK " + Build.VERSION.SDK;
		return manufacturer+"|"+model+"|"+sdkInfo;
	}
	public static void hideSoftInput(Activity activity) {
		InputMethodManager inputManager = (InputMethodManager)
				activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no view in focus there is no keyboard to hide.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			inputManager.hideSoftInputFromWindow(focus.getWindowToken(),InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
	}
	/**
	 * True only when an active network exists and is connected; unlike hasActiveNetwork, a missing
	 * ConnectivityManager also yields false here.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null: cm.getActiveNetworkInfo();
		if(ni != null && ni.isConnected()){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The whole string must match, not just a part: "a.c" matches "abc" but not "abcd". The
	 * pattern is compiled on every call.
	 */
	public static boolean matchesRegex(String regex, String data) {
		Pattern p = Pattern.compile(regex);
		java.util.regex.Matcher m = p.matcher(data);
		return m.matches();
	}

	public static boolean hasActiveNetwork(Context context)
	{
	    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
	    return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * Only SIM_STATE_READY gives true. The other listed states are logged and give false, and
	 * unlisted states give false without a log line.
	 */
	public static boolean isSimReady(Context context) {
		boolean result = false;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telephonyManager.getSimState();
		switch (simState) {
			case TelephonyManager.SIM_STATE_READY: {
				Logger.debug("Utils", "isSimEnable: SIM_STATE_READY");
				return true;
			}
			case TelephonyManager.SIM_STATE_ABSENT: {
				Logger.debug("Utils", "isSimEnable: SIM_STATE_ABSENT"); break;
			}
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED: {
				Logger.debug("Utils", "isSimEnable: SIM_STATE_NETWORK_LOCKED"); break;
			}
			case TelephonyManager.SIM_STATE_PIN_REQUIRED: {
				Logger.debug("Utils", "isSimEnable: SIM_STATE_PIN_REQUIRED"); break;
			}
			case TelephonyManager.SIM_STATE_PUK_REQUIRED: {
				Logger.debug("Utils", "isSimEnable: SIM_STATE_PUK_REQUIRED"); break;
			}
			case TelephonyManager.SIM_STATE_UNKNOWN: {
				Logger.debug("Utils", "isSimEnable: SIM_STATE_UNKNOWN"); break;
			}
		}
		return result;
	}


	/**
	 * Only the type of the active network is tested, so true means Wi-Fi is the active network; no
	 * active network gives false.
	 */
	public static boolean isWifiConnected(Context context){
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni != null){
			if(ni.getType() == ConnectivityManager.TYPE_WIFI) {
				result = true;
			}
		}

		return result;
	}
	/**
	 * Both calls only request a collection; the runtime decides whether one runs.
	 */
	public static void forceGc() {
		Runtime rt = Runtime.getRuntime();
		rt.gc();
		System.gc();
	}

	/**
	 * Reads the first item of the primary clip. null comes back when there is no clipboard
	 * service, no clip, or no text in the item, such as a clip holding only a URI.
	 */
	public static String getClipboardText(Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if ((clipboard != null) 
			&& (clipboard.getPrimaryClip() != null)) {
			ClipData clipdata = clipboard.getPrimaryClip();

			ClipData.Item item = clipdata.getItemAt(0);
			if(item.getText() != null) {
				return item.getText().toString();
			}
		}
		return null;
	}

	/**
	 * Animates alpha from 1 to 0 over timeout milliseconds; afterwards the view stays in the
	 * layout, invisible.
	 */
	public static void fadeOut(View textView, int timeout) {
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(textView, "alpha",  1f, 0f);
		fadeOut.setDuration(timeout);
		final AnimatorSet mAnimationSet = new AnimatorSet();
		mAnimationSet.play(fadeOut);
		mAnimationSet.start();
	}

	/**
	 * imageString is Base64 text of an encoded image, and malformed Base64 makes Base64.decode
	 * throw IllegalArgumentException, which is not caught here. If the bytes do not decode to a
	 * bitmap, nothing is shown. Otherwise the bitmap is stretched to the full display size,
	 * ignoring aspect ratio, and shown in the shared dialog that dismissDialog closes. The OK
	 * button runs okClickListener, so closing is left to that listener or dismissDialog.
	 */
	public static void showThumbnail(Context context, String imageString, View.OnClickListener okClickListener){
		byte[] decodedString = Base64.decode(imageString, Base64.DEFAULT);
		Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

		if(decodedByte!=null) {
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			Bitmap scaled = Bitmap.createScaledBitmap(decodedByte, width, height, false);
			BitmapDrawable draw = new BitmapDrawable(context.getResources(), scaled);

			dialog = new android.app.Dialog(context, R.style.PopupImage);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.thumbnail);

			ImageView image = dialog.findViewById(R.id.imageview);
			image.setBackground(draw);
			Button button = dialog.findViewById(R.id.btnOK);
			button.setOnClickListener(okClickListener);

			dialog.show();
		}
	}

	public static int dpToPx(int dp, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5
		// + 0.5 = 11, and 10 dp at density 2 gives 20.5, truncated to 20.
		int px = (int) (dp * density + 0.5f);
		return px;
	}

	public static int maxOf(int... vararg) {
		// Starting from Integer.MIN_VALUE means a call with no arguments returns
		// Integer.MIN_VALUE.
		int max = Integer.MIN_VALUE;
		for (int x : vararg){
			if (x > max){
				max = x;
			}
		}
		return max;
	}

	/**
	 * Anything Double.parseDouble accepts counts, including "NaN", "Infinity", "1e3" and values
	 * with surrounding spaces. A null str throws NullPointerException, which is not caught.
	 */
	public static boolean isNumeric(String str)
	{
		try
		{
			Double.parseDouble(str);
		}
		catch(NumberFormatException nfe)
		{
			return false;
		}
		return true;
	}

	/**
	 * Show progress dialog with cancelable off
	 * @param context
	 * @param message
	 */
	public static void showProgress(Context context,String message) {
		// Passing null as the listener makes the dialog uncancelable by the back key.
		Utils.showProgressDialog(context, message, null);
	}

}
