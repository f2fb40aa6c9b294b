/*
 * Sends a logic program to a device in the background, framed by one fixed byte string before the
 * encoded chunks and another after, with a pause after each send. The chunks come from LogicData
 * when the task is constructed, and a non-cancelable progress dialog advances by one for every
 * chunk index. setCallback needs to run before execute, because the framing sends call sendData
 * directly; a null callback therefore raises an exception that ends the run as a failure. A
 * timestamped hex log of each send is shown before onFinished when Config.debugFlag is set.
 */
package com.weltatia.ks.service;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.weltatia.ks.custom.dialog.BaseDialog;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.data.LogicData;
import com.weltatia.ks.utils.Config;
import com.weltatia.ks.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DownloadCommandTask extends AsyncTask<String, Integer, Boolean> {
    public interface DownloadCallback{
        /**
         * Called when sending the program to the device fails
         */
        public void onError();

        /**
         * Called when the whole program has been sent
         */
        public void onFinished();

        /**
         * Called when encoded command sent to device
         * @param result the encoded bytes to send
         */
        void sendData(byte[] result);
    }

    /**
     * Static, so a change applies to every task; with 10 non-empty chunks a run sleeps about 12 ×
     * 100 ms, or 1.2 s, counting both framing sends.
     */
    public static int sendDelayMillis = 100;
    private StringBuilder log = new StringBuilder();
    private DownloadCommandTask.DownloadCallback callback = null;
    private BaseDialog progressDialog;
    private ArrayList<byte[]> encodedChunks;
    private Context context;

    public DownloadCommandTask(Activity act) {
        LogicData logicData = new LogicData(act);
        // Taken once here, so later changes to the logic data do not affect a task that has
        // already been constructed.
        encodedChunks = logicData.getEncodedData();
        context = act;
        progressDialog = new BaseDialog(act);
        progressDialog.updateTitleRes(R.string.info, "Downloading Program, Please wait...");
    }

    private String toHex(byte[] buffer) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("[ ");
        for (int i = 0; i < buffer.length; ++i) {
            // Masking with 0xFF prints byte -1 as ff rather than ffffffff; there is no zero
            // padding, so bytes 0x0A and 0xFF become "[ a , ff ]".
            strBuilder.append(Integer.toHexString(buffer[i] & 0xFF));
            if (i < buffer.length - 1) {
                strBuilder.append(" , ");
            }
        }
        strBuilder.append(" ]\n");
        return strBuilder.toString();
    }

    private void logSent(byte[] sent) {

        // Built on each call; Locale.US keeps the digits ASCII whatever the device locale.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        Date today = new Date();
        String dateText = df.format(today);
        log.append(dateText + " - sent " + toHex(sent));
    }



    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            callback.sendData("MABCD".getBytes());
            logSent("MABCD".getBytes());
            Thread.sleep(sendDelayMillis);

            for (int i = 0; i < encodedChunks.size(); i++){
                byte[] encodedLogic = encodedChunks.get(i);
                Logger.debug("DownloadCommandTask", "encodedLogic length=" + encodedLogic.length);
                // Empty chunks are skipped without a pause, but progress is still published for
                // them so the bar reaches its maximum.
                if (callback != null && encodedLogic.length > 0) {
                    callback.sendData(encodedLogic);
                    logSent(encodedLogic);
                    Thread.sleep(sendDelayMillis);
                }
                publishProgress(i);
            }
            callback.sendData("NABCD".getBytes());
            logSent("NABCD".getBytes());
            Thread.sleep(sendDelayMillis);
        } catch (Exception e) {
            Logger.error("DownloadCommandTask", "Exception: " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Runs on the main thread: a failed send reports onError, a complete one onFinished.
     */
    @Override
    protected void onPostExecute(Boolean aBoolean) {
        progressDialog.dismiss();
        if (!aBoolean) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        // In debug mode onFinished waits until the user dismisses the log dialog with OK.
        if(Config.debugFlag){
            BaseDialog dialog = new BaseDialog(context);
            dialog.updateTitleRes(R.string.info, log.toString());
            dialog.setCloseButton(R.string.action_ok, new BaseDialog.DialogActionButton() {
                @Override
                public void onActionClicked() {
                    if(callback != null){
                        callback.onFinished();
                    }
                }
            });
            dialog.showNonCancelable();
        } else {
            if(callback != null){
                callback.onFinished();
            }
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        int progress = values[0];
        Logger.debug("DownloadCommandTask", "onProgressUpdate: index=" + progress);
        // Published values are loop indices starting at 0, so this check always passes and each
        // chunk adds exactly one step.
        if(progress >= 0){
            progressDialog.incrementProgress(1);
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs before doInBackground, so the maximum equals the chunk count including empty ones,
        // matching one increment per index.
        progressDialog.setMaxProgress(encodedChunks.size());
        progressDialog.showNonCancelable();
    }

    public void setCallback(DownloadCommandTask.DownloadCallback callback) {
        this.callback = callback;
    }
}
