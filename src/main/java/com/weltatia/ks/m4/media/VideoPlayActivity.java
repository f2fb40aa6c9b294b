/*
 * Plays one video file full screen with the screen kept on, looping it when asked. Playback
 * follows the activity: onResume starts or resumes it, onPause pauses it and onDestroy stops it.
 * Without looping, reaching the end sets RESULT_OK and finishes.
 */
package com.weltatia.ks.m4.media;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

/**
 * Plays <home>/<fileName>.mp4 full screen, once (then closes with RESULT_OK) or over and over
 * ("isRepeat") until the program closes it.
 */
public class VideoPlayActivity extends Activity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle extras = getIntent().getExtras();
        String fileName = extras.getString("fileName", "video");
        final boolean repeat = extras.getBoolean("isRepeat", false);

        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is applied once the player is prepared; a looping player does not report
                // completion, so the activity then stays open.
                mp.setLooping(repeat);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setResult(RESULT_OK);
                finish();
            }
        });
        videoView.setVideoPath(MediaService.homePath(fileName, MediaService.VIDEO_EXTENSION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also starts the first playback after onCreate; the view begins as soon as the file is
        // prepared.
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity goes away.
        videoView.stopPlayback();
    }
}
