/*
 * Shows a run of intro-style slides built from AdsData items and tells the caller when the user
 * leaves them. Callers go through start, which parks the slides and a listener in static fields
 * and then launches the activity. initIntro later reads those fields and adds one slide per item,
 * and the done and skip buttons both fire the listener and close the screen.
 */
package com.weltatia.ks.m4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weltatia.ks.custom.OverlaySlides;
import com.weltatia.ks.data.AdsData;
import com.weltatia.ks.utils.Logger;

import io.github.meness.easyintro.EasyIntro;
import io.github.meness.easyintro.enums.ToggleIndicator;

public class AdsActivity extends EasyIntro {
    static AdsCallback callback;
    static AdsData[] ads;

    /**
     * Stores the slides and the callback, then opens the ads activity.
     * @param activity context used to start the activity
     * @param anData slides to show
     * @param listener called when the user is done or skips
     */
    static void start(Context activity, AdsData[] anData, AdsCallback listener) {
        // Both statics must be set before the intent fires, since initIntro loops over ads with no
        // null check.
        callback = listener;
        ads = anData;
        Intent intent = new Intent(activity, AdsActivity.class);
        // If an instance is already in the task, it is brought forward instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    interface AdsCallback {
        void onFinished();
    }

    @Override
    protected void onSaveInstanceState(Bundle output) {
        super.onSaveInstanceState(output);
        // Clearing after super drops whatever the base class saved, so a re-created screen
        // rebuilds its slides from the static ads array.
        output.clear();
    }

    @Override
    protected void initIntro() {
        // Slides are added in array order, so element 0 is the first page shown.
        for (AdsData slide : ads) {
            withSlide(OverlaySlides.createSlide(slide));
        }
        withLeftIndicatorDisabled(false);
        withRightIndicatorDisabled(false);
        withToggleIndicator(ToggleIndicator.WITHOUT_SKIP);
    }

    @Override
    public void onDonePressed() {
        // The listener is optional; the screen still closes when none was given.
        if (callback != null) callback.onFinished();
        finish();
    }

    @Override
    public void onSkipPressed() {
        if (callback != null) callback.onFinished();
        finish();
    }

    @Override
    public void onNextSlide() {
        Logger.debug("NAMNK", "onNextSlide");
    }

    @Override
    public void onPreviousSlide() {
        Logger.debug("NAMNK", "onPreviousSlide");
    }

}
