package com.weltatia.ks.custom;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Chrome client that lets a page's HTML5 video go full screen: the view the WebView hands over is
 * laid over the whole window, and taken away again when the page leaves full screen.
 */
public class FullscreenableChromeClient extends WebChromeClient {
    private final Activity activity;
    private View customView;
    private FrameLayout fullscreenContainer;
    private CustomViewCallback customViewCallback;

    public FullscreenableChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (customView != null) {
            // Already full screen: the new view is refused.
            callback.onCustomViewHidden();
            return;
        }
        fullscreenContainer = new FrameLayout(activity);
        fullscreenContainer.setBackgroundColor(Color.BLACK);
        // The page's video view fills the container, and the black background shows around it.
        fullscreenContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(fullscreenContainer,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        customView = view;
        customViewCallback = callback;
    }

    @Override
    public void onHideCustomView() {
        // Without a shown view there is nothing to remove, and customViewCallback would be null.
        if (customView == null) {
            return;
        }
        // Undone in reverse order of onShowCustomView.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        // Called after the view is removed so the WebView can take the video back into the page.
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }
}
