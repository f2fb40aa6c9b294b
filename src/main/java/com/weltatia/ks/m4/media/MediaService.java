/*
 * Owns the media objects a running program uses and routes each command to one of them: a torch, a
 * MediaPlayer for sound files, a MediaRecorder or an AudioRecord for recording and the sound
 * level, a TextToSpeech engine and a VideoView. Starting a sound, a file recording or a video
 * first stops the one already running, so at most one of each is held in the fields, and
 * releaseResources stops them all. Speech is queued until the engine reports its status, and each
 * utterance's listener is posted to the main thread when the utterance ends, fails or cannot
 * start. getNoiseLevel and the two recording release methods share the object lock.
 */
package com.weltatia.ks.m4.media;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.utils.FileUtils;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The phone's media for a running program: camera flash, audio playback and recording, the sound
 * level (P_Sound), text to speech and video playback in the LCD area (R.id.layoutVideoViewLCD).
 * Files are read from and written to the home folder; a name without its extension gets it.
 */
public class MediaService {
    public static final String PHOTO_EXTENSION = ".jpg";
    public static final String AUDIO_EXTENSION = ".mp3";
    public static final String VIDEO_EXTENSION = ".mp4";
    /** Camera facing that "Front" asks for (extra "camera" of the photo and video activities). */
    public static int cameraFront = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /** Camera facing that "Back" asks for. */
    public static int cameraBack = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * The meter reads 16-bit mono at 8000 Hz, taking 512 samples (1024 bytes, about 64 ms) per
     * getNoiseLevel call.
     */
    private static final int METER_SAMPLE_RATE = 8000;
    private static final int METER_SAMPLES = 512;

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Camera torchCamera;
    private MediaPlayer audioPlayer;
    private MediaRecorder audioRecorder;
    private AudioRecord meter;
    private boolean metering;

    private TextToSpeech tts;
    /**
     * 1 is neither TextToSpeech.SUCCESS (0) nor ERROR (-1), so it marks an engine that has not yet
     * reported its status; speak queues text while it holds.
     */
    private int ttsStatus = 1;
    private int utteranceCount = 0;
    private final Map<String, TextToSpeech.OnUtteranceCompletedListener> utteranceListeners = new HashMap<>();
    /**
     * Each entry is {text, listener}, kept until onInit replays it.
     */
    private final List<Object[]> pendingSpeech = new ArrayList<>();

    private VideoView videoView;
    /**
     * True only after pausePlayingVideo, so resumePlayingVideo restarts a paused video but not one
     * that was stopped or never played.
     */
    private boolean videoPaused;

    public MediaService(Activity activity) {
        this.activity = activity;
    }

    /** The home-folder path of a file name, with the extension added when it is missing. */
    static String homePath(String name, String extension) {
        // Example: ("song", ".mp3") gives <home>/song.mp3, while "Song.MP3" is kept as given
        // because only a lowercased copy is tested.
        String fileName = name.toLowerCase(Locale.US).endsWith(extension) ? name : name + extension;
        return new File(FileUtils.getHomeDir(), fileName).getPath();
    }

    // ---- Flash ---------------------------------------------------------------------------------

    public void turnOnFlash() {
        setTorch(true);
    }

    public void turnOffFlash() {
        setTorch(false);
    }

    private void setTorch(boolean on) {
        try {
            // From API 23 the torch is switched through CameraManager without holding a camera.
            // Older versions keep a camera open in torchCamera, with its preview running in torch
            // flash mode, until it is turned off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
                // Only the first camera that reports a flash is switched. If none does, a warning
                // is logged and nothing changes.
                for (String id : manager.getCameraIdList()) {
                    Boolean hasFlash = manager.getCameraCharacteristics(id)
                            .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    if (Boolean.TRUE.equals(hasFlash)) {
                        manager.setTorchMode(id, on);
                        return;
                    }
                }
                Logger.warn("MediaService", "No camera with a flash");
            } else if (on && torchCamera == null) {
                torchCamera = Camera.open();
                Camera.Parameters params = torchCamera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                torchCamera.setParameters(params);
                torchCamera.startPreview();
            } else if (!on && torchCamera != null) {
                torchCamera.stopPreview();
                torchCamera.release();
                torchCamera = null;
            }
        } catch (Exception e) {
            Logger.error("MediaService", Utils.getStackTraceString(e));
        }
    }

    // ---- Audio ---------------------------------------------------------------------------------

    /** Plays <home>/<name>.mp3 once or over and over. */
    public void playAudio(String name, boolean repeat) {
        stopAudioPlayback();
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(homePath(name, AUDIO_EXTENSION));
            player.setLooping(repeat);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The field is cleared only if it still holds this player, so a newer sound
                    // started since is not forgotten.
                    if (audioPlayer == mp) {
                        audioPlayer = null;
                    }
                    mp.release();
                }
            });
            player.prepare();
            player.start();
            // The field is stored only after a successful start. On failure it stays null and the
            // half-built player is released below.
            audioPlayer = player;
        } catch (Exception e) {
            Logger.error("MediaService", Utils.getStackTraceString(e));
            player.release();
        }
    }

    public void stopAudioPlayback() {
        if (audioPlayer != null) {
            try {
                audioPlayer.stop();
            } catch (IllegalStateException e) {
                Logger.error("MediaService", Utils.getStackTraceString(e));
            }
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * With a name, records the microphone into <home>/<name>.mp3 (AAC). With null, only starts
     * measuring the sound level for getNoiseLevel; the matching stopAudioRecording ends that
     * measurement and leaves a file recording going.
     */
    public void startAudioRecording(String name) {
        if (name == null) {
            metering = true;
            // A running file recording already gives a level through getMaxAmplitude, so no meter
            // is opened beside it, and an existing meter is reused.
            if (audioRecorder == null && meter == null) {
                try {
                    int minBuffer = AudioRecord.getMinBufferSize(METER_SAMPLE_RATE,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    meter = new AudioRecord(MediaRecorder.AudioSource.MIC, METER_SAMPLE_RATE,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                            Math.max(minBuffer, METER_SAMPLES * 2) * 2);
                    meter.startRecording();
                } catch (Exception e) {
                    Logger.error("MediaService", Utils.getStackTraceString(e));
                    releaseMeter();
                }
            }
            return;
        }
        stopFileRecording();
        // The meter is released so that the recorder alone uses the microphone.
        releaseMeter();
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(homePath(name, AUDIO_EXTENSION));
            recorder.prepare();
            recorder.start();
            audioRecorder = recorder;
        } catch (Exception e) {
            Logger.error("MediaService", Utils.getStackTraceString(e));
            recorder.release();
        }
    }

    public void stopAudioRecording() {
        // The metering flag decides what this stops, so after a null start it ends only the meter
        // and leaves a file recording running.
        if (metering) {
            metering = false;
            releaseMeter();
        } else {
            stopFileRecording();
        }
    }

    /**
     * Synchronized with getNoiseLevel, so a level read never uses a recorder while it is being
     * released.
     */
    private synchronized void stopFileRecording() {
        if (audioRecorder != null) {
            try {
                audioRecorder.stop();
            } catch (RuntimeException e) {
                Logger.error("MediaService", Utils.getStackTraceString(e));
            }
            audioRecorder.release();
            audioRecorder = null;
        }
    }

    private synchronized void releaseMeter() {
        if (meter != null) {
            try {
                meter.stop();
            } catch (IllegalStateException e) {
                Logger.error("MediaService", Utils.getStackTraceString(e));
            }
            meter.release();
            meter = null;
        }
    }

    /**
     * The current sound level in dB of full scale above the quietest sample (0 for silence,
     * about 90 for the loudest sound), or 0 while nothing measures. May be called off the main
     * thread.
     */
    public synchronized int getNoiseLevel() {
        double peak;
        // A file recording takes priority; getMaxAmplitude gives the largest amplitude sampled
        // since its previous call.
        if (audioRecorder != null) {
            peak = audioRecorder.getMaxAmplitude();
        } else if (meter != null) {
            short[] samples = new short[METER_SAMPLES];
            // read blocks until the samples arrive, about 64 ms at 8000 Hz, so the caller waits
            // that long.
            int read = meter.read(samples, 0, samples.length);
            if (read <= 0) {
                return 0;
            }
            double sum = 0;
            for (int k = 0; k < read; k++) {
                sum += (double) samples[k] * samples[k];
            }
            // Root mean square of the samples; for example, samples that are all ±1000 give 1000.
            peak = Math.sqrt(sum / read);
        } else {
            return 0;
        }
        // 20·log10 turns the amplitude into decibels: 1000 gives 60 and the 16-bit maximum of
        // 32767 gives about 90. Below 1 the log would be negative, so 0 is returned.
        return peak < 1 ? 0 : (int) Math.round(20 * Math.log10(peak));
    }

    // ---- Speech --------------------------------------------------------------------------------

    /**
     * Speaks the text and then calls the listener on the main thread. Without a working speech
     * engine the listener is called at once, so a waiting program goes on.
     */
    public void speak(String text, TextToSpeech.OnUtteranceCompletedListener listener) {
        // The engine is built on the first request. Its onInit arrives later, so text asked for
        // before then waits in pendingSpeech.
        if (tts == null) {
            ttsStatus = 1;
            tts = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    ttsStatus = status;
                    if (status == TextToSpeech.SUCCESS) {
                        // The language is set only on success. After a failed start ttsStatus is
                        // not SUCCESS, so speakNow ends each queued item at once.
                        tts.setLanguage(Locale.US);
                    }
                    List<Object[]> queued = new ArrayList<>(pendingSpeech);
                    pendingSpeech.clear();
                    for (Object[] item : queued) {
                        speakNow((String) item[0], (TextToSpeech.OnUtteranceCompletedListener) item[1]);
                    }
                }
            });
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    // Done and error both end the utterance, so a waiting program continues either
                    // way.
                    utteranceFinished(utteranceId);
                }

                @Override
                public void onError(String utteranceId) {
                    utteranceFinished(utteranceId);
                }
            });
        }
        // Once the status is known, every request goes straight to speakNow, whatever that status
        // is.
        if (ttsStatus == 1) {
            pendingSpeech.add(new Object[]{text, listener});
        } else {
            speakNow(text, listener);
        }
    }

    private void speakNow(String text, final TextToSpeech.OnUtteranceCompletedListener listener) {
        // Ids run "utterance1", "utterance2" and so on. The listener is registered before speaking
        // so that an early onDone can find it.
        final String utteranceId = "utterance" + (++utteranceCount);
        // The map is locked because onDone and onError may arrive on a thread other than the one
        // that calls speak.
        synchronized (utteranceListeners) {
            utteranceListeners.put(utteranceId, listener);
        }
        int result = TextToSpeech.ERROR;
        if (ttsStatus == TextToSpeech.SUCCESS) {
            result = tts.speak(text, TextToSpeech.QUEUE_ADD, null, utteranceId);
        }
        // A failed or skipped speak ends the utterance here, which posts its listener right away.
        if (result != TextToSpeech.SUCCESS) {
            Logger.warn("MediaService", "Text to speech is not available");
            utteranceFinished(utteranceId);
        }
    }

    private void utteranceFinished(final String utteranceId) {
        final TextToSpeech.OnUtteranceCompletedListener listener;
        synchronized (utteranceListeners) {
            // Removing the listener makes it run at most once, even if both done and error arrive.
            listener = utteranceListeners.remove(utteranceId);
        }
        if (listener != null) {
            // Posting to the main looper makes the listener run on the main thread, whichever
            // thread reported the end.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUtteranceCompleted(utteranceId);
                }
            });
        }
    }

    // ---- Video ---------------------------------------------------------------------------------

    /** Plays <home>/<name>.mp4 in the LCD area; the listener hears the end of a single play. */
    public void playVideo(String name, final boolean repeat, final MediaPlayer.OnCompletionListener listener) {
        // Any earlier video view is stopped and removed first, so the LCD area holds one.
        stopVideoPlayback();
        ViewGroup area = activity.findViewById(R.id.layoutVideoViewLCD);
        videoView = new VideoView(activity);
        area.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set on the prepared player; a looping player does not complete, so
                // the listener hears only a single play.
                mp.setLooping(repeat);
            }
        });
        if (listener != null) {
            videoView.setOnCompletionListener(listener);
        }
        videoView.setVideoPath(homePath(name, VIDEO_EXTENSION));
        videoView.start();
        videoPaused = false;
    }

    public void stopVideoPlayback() {
        if (videoView != null) {
            videoView.stopPlayback();
            ((ViewGroup) videoView.getParent()).removeView(videoView);
            videoView = null;
        }
    }

    public void pausePlayingVideo() {
        // Only a playing video is paused, so the flag records a pause this service made.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            videoPaused = true;
        }
    }

    public void resumePlayingVideo() {
        if (videoView != null && videoPaused) {
            videoView.start();
            videoPaused = false;
        }
    }

    /** Stops everything this service started. */
    public void releaseResources() {
        // setTorch(false) switches the torch off even when this service did not turn it on; the
        // other steps skip whatever is not running.
        setTorch(false);
        stopAudioPlayback();
        // Clearing metering makes a later stopAudioRecording stop a file recording rather than a
        // meter.
        metering = false;
        releaseMeter();
        stopFileRecording();
        stopVideoPlayback();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        // Queued text and registered listeners are dropped, so an utterance ending after release
        // finds no listener to call.
        pendingSpeech.clear();
        synchronized (utteranceListeners) {
            utteranceListeners.clear();
        }
    }
}
