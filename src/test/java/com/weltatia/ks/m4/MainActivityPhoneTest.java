/*
 * Runs short programs through MainActivity against Robolectric's simulated phone hardware and
 * checks what each program shows on the LCD text. Each test does three things in order: it sets up
 * a fake device (sensors, battery broadcast, location, camera frames, speech, SMS), starts a
 * program with RunScreen.run, and then drives time with RunScreen.idle or idleUntil. Tests that
 * open another screen pick up the started activity with startedForResult, feed it input, and send
 * its result back with deliverResult so the program can go on. Colour-file tests and media tests
 * share the home folder from FileUtils.getHomeDir.
 */
package com.weltatia.ks.m4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.m4.media.CameraColorPickerPreview;
import com.weltatia.ks.m4.media.ColorPickerActivity;
import com.weltatia.ks.m4.media.TakePictureActivity;
import com.weltatia.ks.m4.scanner.ZBarScannerActivity;
import com.weltatia.ks.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The program's phone I/O lines, run through MainActivity with Robolectric's devices. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPhoneTest {
    /**
     * The preview frame size. solidFrame, the QR drawing offsets, the camera parameters and the
     * colour file's ScreenWidth and ScreenHeight all depend on 320 by 240.
     */
    private static final int FRAME_W = 320;
    private static final int FRAME_H = 240;

    private Application app;

    @Before
    public void setUp() {
        // Registers a back-facing camera at index 0 so Camera.open has a device, and gives every
        // media source a duration of 10 ms unless a test replaces the provider.
        app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10, 0));
    }

    /** A camera as the platform hands it to a preview callback, with the frame size set. */
    private static Camera cameraWithFrameSize() {
        // Sets the preview size on a camera that the shadow opens, so a callback that reads the
        // frame width and height from the camera's parameters gets 320 by 240.
        Camera camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        params.setPreviewSize(FRAME_W, FRAME_H);
        camera.setParameters(params);
        return camera;
    }

    /** A colour file of the given point count whose only entry is a red point in the frame's middle. */
    private static void writeRedPointFile(String name, int pointNumber) throws Exception {
        // Writes name + ".dat" into the home folder. PointNumber can be larger than the single
        // RGB0 entry; "pair" uses this to get a count of 2 with one point stored.
        Files.write(new File(FileUtils.getHomeDir(), name + ".dat").toPath(),
                ("{\"PointNumber\":" + pointNumber + ",\"ScreenWidth\":320,\"ScreenHeight\":240,"
                        + "\"RGB0\":{\"x\":160,\"y\":120,\"color_r\":254,\"color_g\":0,\"color_b\":0}}")
                        .getBytes(StandardCharsets.UTF_8));
    }

    /** An NV21 frame of one colour. */
    private static byte[] solidFrame(int luma, int u, int v) {
        // NV21 layout: a full-size luma plane followed by interleaved V,U bytes at quarter
        // resolution, so 320*240*3/2 = 115200 bytes in total.
        byte[] frame = new byte[FRAME_W * FRAME_H * 3 / 2];
        Arrays.fill(frame, 0, FRAME_W * FRAME_H, (byte) luma);
        // Each chroma pair is written V first and then U, which is the byte order NV21 uses.
        for (int k = FRAME_W * FRAME_H; k < frame.length; k += 2) {
            frame[k] = (byte) v;
            frame[k + 1] = (byte) u;
        }
        return frame;
    }

    /**
     * Creates a shadow sensor of the given type and registers it, so that the app's listener for
     * that type receives the events the test sends.
     */
    private static Sensor addSensor(SensorManager manager, int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(manager).addSensor(sensor);
        return sensor;
    }

    @Test
    public void tiltingThePhoneChangesPxInIfLines() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = addSensor(sensors, Sensor.TYPE_ACCELEROMETER);
        // Goto = 1 keeps the program looping. No reading has arrived yet, so P_X is not above 10
        // and the LCD stays empty.
        RunScreen screen = RunScreen.run("If P_X > 10", "LCD_Show_Var = P_X", "LCD_Update", "End If", "Goto = 1");
        assertEquals("", screen.lcd());

        // A y-axis acceleration of 9.7 is expected to make P_X read 18, which passes the If test
        // and shows 18 after 200 ms.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 9.7f, 0f}).build());
        RunScreen.idle(200);
        assertEquals("18", screen.lcd());
    }

    @Test
    public void compassProximityBatteryChargeAndSoundReadTheirDevices() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor compass = addSensor(sensors, Sensor.TYPE_ORIENTATION);
        Sensor proximity = addSensor(sensors, Sensor.TYPE_PROXIMITY);
        // A sticky broadcast, so the battery level 45 of 100 and the USB plug are available to a
        // receiver registered later by the program. P_Battery = 45 and P_Charge = 1 are expected
        // from this.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        // Every audio buffer is filled with the same sample value, so P_Sound gives a steady
        // reading. The program expects that reading to be 60.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                Arrays.fill(buffer, offset, offset + size, (short) 1000);
                return size;
            }
        });
        // Each If that holds adds one letter, so "abcde" shows that all five readings matched. The
        // Timer line gives the sensor events below time to arrive before the checks run.
        RunScreen screen = RunScreen.run("Timer = 300 msec", "Value1 = P_Sound",
                "If P_Compass = 90", "LCD_Add_Text = a", "End If",
                "If P_Proximity = 1", "LCD_Add_Text = b", "End If",
                "If P_Battery = 45", "LCD_Add_Text = c", "End If",
                "If P_Charge = 1", "LCD_Add_Text = d", "End If",
                "If Value1 = 60", "LCD_Add_Text = e", "End If", "LCD_Update");
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[]{90f, 0f, 0f}).build());
        // A proximity value of 0 is expected to give P_Proximity = 1.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        RunScreen.idle(1000);
        assertEquals("abcde", screen.lcd());
    }

    @Test
    public void gpsValuesAreZeroBeforeAFixAndFollowTheLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Before any fix, P_Speed shows 0. Goto = 3 then loops over the latitude If, so the
        // longitude appears as soon as a fix arrives.
        RunScreen screen = RunScreen.run("LCD_Show_Var = P_Speed", "LCD_Update",
                "If P_Latitude > 22", "LCD_Show_Var = P_Longitude", "LCD_Update", "End If", "Goto = 3");
        assertEquals("0", screen.lcd());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.3);
        fix.setLongitude(114.2);
        fix.setTime(System.currentTimeMillis());
        // Latitude 22.3 is above 22, so the loop shows the longitude, 114.2.
        shadowOf(locations).simulateLocation(fix);
        RunScreen.idle(200);
        assertEquals("114.2", screen.lcd());
    }

    @Test
    public void gpsOffAsksForTheSettingsAndRunsOnReturn() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        RunScreen screen = RunScreen.run("LCD_Show_Var = P_Latitude", "LCD_Update");
        // With the GPS provider off, the program shows a dialog. Its positive button opens the
        // location settings for a result.
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // The for-result start is also recorded as a plain start. The next call returns null,
        // which proves only one activity was started. While it waits, the program shows nothing.
        assertEquals(settings, shadowOf(screen.activity).getNextStartedActivity());
        assertEquals(null, shadowOf(screen.activity).getNextStartedActivity());
        assertEquals("", screen.lcd());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The provider is enabled before the settings result comes back. A cancelled result still
        // resumes the program, and it shows latitude 0 because there is no fix.
        shadowOf(screen.activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        RunScreen.idle(100);
        assertEquals("0", screen.lcd());
    }

    @Test
    public void photoLandsInTheHomeFolderAudioAndVideoPlayAndDeleteFileRemovesThePhoto() {
        // Audio_Record = On while recording is not enabled goes on to the next line.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Every MediaPlayer shadow created is collected. The last one is taken to be the player
        // for Audio_File = song.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        RunScreen screen = RunScreen.run("Audio_Record = On", "Photo_Enable = On", "Photo_File = snap",
                "Photo_Capture = Back",
                "Audio_Play_Enable = On", "Audio_File = song", "Audio_Play = On",
                "Video_Play_Enable = On", "Video_File = clip", "Video_Play = On",
                "LCD_Show_Text = shot", "LCD_Update", "Timer = 1 sec", "Delete_File = snap.jpg");
        // Request code 30 picks the picture screen. After 600 ms it has finished on its own and
        // has written snap.jpg into the home folder.
        ActivityController<TakePictureActivity> camera = screen.startedForResult(TakePictureActivity.class, 30);
        RunScreen.idle(600);
        assertTrue(camera.get().isFinishing());
        File photo = new File(FileUtils.getHomeDir(), "snap.jpg");
        assertTrue(photo.exists());

        // Only after the picture result is delivered does the program go on to audio, video and
        // the LCD line.
        screen.deliverResult(camera.get());
        RunScreen.idle(1100);
        assertEquals("shot", screen.lcd());
        // The 60000 ms duration set above keeps the song playing when this check runs.
        ShadowMediaPlayer song = players.get(players.size() - 1);
        assertTrue(song.isReallyPlaying());
        assertEquals(DataSource.toDataSource(new File(FileUtils.getHomeDir(), "song.mp3").getPath()),
                song.getDataSource());
        ViewGroup videoArea = screen.activity.findViewById(R.id.layoutVideoViewLCD);
        VideoView video = (VideoView) videoArea.getChildAt(0);
        assertTrue(shadowOf(video).getVideoPath().endsWith("clip.mp4"));

        // The Timer = 1 sec line runs out during this second, and then Delete_File removes
        // snap.jpg.
        RunScreen.idle(1000);
        assertFalse(photo.exists());
    }

    @Test
    public void programWaitsForSpeechAndGoesOnWithoutARecogniser() {
        // No speech recogniser is registered, so Speech_Text goes straight to the next line. The
        // LCD stays empty until text-to-speech initialises, because the program waits for it.
        RunScreen screen = RunScreen.run("Text_Speech_Enable = On", "Text_Speech_Text = hello",
                "LCD_Show_Text = said", "LCD_Update", "Speech_Text_Enable = On", "Speech_Text",
                "LCD_Add_Text = heard", "LCD_Update");
        RunScreen.idle(300);
        assertEquals("", screen.lcd());

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // A successful init speaks "hello". Both LCD texts then appear together, as "saidheard".
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        RunScreen.idle(300);
        assertEquals("hello", shadowOf(tts).getLastSpokenText());
        assertEquals("saidheard", screen.lcd());
    }

    @Test
    public void recognisedSpeechFillsPSpeechTextAndABrokenSpeechEngineDoesNotStall() {
        // Registers an activity that resolves ACTION_RECOGNIZE_SPEECH, so the program starts the
        // recogniser instead of skipping the line.
        ResolveInfo recogniser = new ResolveInfo();
        recogniser.activityInfo = new android.content.pm.ActivityInfo();
        recogniser.activityInfo.packageName = "speech.engine";
        recogniser.activityInfo.name = "Recogniser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
        RunScreen screen = RunScreen.run("Speech_Text_Enable = On", "Speech_Text",
                "If P_Speech_Text = open door", "Text_Speech_Enable = On", "Text_Speech_Var = Value1",
                "LCD_Show_Text = opened", "LCD_Update", "End If");
        Intent listen = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        // The first result, "open door", is the one the If line matches.
        shadowOf(screen.activity).receiveResult(listen, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                        new ArrayList<>(Arrays.asList("open door", "open the door"))));
        RunScreen.idle(200);
        // A text-to-speech engine that fails to initialise still lets the program reach "opened".
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        RunScreen.idle(200);
        assertEquals("opened", screen.lcd());
    }

    @Test
    public void scannedQrCodeFillsPQr() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        RunScreen screen = RunScreen.run("QR_Enable = On", "QR_Scan = On",
                "If P_QR = hello board", "LCD_Show_Text = found", "LCD_Update", "End If", "Goto = 3");
        ActivityController<ZBarScannerActivity> scanner = screen.startedForResult(ZBarScannerActivity.class, 31);

        // Draws the 200 by 200 code into the luma plane only, with dark modules set to 0 on a
        // bright frame. The offset (60, 20) keeps it inside 320 by 240, since 60+200 = 260 and
        // 20+200 = 220.
        BitMatrix code = new QRCodeWriter().encode("hello board", BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = solidFrame(255, 128, 128);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (code.get(x, y)) {
                    frame[(y + 20) * FRAME_W + x + 60] = 0;
                }
            }
        }
        // Passes the frame straight to the scanner's preview callback. The scanner then finishes
        // with SCAN_RESULT.
        scanner.get().onPreviewFrame(frame, cameraWithFrameSize());
        RunScreen.idleUntil(() -> scanner.get().isFinishing());
        assertEquals("hello board", shadowOf(scanner.get()).getResultIntent().getStringExtra("SCAN_RESULT"));

        screen.deliverResult(scanner.get());
        RunScreen.idle(100);
        assertEquals("found", screen.lcd());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowBusyCamera.class)
    public void cameraBusyInAnotherAppEndsTheScannerAsUnavailable() {
        // The camera feature is on, but ShadowBusyCamera makes Camera.open throw. The scanner
        // therefore finishes at once with the "Camera unavailable" error.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        RunScreen screen = RunScreen.run("QR_Enable = On", "QR_Scan = On", "LCD_Show_Text = busy", "LCD_Update");
        ActivityController<ZBarScannerActivity> scanner = screen.startedForResult(ZBarScannerActivity.class, 31);
        assertTrue(scanner.get().isFinishing());
        assertEquals("Camera unavailable", shadowOf(scanner.get()).getResultIntent().getStringExtra("ERROR_INFO"));

        // After the error result, the program goes on to the next line and shows "busy".
        screen.deliverResult(scanner.get());
        RunScreen.idle(100);
        assertEquals("busy", screen.lcd());
    }

    /** A camera that another app holds: the platform's open throws. */
    @org.robolectric.annotation.Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        /**
         * Replaces the static Camera.open for this test's class configuration only.
         */
        @org.robolectric.annotation.Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    public void learnedColourPointsMatchTheSameColourLater() {
        RunScreen screen = RunScreen.run("RGB_Enable = On", "RGB_File = spots", "RGB_Point = 1",
                "RGB_Preview = On", "RGB_Pick", "RGB_Compare",
                "If RGB_P1 = Matched", "LCD_Show_Text = match", "LCD_Update", "End If");
        // One solid frame is used both to learn and to compare, so the compared colour equals the
        // learned one.
        byte[] red = solidFrame(76, 85, 255);

        // Request code 32 is the learning (RGB_Pick) screen. Saving writes spots.dat and finishes
        // the screen.
        ActivityController<ColorPickerActivity> learn = screen.startedForResult(ColorPickerActivity.class, 32);
        ((CameraColorPickerPreview) learn.get().findViewById(R.id.color_picker_preview))
                .onPreviewFrame(red, cameraWithFrameSize());
        learn.get().findViewById(R.id.color_picker_save).performClick();
        assertTrue(learn.get().isFinishing());
        assertTrue(new File(FileUtils.getHomeDir(), "spots.dat").exists());
        screen.deliverResult(learn.get());
        RunScreen.idle(1100);

        // Request code 33 is the comparing (RGB_Compare) screen. It receives the same frame and is
        // expected to report RGB_P1 as Matched.
        ActivityController<ColorPickerActivity> compare = screen.startedForResult(ColorPickerActivity.class, 33);
        ((CameraColorPickerPreview) compare.get().findViewById(R.id.color_picker_preview))
                .onPreviewFrame(red, cameraWithFrameSize());
        RunScreen.idle(1700);
        assertEquals("match", screen.lcd());
        RunScreen.idle(1000);
    }

    @Test
    public void touchingAndSavingTheOverlayOfAColourFileWithFewerPointsThanItsCount() throws Exception {
        // The file declares 2 points but stores only RGB0.
        writeRedPointFile("pair", 2);
        RunScreen screen = RunScreen.run("RGB_Enable = On", "RGB_File = pair", "RGB_Point = 2", "RGB_Pick",
                "LCD_Show_Text = back", "LCD_Update");
        ActivityController<ColorPickerActivity> learn = screen.startedForResult(ColorPickerActivity.class, 32);
        ViewGroup root = (ViewGroup) learn.get().findViewById(R.id.color_picker_preview).getParent();
        // Child 1 of the preview's parent is the point overlay. A touch at (5, 5) must be
        // consumed, and after saving, pointsLocation includes RGB1.
        assertTrue(root.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));

        learn.get().findViewById(R.id.color_picker_save).performClick();
        assertTrue(learn.get().isFinishing());
        assertTrue(shadowOf(learn.get()).getResultIntent().getStringExtra("pointsLocation").contains("RGB1"));
        screen.deliverResult(learn.get());
        RunScreen.idle(1100);
        assertEquals("back", screen.lcd());
    }

    @Test
    public void colourRulesAnotherColourIsUnmatchedAndDisabledPickGoesOn() throws Exception {
        writeRedPointFile("card", 1);
        // RGB_Pick runs while RGB_Enable is Off, so no picker opens and the program goes on. The
        // only screen started is the compare screen, request code 33.
        RunScreen screen = RunScreen.run("RGB_Enable = Off", "RGB_Pick", "RGB_Enable = On", "RGB_File = card",
                "RGB_Preview = On", "RGB_Tolerance_R1 = 60", "RGB_Tolerance_G1 = 60", "RGB_Tolerance_B1 = 60",
                "RGB_Compare", "If RGB_P1 = Unmatched", "LCD_Show_Text = other", "LCD_Update", "End If");
        ActivityController<ColorPickerActivity> compare = screen.startedForResult(ColorPickerActivity.class, 33);
        ((CameraColorPickerPreview) compare.get().findViewById(R.id.color_picker_preview))
                .onPreviewFrame(solidFrame(29, 255, 107), cameraWithFrameSize());
        RunScreen.idle(1700);
        assertEquals("other", screen.lcd());
        RunScreen.idle(1000);
    }

    /**
     * The SMS service of a phone. Robolectric's SmsManager records what is sent, but there is no
     * service behind it to ask for the subscription and the format: this one answers for one GSM
     * subscription.
     */
    @org.robolectric.annotation.Implements(SmsManager.class)
    public static class ShadowSmsService extends org.robolectric.shadows.ShadowSmsManager {
        /**
         * Returns a dynamic proxy for ISms. getPreferredSmsSubscription answers 1, and every other
         * method returns false, 0, 0L or null according to its return type.
         */
        @org.robolectric.annotation.Implementation
        protected static com.android.internal.telephony.ISms getISmsServiceOrThrow() {
            return (com.android.internal.telephony.ISms) java.lang.reflect.Proxy.newProxyInstance(
                    com.android.internal.telephony.ISms.class.getClassLoader(),
                    new Class<?>[]{com.android.internal.telephony.ISms.class}, (proxy, method, args) -> {
                        Class<?> type = method.getReturnType();
                        if (method.getName().equals("getPreferredSmsSubscription")) {
                            return 1;
                        }
                        if (type == boolean.class) {
                            return false;
                        }
                        if (type == int.class) {
                            return 0;
                        }
                        if (type == long.class) {
                            return 0L;
                        }
                        return null;
                    });
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowSmsService.class)
    public void incomingSmsFillsPSmsInAndSmsSendGoesThroughThePlatform() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With the SIM ready, SMS_Send shows a confirmation dialog. The positive click below lets
        // it send.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        RunScreen screen = RunScreen.run("SMS_Enable = On", "SMS_To = 5550100", "SMS_Out_Text = hi",
                "SMS_Add_Var = Value1", "SMS_Send",
                "If P_SMS_In = lights on", "If P_SMS_Sender = 5550123", "LCD_Show_Text = got", "LCD_Update",
                "End If", "Goto = 6");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        RunScreen.idle(100);
        SmsManager sms = SmsManager.getDefault();
        assertEquals("5550100", shadowOf(sms).getLastSentMultipartTextMessageParams().getDestinationAddress());
        // SMS_Add_Var appends Value1, which was never set, so the single part is "hi" + "0".
        assertEquals(Arrays.asList("hi0"), shadowOf(sms).getLastSentMultipartTextMessageParams().getParts());

        Intent incoming = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The If compares against "lights on", and the capitalised "Lights on" still matches. Goto
        // = 6 loops on the sender check until the broadcast's values arrive.
        incoming.putExtra("pdus", new Object[]{deliverPdu("5550123", "Lights on")});
        incoming.putExtra("format", "3gpp");
        app.sendBroadcast(incoming);
        RunScreen.idle(4500);
        assertEquals("got", screen.lcd());
    }

    /** A GSM SMS-DELIVER PDU (no service centre, 7-bit text). */
    private static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Service-centre length 0, then a first octet of 0x04 for an SMS-DELIVER message.
        pdu.write(0x00);
        pdu.write(0x04);
        // The sender address length is counted in digits, and 0x81 is the type-of-address byte.
        pdu.write(sender.length());
        pdu.write(0x81);
        // Digits are packed in swapped pairs, with an odd count padded by F. For example,
        // "5550123" becomes 55 50 12 3F and is written as 0x55 0x05 0x21 0xF3.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int k = 0; k < digits.length(); k += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(k + 1) + digits.charAt(k), 16));
        }
        // Protocol identifier 0 and data coding 0 (the 7-bit default alphabet), followed by a
        // seven-byte timestamp filled with the same byte.
        pdu.write(0x00);
        pdu.write(0x00);
        for (int k = 0; k < 7; k++) {
            pdu.write(0x11);
        }
        // For 7-bit text the user data length is the character count, not the byte count.
        pdu.write(text.length());
        int bits = 0;
        int buffer = 0;
        for (char c : text.toCharArray()) {
            // Packs each 7-bit character after the bits already buffered. For example, "Li" is
            // 0x4C, then 0x69<<7 = 0x3480, giving buffer 0x34CC with 14 bits; the code writes 0xCC
            // and keeps 0x34 with 6 bits.
            buffer |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(buffer & 0xff);
                buffer >>= 8;
                bits -= 8;
            }
        }
        // Writes out any leftover bits, so that 9 characters take 8 bytes (63 bits).
        if (bits > 0) {
            pdu.write(buffer & 0xff);
        }
        return pdu.toByteArray();
    }
}
