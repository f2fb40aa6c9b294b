package com.weltatia.ks.m4;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weltatia.ks.command.BaseCommand;
import com.weltatia.ks.command.DatabaseCommands;
import com.weltatia.ks.custom.dialog.BaseDialog;
import com.weltatia.ks.custom.dialog.BluetoothConnectFailedDialog;
import com.weltatia.ks.custom.dialog.ControllerConnectedReminder;
import com.weltatia.ks.custom.dialog.ControllerReminder;
import com.weltatia.ks.custom.dialog.ControllerVerifyFailedReminder;
import com.weltatia.ks.custom.dialog.DownloadCompletedDialog;
import com.weltatia.ks.custom.dialog.DownloadFailedDialog;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.data.BluetoothBuffer;
import com.weltatia.ks.data.CloudBuffer;
import com.weltatia.ks.data.LogicData;
import com.weltatia.ks.entity.LogicObj;
import com.weltatia.ks.library.BluetoothSPP;
import com.weltatia.ks.library.BluetoothState;
import com.weltatia.ks.library.EmailSender;
import com.weltatia.ks.library.LocationProviderApi;
import com.weltatia.ks.library.SMSBroadcastReceiver;
import com.weltatia.ks.m4.media.ColorPicker;
import com.weltatia.ks.m4.media.ColorPickerActivity;
import com.weltatia.ks.m4.media.MediaService;
import com.weltatia.ks.m4.media.TakePictureActivity;
import com.weltatia.ks.m4.media.VideoPlayActivity;
import com.weltatia.ks.m4.media.VideoRecordActivity;
import com.weltatia.ks.m4.scanner.ZBarScannerActivity;
import com.weltatia.ks.service.DownloadCommandTask;
import com.weltatia.ks.service.RestAPI;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.Config;
import com.weltatia.ks.utils.Constants;
import com.weltatia.ks.utils.EvaluateLogic;
import com.weltatia.ks.utils.FileUtils;
import com.weltatia.ks.utils.JSONConstant;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.LogicUtils;
import com.weltatia.ks.utils.MathUtils;
import com.weltatia.ks.utils.MyID;
import com.weltatia.ks.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements SensorEventListener, BaseCommand.CommandCompileListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them to decide
     * whether the program resumes and after what delay, so each launched activity needs its own
     * distinct code.
     */
    private static final int REQUEST_CONNECT_DEVICE = 384;
	private static final int REQUEST_ENABLE_BT = 385;
	private static final int REQUEST_PHOTO_CAMERA = 30;
	private static final int REQUEST_VIDEO_CAMERA = 40;
	private static final int REQUEST_VIDEO_PLAYBACK = 50;
  	private static final int REQUEST_COLOR_PICKER = 32;
    private static final int REQUEST_COMPARE_COLOR = 33;

    /**
     * Set by a Read_Controller step outside simulator mode, which then schedules nothing itself.
     * The Bluetooth data listener in onActivityResult clears it when BluetoothBuffer.setFrame
     * accepts a frame and resumes at currentLogicIndex + 1, so the program waits for the
     * controller's reply.
     */
    protected static boolean awaitingControllerReply;

    /**
     * Index of the step executeCommand most recently started, -1 before the first one. Activity
     * results and stopRecording resume from it, or from it plus one, because the step that
     * launched them has already returned.
     */
    protected static int currentLogicIndex = -1;
	/**
	 * A scan result fills qrText, a speech result fills speechText and continues at
	 * currentLogicIndex + 1, and a location-settings result starts the program through
	 * executeLogic.
	 */
	private static final int REQUEST_SCAN = 31;
	private static final int REQUEST_SPEECH = 11;
	private static final int REQUEST_LOCATION_SETTINGS = 60;

	/**
	 * Broadcast actions attached to sendSms's PendingIntents as sent and delivered reports;
	 * runLogic registers the two logging receivers under the same strings, so both sides must use
	 * equal values.
	 */
	String sentAction = "SMS_SENT";
	String deliveredAction = "SMS_DELIVERED";

	/**
	 * Shared services created in onCreate before runLogic uses them; stopLogic, the sensor
	 * callback and the lifecycle methods reach them through these static fields.
	 */
	private static BluetoothSPP bluetoothSpp;
	/**
	 * Address reported when the controller connects; stopLogic unpairs the bonded device whose
	 * address equals it.
	 */
	private static String controllerAddress;
	private static MediaService mediaService;
	private static LocationProviderApi locationProvider;
	private static SensorManager sensorManager;
	/**
	 * Created and registered by runLogic in the official build when the program has an SMS-in
	 * step; stopLogic unregisters the three receivers only when smsReceiver is non-null.
	 */
	private static SMSBroadcastReceiver smsReceiver;
	private static IntentFilter smsFilter;

	/**
	 * Logs the result code of each sent SMS part; like smsDeliveredReceiver it is registered for
	 * its action string and has no effect on program flow.
	 */
	private static BroadcastReceiver smsSentReceiver = new SmsSentReceiver()
	;

	private static BroadcastReceiver smsDeliveredReceiver = new SmsDeliveredReceiver()
	;

	/**
	 * Stay null unless runLogic finds a step that reads the sensor; registerSensors registers only
	 * the non-null ones, so an unused sensor produces no events.
	 */
	private static Sensor accelerometerSensor = null;
	private static Sensor proximitySensor = null;
	private static Sensor magnetometerSensor = null;
	/**
	 * True while a color picker is open, as an activity or an in-place preview; rgb_learn and
	 * rgb_compare won't open a second one. It clears on the learn picker's result, or one second
	 * after a compare ends.
	 */
	private static boolean colorPickerOpen = false;
	/**
	 * Torch state as the program set it. Camera and scanner activities get the torch turned off
	 * before they start while this flag stays true, so the steps or results that close them can
	 * turn it back on.
	 */
	private static boolean flashOn = false;

	/**
	 * Set when the repeating vibration starts, so a second Vibrate On doesn't restart the pattern;
	 * Off cancels only when it is set.
	 */
	private static boolean vibrating = false;
	/**
	 * Video recording, audio recording and QR scanning exclude one another: a start request while
	 * another is active calls stopRecording, which ends the active one and re-runs the requesting
	 * step.
	 */
	private static boolean videoRecording = false;
	private static boolean audioRecording = false;
	private static boolean qrScanning = false;
	/**
	 * True after switchLcdMode("LCD"). When inline video ends or stops, and when text is written
	 * to the LCD, the display returns to the text layer if it is set.
	 */
	private static boolean lcdTextMode = false;

    /**
     * Singleton holding the values parsed from the latest controller frame; getValueByName reads
     * the C_Ain and C_Din names from it.
     */
    protected static BluetoothBuffer bluetoothBuffer = BluetoothBuffer.getInstance();
    protected static CloudBuffer cloudBuffer  = CloudBuffer.getInstance();

	/**
	 * Last QR scan and speech result; the if_qr and if_speech checks compare against them, P_QR
	 * and P_Speech_Text return them, and qr_clear and speech_text_clear empty them.
	 */
	private static String qrText = "";
	private static String speechText = "";
	private static String lcdText = "";
	/**
	 * Text buffers for the nine buttons and the LCD. Graphic text and var steps only change these
	 * strings; a graphic update or clear step copies a buffer onto its view.
	 */
	private static String buttonA1Text = "A1";
	private static String buttonA2Text = "A2";
	private static String buttonA3Text = "A3";
	private static String buttonB1Text = "B1";
	private static String buttonB2Text = "B2";
	private static String buttonB3Text = "B3";
	private static String buttonC1Text = "C1";
	private static String buttonC2Text = "C2";
	private static String buttonC3Text = "C3";
	/**
	 * File names set by photo_file, audio_file and video_file steps; capturePhoto appends
	 * MediaService.PHOTO_EXTENSION to the photo name.
	 */
	private static String photoFileName = "";
	private static String audioFileName = "";
	private static String videoFileName = "";
	/**
	 * Number of points the capture picker in rgb_learn and the in-place compare picker work with,
	 * set by rgb_point.
	 */
	private static int rgbPointNumber = 1;
	/**
	 * Per-point R, G and B tolerances for six points, indexed by point number minus one, so RGB_P1
	 * reads row 0; rgb_tolerance steps write them and checkRgbMatched reads them.
	 */
	private static int[][] rgbTolerances = { { 0, 0, 0 }, { 0, 0, 0 },
			{ 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } };
	private static String rgbFileName = "";
	/**
	 * Learned and compared colors as JSON objects keyed "RGB0", "RGB1" and so on. checkRgbMatched
	 * reloads learnedRgb from rgbFileName on each check, and rgb_compare sets comparedRgb to null
	 * before a new capture.
	 */
	public static JSONObject learnedRgb = new JSONObject();
	public static JSONObject comparedRgb = new JSONObject();

    /**
     * Gates set by the *_enable steps, where a step text containing "On" enables; while a gate is
     * false, its start action moves on without acting.
     */
    private static boolean photoEnabled = false;
	private static boolean audioPlayEnabled = false;
	private static boolean audioRecordEnabled = false;
	private static boolean videoPlayEnabled = false;
	private static boolean videoPlayFullScreen = false;
	private static boolean videoRecordEnabled = false;
	private static boolean speechEnabled = false;
	private static boolean speechToTextEnabled = false;
	private static boolean qrEnabled = false;
	private static boolean randomEnabled = false;
	private static boolean gmailEnabled = false;
	private static boolean smsEnabled = false;
	private static boolean rgbEnabled = false;
	/**
	 * With preview on, rgb_compare opens ColorPickerActivity; with it off, the compare runs
	 * through an in-place ColorPicker instead.
	 */
	private static boolean rgbPreviewEnabled = true;

	/**
	 * Set by a button click and cleared by the if_button_pressed check that sees it, so one click
	 * satisfies one such test.
	 */
	private static boolean buttonA1Pressed = false;
	private static boolean buttonA2Pressed = false;
	private static boolean buttonA3Pressed = false;
	private static boolean buttonB1Pressed = false;
	private static boolean buttonB2Pressed = false;
	private static boolean buttonB3Pressed = false;
	private static boolean buttonC1Pressed = false;
	private static boolean buttonC2Pressed = false;
	private static boolean buttonC3Pressed = false;

	/**
	 * Cycle length for each button's click count, set by graphic button_task steps. A task of 0
	 * makes the modulo in the click handler throw ArithmeticException.
	 */
	private static int buttonA1Task = 1;
	private static int buttonA2Task = 1;
	private static int buttonA3Task = 1;
	private static int buttonB1Task = 1;
	private static int buttonB2Task = 1;
	private static int buttonB3Task = 1;
	private static int buttonC1Task = 1;
	private static int buttonC2Task = 1;
	private static int buttonC3Task = 1;
	/**
	 * Click counts, 0 until the first click and then cycling through 1..task: with task 3, clicks
	 * give 1, 2, 3, 1 because the count becomes count % 3 + 1.
	 */
	private static int buttonA1Count = 0;
	private static int buttonA2Count = 0;
	private static int buttonA3Count = 0;
	private static int buttonB1Count = 0;
	private static int buttonB2Count = 0;
	private static int buttonB3Count = 0;
	private static int buttonC1Count = 0;
	private static int buttonC2Count = 0;
	private static int buttonC3Count = 0;

	/**
	 * Lets setViewBackground recognise the nine buttons, whose background drawable gets a level
	 * from colorIndex instead of a plain color.
	 */
	private static int[] buttonIds = { R.id.btnA1, R.id.btnA2, R.id.btnA3,
			R.id.btnB1, R.id.btnB2, R.id.btnB3, R.id.btnC1, R.id.btnC2,
			R.id.btnC3 };

	/**
	 * Tilt values in whole degrees from onSensorChanged, with X and Y clamped to -90..90; steps
	 * read them as P_X, P_Y and P_Z.
	 */
	private static int inpAccX = 0;
	private static int inpAccY = 0;
	private static int inpAccZ = 0;
	/**
	 * Raw proximity reading truncated to int; P_Proximity reports "1" for 0 and "0" for any other
	 * value.
	 */
	private static int proximityValue = 0;
	private static int compassValue = 0;
	/**
	 * Range for random_value, changed by random_range. The span max - min + 1 is computed in int;
	 * with the defaults 1 and Integer.MAX_VALUE it is exactly Integer.MAX_VALUE.
	 */
	private static int randomMin = 1;
	private static int randomMax = Integer.MAX_VALUE;
	/**
	 * Poll counter shared by the P_Sound polling loops; each loop resets it to 1 and accepts
	 * whatever it reads on the poll made when it reaches 10.
	 */
	private static int noiseRetries = 0;
	/**
	 * Result slot for the threaded noise sampling in getValueByName; -1 means no positive level
	 * was read.
	 */
	private static int noiseLevelValue = -1;

	/**
	 * Preview time passed to TakePictureActivity; photo_preview gives seconds, and this field
	 * holds them as milliseconds.
	 */
	private static int photoPreviewMillis = 0;
	/**
	 * Mail settings built up by gmail steps and used by gmail_send.
	 */
	private static String gmailAccount = "";
	private static String gmailPassword = "";
	private static String gmailFrom = "Me";
	private static String gmailTo = "";
	private static String gmailSubject = "Subject";
	private static String gmailOutText = "Text";
	private static String gmailFile = "";
	/**
	 * smsTo may hold several numbers separated by commas; sms_send sends smsOutText to each
	 * non-empty one.
	 */
	private static String smsOutText = "";
	private static String smsTo = "";

	Toolbar toolbar;
	private LogicData logicData;
	/**
	 * Filled by runLogic from logicData.getData(); executeCommand indexes it, so runLogic must
	 * have reached that line before any step runs.
	 */
	private ArrayList<LogicObj> logicObjects;
	/**
	 * Screen-dim wake lock; runLogic, executeLogic and onResume acquire it, while onBackPressed
	 * and stopLogic release it.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * Set only for an rgb_compare without preview; the delayed runnable in handleRgb hides it when
	 * the compare time is up.
	 */
	private ColorPicker colorPicker;

	/**
	 * Location API client, connected in onStart and disconnected in onStop; when it connects,
	 * location updates start if the program has a GPS step.
	 */
	private GoogleApiClient apiClient;

    protected final ReentrantLock commandLock = new ReentrantLock();
    /**
     * Bit flags from the launching intent's "runMode" extra. The flagFourth bit selects the
     * simulator layout and simulator behaviour; flagFifth makes a new Bluetooth connection run the
     * download check instead of the normal verification.
     */
    protected int runMode = Constants.flagDefault;
    /**
     * Thirty numeric registers, named Value1..Value30 in steps; the 1-based number minus one is
     * the index, so "Value3" is element 2.
     */
    private double[] valueRegisters= { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Last seconds ([0]) and milliseconds ([1]) read by set_timer_sec_var and set_timer_msec_var.
     */
    private int[] timerValues = {0,0};
    /**
     * Result of the latest if-check. While false, most handlers return without scheduling and
     * executeCommand moves to the next index; an end_if sets it true again, so conditions do not
     * nest and the first end_if reached ends a skipped block.
     */
    private boolean condition = true;

    /**
     * Challenge sent to the controller during verification; a reply counts only if it equals
     * MyID.buildCheckedId(prefix, encryptedCode).
     */
    protected String encryptedCode = "";

    /**
     * Set by the SMS_Send reminder's OK button; until it is set, runLogic shows that reminder and
     * returns.
     */
    private boolean smsCreditAcknowledged = false;
	/**
	 * Read from the encrypted setting "IS_TEMPORARY_LOGIN_RUN". When true, executeCommand runs
	 * steps even if disabled, incomplete or skipped, and cloud steps are skipped.
	 */
	private boolean temporaryLogin = false;

    /**
     * Incremented by each goto and used only in the step log lines.
     */
    public int loopCount = 1;

    // Low-pass filtered accelerometer values; index 2 holds the derived angle
    private float[] filteredAccel = {0.0F, 0.0F, 0.0F};

	/**
	 * Sets condition by comparing a button's click count with a number from the step, then
	 * continues after 30 ms.
	 */
	private void checkButtonCount(int i, String command, String commandName) {
		condition = true;
		int buttonId;
		int btnCount;
		// Field 1 names the button and field 3 holds the expected count; field 2 is not read, so
		// equality is the only test. An unknown button name leaves condition true.
		String ifButtonCount = commandName.split(",")[1];
		String countCheck = commandName.split(",")[3];
		buttonId = Integer.valueOf(countCheck);
		Logger.debug("MainActivity", "ifButtonCount:" + ifButtonCount);
		switch (ifButtonCount) {
		case "ButtonA1":
			btnCount = buttonA1Count;
			Logger.debug("MainActivity", "ifButtonCount: countCheck=" + buttonId + "; btnA1Count=" + btnCount);
			if (buttonId == btnCount) {
				condition = true;
			} else {
				condition = false;
			}
			break;
		case "ButtonA2":
			btnCount = buttonA2Count;
			Logger.debug("MainActivity", "ifButtonCount: countCheck=" + buttonId + "; btnA2Count=" + btnCount);
			if (buttonId == btnCount) {
				condition = true;
			} else {
				condition = false;
			}
			break;
		case "ButtonA3":
			btnCount = buttonA3Count;
			Logger.debug("MainActivity", "ifButtonCount: countCheck=" + buttonId + "; btnA3Count=" + btnCount);
			if (buttonId == btnCount) {
				condition = true;
			} else {
				condition = false;
			}
			break;
		case "ButtonB1":
			btnCount = buttonB1Count;
			if (buttonId == btnCount) {
				condition = true;
			} else {
				condition = false;
			}
			break;
		case "ButtonB2":
			btnCount = buttonB2Count;
			if (buttonId == btnCount) {
				condition = true;
			} else {
				condition = false;
			}
			break;
		case "ButtonB3":
			btnCount = buttonB3Count;
			if (buttonId == btnCount) {
				condition = true;
			} else {
				condition = false;
			}
			break;
		case "ButtonC1":
			btnCount = buttonC1Count;
			if (buttonId == btnCount) {
				condition = true;
			} else {
				condition = false;
			}
			break;
		case "ButtonC2":
			btnCount = buttonC2Count;
			if (buttonId == btnCount) {
				condition = true;
			} else {
				condition = false;
			}
			break;
		case "ButtonC3":
			btnCount = buttonC3Count;
			if (buttonId == btnCount) {
				condition = true;
			} else {
				condition = false;
			}
			break;
		}
		runCommandDelayed(i + 1, "", 30);
	}

	/**
	 * Sets condition from a button's pressed flag and clears the flag, so the first
	 * if_button_pressed that tests a button consumes the press. An unknown button name leaves
	 * condition true.
	 */
	private void checkButtonPressed(int i, String command, String commandName) {
		condition = true;
		String ifButtonPressed = commandName.split(",")[1];
		Logger.debug("MainActivity", "ifButtonPressed:" + ifButtonPressed);
		switch (ifButtonPressed) {
		case "ButtonA1":

			if (buttonA1Pressed) {
				condition = true;
				buttonA1Pressed = false;
			} else {
				condition = false;
			}
			break;
		case "ButtonA2":
			if (buttonA2Pressed) {
				condition = true;
				buttonA2Pressed = false;
			} else {
				condition = false;
			}
			break;
		case "ButtonA3":
			if (buttonA3Pressed) {
				condition = true;
				buttonA3Pressed = false;
			} else {
				condition = false;
			}
			break;
		case "ButtonB1":
			if (buttonB1Pressed) {
				condition = true;
				buttonB1Pressed = false;
			} else {
				condition = false;
			}
			break;
		case "ButtonB2":
			if (buttonB2Pressed) {
				condition = true;
				buttonB2Pressed = false;
			} else {
				condition = false;
			}
			break;
		case "ButtonB3":
			if (buttonB3Pressed) {
				condition = true;
				buttonB3Pressed = false;
			} else {
				condition = false;
			}
			break;
		case "ButtonC1":
			if (buttonC1Pressed) {
				condition = true;
				buttonC1Pressed = false;
			} else {
				condition = false;
			}
			break;
		case "ButtonC2":
			if (buttonC2Pressed) {
				condition = true;
				buttonC2Pressed = false;
			} else {
				condition = false;
			}
			break;
		case "ButtonC3":
			if (buttonC3Pressed) {
				condition = true;
				buttonC3Pressed = false;
			} else {
				condition = false;
			}
			break;
		}
		continueAt(i + 1, "");
	}

	/**
	 * Reads a cloud value asynchronously and sets condition from it; the program pauses until a
	 * callback resumes it 500 ms later.
	 */
	private void readCloudText(final int i, final String command) {
        // In a temporary-login run the read is skipped and condition stays as it was.
        if (temporaryLogin) {
            Logger.debug("MainActivity", "Skipped - " + command);
            continueAt(i + 1, "");
            return;
        }

        // Field 1 of the step is the tag; CloudBuffer.parseBufferValue turns it into the number
        // that RestAPI.readCloud asks for.
        final String tag = command.split(",")[1];
        final int parsedTag = CloudBuffer.parseBufferValue(tag);
        RestAPI.readCloud(this, parsedTag, new RestAPI.APIInterface() {
            @Override
            public void onSuccess(Object jsonObj) {
                Logger.debug("MainActivity", "success - " + jsonObj.toString());
                try {
                    JSONObject json = new JSONObject(jsonObj.toString());
                    String value = json.optString(JSONConstant.value);

                    // condition becomes whatever CloudBuffer.isBufferMatch says about the returned
                    // "value" field. handleIf calls this only while condition is true, so a failed
                    // or warned read leaves it true.
                    boolean matched = CloudBuffer.isBufferMatch(command, value);
                    condition = matched;
                } catch(JSONException e) {
                    Logger.error("MainActivity",Utils.getStackTraceString(e));
                    // Calls this listener's own onFailure, which shows the failure toast and
                    // schedules the next step.
                    onFailure("400");
                    return;
                }

                advance();
            }

            @Override
            public void onFailure(Object statusCode) {
                Log.e("MainActivity", "fail - " + statusCode.toString());
                Toast.makeText(MainActivity.this, "Cloud_Read_Text command failed",
                        Toast.LENGTH_SHORT).show();
                advance();
            }

            @Override
            public void onWarning(Object statusCode) {
                Log.e("MainActivity", "fail - " + statusCode.toString());
                Toast.makeText(MainActivity.this, "Cloud_Read_Text command failed",
                        Toast.LENGTH_SHORT).show();
                advance();
            }

            private void advance() {
                MainActivity.this.runCommandDelayed(i + 1, "", 500);
            }
            });
    }

    /**
     * Compares today with a date from the step in whole days and continues; a parse failure is
     * logged and leaves condition true.
     */
    private void checkDate(int i, String command) {
		condition = true;
		// Token 2 is the relation passed to Utils.compareLong and token 3 is the date, in the
		// "dd-MMM-yyyy" pattern with US month names.
		String relation = command.split(" ")[2];
		String date = command.split(" ")[3];
		Logger.debug("MainActivity", "ifDateCome: timeStr=" + date);
		try {
			Date today = new Date();
			long todayDate = today.getTime() / (24 * 60 * 60 * 1000);
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy",
					Locale.US);
			Date startDate = sdf.parse(date);
			// Copying the current time of day onto the parsed date puts both instants at the same
			// local clock time, so dividing each by a day's milliseconds gives day numbers whose
			// difference is the number of calendar days between them.
			startDate.setHours(today.getHours());
			startDate.setMinutes(today.getMinutes());
			startDate.setSeconds(today.getSeconds());
			long startDateValue = startDate.getTime() / (24 * 60 * 60 * 1000);
			condition = Utils.compareLong(todayDate, relation, startDateValue);
		} catch (Exception ex) {
			Logger.error("MainActivity",Utils.getStackTraceString(ex));
		}
		continueAt(i + 1, "");
	}

	/**
	 * Compares today's weekday number with the position of the step's day name in
	 * R.array.day_arrays.
	 */
	private void checkDay(int i, String command) {
		condition = true;
		String relation = command.split(" ")[2];
		String day = command.split(" ")[3];
		Logger.debug("MainActivity", "ifDayCome: timeStr=" + day);
		try {
			String[] items = getResources().getStringArray(R.array.day_arrays);
			List<String> data = Arrays.asList(items);
			Date today = new Date();
			// Date.getDay counts from Sunday as 0, so the array must list the days in that order;
			// a name missing from the array gives -1.
			int compareValue = data.indexOf(day);
			condition = Utils.compareLong(today.getDay(), relation, compareValue);
		} catch (Exception ex) {
			Logger.error("MainActivity",Utils.getStackTraceString(ex));
		}
		continueAt(i + 1, "");
	}

	/**
	 * Compares the current hour, minute or second with a register rounded to a whole number.
	 */
	private void checkHourValue(int i, String command) {
		condition = true;
		String timeUnit = command.split(" ")[1];
		String relation = command.split(" ")[2];
		// Token 1 is the unit (Hour, Minute or Second), token 2 the relation and token 3 a
		// register name such as Value4, reduced to its number.
		String value = command.split(" ")[3].replace("Value", "");

		int valueIdx = Integer.valueOf(value);
		// Adding 0.5 before truncating rounds positive values, so 12.6 becomes 13 and 12.4 becomes
		// 12; truncation is toward zero, so -2.7 becomes -2.
		int registerValue = Double.valueOf(valueRegisters[valueIdx - 1] + 0.5).intValue();
		try {
			Date today = new Date();
			int timeValue = -1;

			// An unknown unit leaves timeValue at -1 for the comparison.
			switch (timeUnit) {
                case "Hour":
					timeValue = today.getHours();
					break;
                case "Minute":
					timeValue = today.getMinutes();
					break;
                case "Second":
					timeValue = today.getSeconds();
					break;
			}

			condition = Utils.compareLong(timeValue, relation, registerValue);
		} catch (Exception ex) {
			Logger.error("MainActivity",Utils.getStackTraceString(ex));
		}
		continueAt(i + 1, "");
	}

	/**
	 * Tests whether a learned color point and the latest compared color agree within that point's
	 * tolerances; token 3 chooses whether "Matched" or the opposite outcome sets condition true.
	 * Missing data or any exception sets it false.
	 */
	private void checkRgbMatched(int i, String command) {
		condition = true;

		String rgbPoint = command.split(" ")[1];
		// Token 1 is "RGB_P" plus the point number; the JSON key is "RGB" plus the number minus
		// one, so RGB_P2 looks up "RGB1".
		int pointIndex = Integer.valueOf(rgbPoint.replace("RGB_P",""));
		String result = command.split(" ")[3];

		JSONObject rgbLearnResult = null;
		JSONObject rgbCompareResult = null;
		try {
			// The learned points are reloaded from rgbFileName on each check rather than kept from
			// an earlier load.
			learnedRgb = ColorPicker.loadPoints(rgbFileName);
			rgbLearnResult = learnedRgb;
			rgbCompareResult = comparedRgb;

			if (rgbLearnResult == null || rgbCompareResult == null) {
				Logger.debug("MainActivity", "ifRGBMatched: rgbLearnResult == null or  rgbCompareResult == null ");
				condition = false;
			} else {
				Logger.debug("MainActivity", "rgbLearnResult=" + rgbLearnResult.toString());
				Logger.debug("MainActivity", "rgbCompareResult=" + rgbCompareResult.toString());

				int rgbToleranceR = rgbTolerances[pointIndex - 1][0];
				int rgbToleranceG = rgbTolerances[pointIndex - 1][1];
				int rgbToleranceB = rgbTolerances[pointIndex - 1][2];
				Logger.debug("MainActivity", "pointIndex=" + pointIndex
						+ ";  rgbToleranceR=" + rgbToleranceR
						+ ";  rgbToleranceG=" + rgbToleranceG
						+ ";  rgbToleranceB=" + rgbToleranceB);

				JSONObject point1 = null;
				if (rgbLearnResult.has("RGB" + (pointIndex - 1))) {
					point1 = rgbLearnResult.getJSONObject("RGB"
							+ (pointIndex - 1));
				}
				JSONObject point2 = null;
				if (rgbCompareResult.has("RGB" + (pointIndex - 1))) {
					point2 = rgbCompareResult.getJSONObject("RGB"
							+ (pointIndex - 1));
				}
				if (point1 == null || point2 == null) {
					Logger.debug("MainActivity", "ifRGBMatched: Point does not found");
					condition = false;
				} else {

					// Each channel matches when |learned - compared| <= tolerance; learned red 120
					// with tolerance 10 accepts compared red 110 through 130.
					if (point1.getInt("color_r") - rgbToleranceR <= point2
							.getInt("color_r")
							&& point1.getInt("color_r") + rgbToleranceR >= point2
									.getInt("color_r")
							&& point1.getInt("color_g") - rgbToleranceG <= point2
									.getInt("color_g")
							&& point1.getInt("color_g") + rgbToleranceG >= point2
									.getInt("color_g")
							&& point1.getInt("color_b") - rgbToleranceB <= point2
									.getInt("color_b")
							&& point1.getInt("color_b") + rgbToleranceB >= point2
									.getInt("color_b")) {
						Logger.debug("MainActivity", "ifRGBMatched: Matched");
						// A fourth token other than "Matched" inverts the outcome.
						if (result.equals("Matched")) {
							condition = true;
						} else {
							condition = false;
						}
					} else {
						Logger.debug("MainActivity", "ifRGBMatched: Unmatched");
						if (result.equals("Matched")) {
							condition = false;
						} else {
							condition = true;
						}
					}
				}
			}

		} catch (Exception ex) {
			Logger.error("MainActivity",Utils.getStackTraceString(ex));
			condition = false;
		}
		continueAt(i + 1, "");
	}

	/**
	 * Sets condition when the stored SMS buffer contains the step's text, ignoring case; without a
	 * ready SIM it is false.
	 */
	private void checkSmsIn(int i, String command) {
		if (!Utils.isSimReady(this)) {
			Logger.error("MainActivity", "The sim card is not enabled");
			condition = false;
		} else {
			// The text is everything after "if_sms_in,", so it may contain commas; contains()
			// makes this a substring test.
			String ifSMSIn = command.replace("if_sms_in,", "").toLowerCase();
			String smsTextBuffer = AppSettings.getLogicString(MainActivity.this,
					"sms_buffer", "");
			Logger.debug("MainActivity", "smsIn: " + ifSMSIn + ";smsTextBuffer:" + smsTextBuffer);
			if (smsTextBuffer.toLowerCase().contains(ifSMSIn)) {
				condition = true;
			} else {
				condition = false;
			}
		}
		continueAt(i + 1, "");
	}

	/**
	 * Same test as checkSmsIn, against the stored sender buffer and the text after
	 * "if_sms_sender,".
	 */
	private void checkSmsSender(int i, String command) {
		if (!Utils.isSimReady(this)) {
			condition = false;
		} else {
			String ifSMSSender = command.replace("if_sms_sender,", "").toLowerCase();
			String smsSenderBuffer = AppSettings.getLogicString(MainActivity.this,
					"sms_sender_buffer", "");
			Logger.debug("MainActivity", "smsSender:" + ifSMSSender + ";smsSenderBuffer:" + smsSenderBuffer);
			if (smsSenderBuffer.toLowerCase().contains(ifSMSSender)) {
				condition = true;
			} else {
				condition = false;
			}
		}
		continueAt(i + 1, "");
	}

	/**
	 * Compares the current time with a clock time from the step, to the second; a parse failure
	 * sets condition false.
	 */
	private void checkTime(int i, String command) {
		condition = true;
		String operator = command.split(" ")[2];
		// Tokens 3 and 4 together form the time, "hh:mm:ss" plus AM or PM, parsed with a 12-hour
		// US pattern.
		String timeStr = command.split(" ")[3] + " " + command.split(" ")[4];
        Logger.debug("MainActivity", "ifTimeCome: timeStr="
				+ timeStr + "; Locale=" + Locale.getDefault());
		try {
			Date today = new Date();
			long todaySec = today.getTime() / 1000;
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss aa",
					Locale.US);
			Date startDate = sdf.parse(timeStr);
			// A parsed time falls on the epoch's date, so today's day, month and year are copied
			// onto it before the epoch seconds are compared.
			startDate.setDate(today.getDate());
			startDate.setMonth(today.getMonth());
			startDate.setYear(today.getYear());

			long startDateSec = startDate.getTime() / 1000;
			condition = Utils.compareLong(todaySec, operator, startDateSec);

		} catch (Exception ex) {
			Logger.error("MainActivity",Utils.getStackTraceString(ex));
			condition = false;
		}
		continueAt(i + 1, "");
	}

	/**
	 * Opens TakePictureActivity and waits; the REQUEST_PHOTO_CAMERA branch of onActivityResult
	 * turns the torch back on if needed and resumes after one second. When photos are disabled the
	 * step moves on.
	 */
	private void capturePhoto(int i, String command) {

		// Token 2 chooses the camera: "Front" uses the front camera with no flash, and any other
		// value uses the back camera with the saved torch state.
		String camera = command.split(" ")[2];
		if (photoEnabled) {
			boolean currentFlashOn = flashOn;
			if (flashOn) {
				// The torch is released for the camera activity while flashOn stays true, so the
				// resume code can turn it back on.
				mediaService.turnOffFlash();
			}

			Intent intent = new Intent(getApplicationContext(),
					TakePictureActivity.class);

			intent.putExtra("previewTime", photoPreviewMillis);
			intent.putExtra("fileName", photoFileName + MediaService.PHOTO_EXTENSION);
			if (camera.equals("Front")) {
				intent.putExtra("camera", MediaService.cameraFront);
				intent.putExtra("isFlashOn", false);
			} else {
				intent.putExtra("camera", MediaService.cameraBack);
				intent.putExtra("isFlashOn", currentFlashOn);
			}
			startActivityForResult(intent, REQUEST_PHOTO_CAMERA);
		} else {
			continueAt(i + 1, "");
		}
	}

	/**
	 * "On" opens ZBarScannerActivity and moves on at once, so the program keeps running while the
	 * scanner is up and the result reaches qrText later. "Off" closes the scanner, restores the
	 * torch and continues after 500 ms.
	 */
	private void scanQr(final int i, final String command) {
		String qrScan = command.split(" ")[2];
		if (qrScan.equals("On")) {
			if (qrEnabled && !qrScanning) {
				// Returning without scheduling lets stopRecording end the other activity and
				// re-run this step at currentLogicIndex.
				if (videoRecording == true || audioRecording == true) {
					stopRecording();
					return;
				}
				qrScanning = true;

				boolean currentFlashOn = flashOn;
				if (flashOn) {
					mediaService.turnOffFlash();
				}
				Intent intent = new Intent(this, ZBarScannerActivity.class);
				intent.putExtra("isFlashOn", currentFlashOn);
				startActivityForResult(intent, REQUEST_SCAN);
			}
			// Also reached when scanning is disabled or already running, so those cases just
			// continue.
			continueAt(i + 1, "");
		} else if (qrScan.equals("Off")) {
			qrScanning = false;
			finishActivity(REQUEST_SCAN);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (flashOn) {
						mediaService.turnOnFlash();
					}
					executeCommand(i + 1, "");
				}
			}, 500);
		}
	}

	/**
	 * Starts ("On"), loops ("Repeat") or stops ("Off") playback of audioFileName and continues
	 * without waiting for playback to finish. Off stops even when audio play is disabled.
	 */
	private void controlAudioPlay(int i, String command) {
		String audioState = command.split(" ")[2];
		if (audioState.equals("On")) {
			if (audioPlayEnabled) {
				mediaService.playAudio(audioFileName, false);
			}
		} else if (audioState.equals("Repeat")) {
			if (audioPlayEnabled) {
				mediaService.playAudio(audioFileName, true);
			}
		} else if (audioState.equals("Off")) {
			mediaService.stopAudioPlayback();
		}
		continueAt(i + 1, "");
	}

	/**
	 * Prepares a run: loads the steps, checks SMS, sensors and simulator mode, and starts the
	 * program directly or after the controller connection dialog. Dialog buttons call it again,
	 * connect, or finish the activity.
	 */
	private void runLogic() {
		Logger.debug("MainActivity", "--- START run function ---");
		// When a run is already in progress, only the wake lock is taken again; the steps are not
		// reloaded or restarted.
		if (isProgramRunning()) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MainActivity");
			if (wakeLock != null && !wakeLock.isHeld()) {
				wakeLock.acquire();
			}
			return;
		}
		logicObjects = logicData.getData();

        if ("official".equals(Config.buildType)) {
            // The SMS_Send reminder blocks the start: OK marks it acknowledged and calls runLogic
            // again, and Cancel finishes the activity.
            if (LogicUtils.hasSmsSendCommand(this) && ! smsCreditAcknowledged) {
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this)
                        .title(R.string.reminder)
                        .content("Command 'SMS_Send' is detected. \nSIM card with SMS credit is required while executing this command.")
                        .positiveText(R.string.action_ok)
                        .negativeText(R.string.action_cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                smsCreditAcknowledged = true;
                                runLogic();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                finish();
                            }
                        });
                MaterialDialog dialog = dialogBuilder.build();
                dialog.setCancelable(false);
                dialog.show();
                return;
            } else if (LogicUtils.hasSmsInCommand(this)) {
                Logger.info("MainActivity", "register SMSBroadcastReceiver");
                smsReceiver = new SMSBroadcastReceiver();
                smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                // SMS_RECEIVED comes from the system; the sent and delivered reports come from
                // this app's own PendingIntents.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(smsReceiver, smsFilter, Context.RECEIVER_EXPORTED);
                    registerReceiver(smsSentReceiver, new IntentFilter(sentAction), Context.RECEIVER_NOT_EXPORTED);
                    registerReceiver(smsDeliveredReceiver, new IntentFilter(deliveredAction), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(smsReceiver, smsFilter);
                    registerReceiver(smsSentReceiver, new IntentFilter(sentAction));
                    registerReceiver(smsDeliveredReceiver, new IntentFilter(deliveredAction));
                }
            }
        }

		// A missing proximity sensor is tolerated; the accelerometer and compass below are
		// required when used, and their absence ends the activity after an error dialog.
		if (LogicUtils.hasProximityCommand(this)) {
			// Sensors picked here are registered by registerSensors, which onResume calls.
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            Logger.debug("MainActivity", "proximitySensor: " + proximitySensor);
		}

		if (LogicUtils.hasAxisCommand(this)) {
			accelerometerSensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			Logger.debug("MainActivity", "accelerometerSensor: " + accelerometerSensor);
			if (accelerometerSensor == null) {
				MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(
						MainActivity.this)
						.title("Error")
						.content("Accelerometer sensor error.\nCan not get P_X, P_Y and P_Z value. The logic will be stopped.")
						.positiveText(R.string.action_ok)
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								super.onPositive(dialog);
								MainActivity.this.finish();
							}
						});
				MaterialDialog dialog = dialogBuilder.build();
				dialog.setCancelable(false);
				dialog.show();
				return;
			}
		}

		if (LogicUtils.hasCompassCommand(this)) {
			magnetometerSensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			Logger.debug("MainActivity", "magnetometerSensor: " + magnetometerSensor);
			if (magnetometerSensor == null) {
				MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(
						MainActivity.this)
						.title("Error")
						.content("Compass sensor error.\nCan not get P_Compass value. The logic will be stopped.")
						.positiveText(R.string.action_ok)
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								super.onPositive(dialog);
								MainActivity.this.finish();
							}
						});
				MaterialDialog dialog = dialogBuilder.build();
				dialog.setCancelable(false);
				dialog.show();
				return;
			}
		}

        // In simulator mode runLogic stops here, without the controller dialog and without
        // starting the steps.
        if ((runMode & Constants.flagFourth) == Constants.flagFourth) {
			Logger.debug("MainActivity", "Wait start simulator");
			return;
		}


		// Programs that drive the controller must connect first: OK connects for a normal run, and
		// Download switches runMode to flagFifth so the connection starts the download check
		// instead.
		if (LogicUtils.hasControllerCommand(this)) {
			Logger.debug("MainActivity", "hasBluetoothCommand");

			ControllerReminder dialog = createControllerReminder();
			dialog.setActionButtonCancel(new BaseDialog.DialogActionButton() {
				@Override
				public void onActionClicked() {
					MainActivity.this.finish();
				}
			});
			dialog.setActionButtonOK(new BaseDialog.DialogActionButton() {
				@Override
				public void onActionClicked() {
					connectBluetooth();
				}
			});

			dialog.setActionButtonDownload(new BaseDialog.DialogActionButton() {
				@Override
				public void onActionClicked() {
                    runMode = Constants.flagFifth;
					connectBluetooth();
				}
			});

			dialog.showNonCancelable();
		} else {
			executeLogic();
		}
	}

	/**
	 * "On" starts recording to audioFileName and continues after 100 ms; "Off" stops recording and
	 * continues after one second.
	 */
	private void controlAudioRecord(int i, String command) {
		String audioState = command.split(" ")[2];
		if (audioState.equals("On")) {
			// When recording is disabled or already running, the step just continues.
			if (audioRecordEnabled && !audioRecording) {
				if (videoRecording == true || qrScanning == true) {
					stopRecording();
					return;
				}
				audioRecording = true;
				mediaService.startAudioRecording(audioFileName);
                Logger.debug("MainActivity", "compileLogic after start audio");
				runCommandDelayed(i + 1, "", 100);
			} else {
				continueAt(i + 1, "");
			}
		} else if (audioState.equals("Off")) {
			audioRecording = false;
			mediaService.stopAudioRecording();
            Logger.debug("MainActivity", "compileLogic after stop audio");
			runCommandDelayed(i + 1, "", 1000);
		}
	}

    /**
     * Writes text to the cloud tag named in the step and resumes 500 ms after the callback.
     * executeCommand passes the raw command in the commandName parameter and the command name in
     * command; only command is parsed here.
     */
    private void writeCloudText(int i, String commandName, String command) {
        Logger.debug("MainActivity", "compileCloudCommand: " + i + "  -  " + commandName + "  -  " + command);
        // With condition false the method returns without scheduling, and executeCommand then
        // moves on.
        if (!condition) return;

        if (temporaryLogin) {
            Logger.debug("MainActivity", "Skipped - " + command);
            continueAt(i + 1, "");
            return;
        }

        if (command.startsWith("cloud_write_text")) {
            final String tag = command.split(",")[1];
            final int parsedTag = CloudBuffer.parseBufferValue(tag);
            // CloudBuffer.stripPrefix extracts the text to write from the same string that gave
            // the tag.
            final String text = CloudBuffer.stripPrefix(command);
            RestAPI.writeCloud(this, parsedTag, text, new RestAPI.APIInterface() {
                @Override
                public void onSuccess(Object jsonObject) {
                    Logger.debug("MainActivity", "compileCloudCommand: onDataFetched - " + jsonObject);
                    advance();
                }

                @Override
                public void onFailure(Object statusCode) {
                    Logger.debug("MainActivity", "compileCloudCommand: onDataError - " + statusCode);
                    Toast.makeText(MainActivity.this, "Cloud_Write_Text command failed",
                            Toast.LENGTH_SHORT).show();
                    advance();
                }

                @Override
                public void onWarning(Object statusCode) {
                    Logger.debug("MainActivity", "compileCloudCommand: onPreCheckError - " + statusCode);
                    Toast.makeText(MainActivity.this, "Cloud_Write_Text command failed",
                            Toast.LENGTH_SHORT).show();
                    advance();
                }

                private void advance() {
                    runCommandDelayed(i + 1, "compileCloudCommand", 500);
                }
            });

        }
    }

    /**
     * Dispatches an if-step to its check while condition is true. With condition false nothing is
     * evaluated, condition stays false and executeCommand moves on, so an if inside a skipped
     * block has no effect.
     */
    private void handleIf(int i, String command, String commandName) {
		if (condition) {
			// The checks are prefix tests in this order; a new if-name that begins with an earlier
			// one would be routed to that earlier check.
			if (commandName.startsWith("if_button_pressed")) {
				checkButtonPressed(i, command, commandName);
			} else if (commandName
					.startsWith("if_button_count")) {
				checkButtonCount(i, command, commandName);
			} else if (commandName
					.startsWith("if_value_change")) {
				checkValue(i, command, "if_value_change");
			} else if (commandName
					.startsWith("if_value_modify")) {
				checkValue(i, command, "if_value_modify");
			}

			else if (commandName
					.startsWith("if_buffer_state")) {
				// The buffer-state, buffer-value, buffer-var and phone-io tests share
				// checkBufferState, which compares two expanded values by a relation.
				checkBufferState(i, command, commandName);
			}

			else if (commandName
					.startsWith("if_buffer_value")) {
				checkBufferState(i, command, commandName);
			}

			else if (commandName
					.startsWith("if_buffer_var")) {
				checkBufferState(i, command, commandName);
			} else if (commandName
					.startsWith("if_phone_io_value")) {
				checkBufferState(i, command, commandName);
			}

			else if (commandName.startsWith("if_qr")) {
				checkQr(i, command, commandName);
			}

			else if (commandName
					.startsWith("if_speech")) {
				checkSpeechText(i, command, commandName);
			}

			else if (commandName.startsWith("if_time")) {
				checkTime(i, command);
			} else if (commandName.startsWith("if_date")) {
				checkDate(i, command);
			} else if (commandName.startsWith("if_day")) {
				checkDay(i, command);
			} else if (commandName
					.startsWith("if_hour_value")) {
				checkHourValue(i, command);
			}

			else if (commandName
					.startsWith("if_sms_in")) {
				// The SMS checks receive the command name, which carries the text after the comma.
				checkSmsIn(i, commandName);
			} else if (commandName
					.startsWith("if_sms_sender")) {
				checkSmsSender(i, commandName);
			}

			else if (commandName
					.startsWith("if_rgb_matched")) {
				checkRgbMatched(i, command);
			} else if (commandName.startsWith("if_cloud_text")) {
                readCloudText(i, commandName);
            }

		}
	}

	/**
	 * Sends outText as a multipart SMS to number; it returns false if SmsManager throws, and the
	 * caller ignores the result.
	 */
	private boolean sendSms(String number, String outText) {
		SmsManager sms = SmsManager.getDefault();
		ArrayList<PendingIntent> sentPIs = new ArrayList<>();
		ArrayList<PendingIntent> deliveredPIs = new ArrayList<>();
		// PendingIntent.FLAG_IMMUTABLE exists from Android M, so older releases get no flags.
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
		// setPackage limits the report broadcasts to this app, matching the not-exported receivers
		// registered in runLogic.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
				new Intent(sentAction).setPackage(getPackageName()), flags);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
				new Intent(deliveredAction).setPackage(getPackageName()), flags);
		try {
			ArrayList<String> messageParts = sms.divideMessage(outText);
            Logger.debug("MainActivity", "Divided into " + messageParts.size() + " messages");
			// Each part gets the same sent and delivered intent, so the receivers log one report
			// per part.
			for (int k = 0; k < messageParts.size(); k++) {
				sentPIs.add(k, sentPI);
				deliveredPIs.add(k, deliveredPI);
			}

			sms.sendMultipartTextMessage(number, null, messageParts, sentPIs,
					deliveredPIs);

			// True only means the parts were handed to SmsManager; the outcome arrives later at
			// the logging receivers.
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

	}

	/**
	 * Builds a short controller command from the step and sends it over Bluetooth. Field 1 names
	 * the target and field 2 holds the value; Read_Controller has no value.
	 */
	private void sendControllerCommand(int i, String command, String commandName) {
		if (condition) {
			String writeCommandName = commandName.split(",")[1];
			String writeCommandValue = "";
			if (!writeCommandName
					.equals("Read_Controller")) {
                writeCommandValue = commandName.split(",")[2];
                // Servo and pulse values may name a register or sensor: Servo3 with Value2 holding
                // 95.7 expands through expandVariables, truncates to 95 and goes out as "SC095".
                if (writeCommandName.startsWith("Servo") || writeCommandName.startsWith("Pulse")) {
                    writeCommandValue = expandVariables(writeCommandValue);
                    // A register may hold a decimal such as "12.50"; the board takes whole numbers.
                    writeCommandValue = String.valueOf((int) Double.parseDouble(writeCommandValue));
                }
				if (writeCommandName.startsWith("Servo")) {
					int servoValue = Integer.parseInt(writeCommandValue);
					// Only the upper bound is clamped (servo 180, pulse 100). Smaller or negative
					// numbers pass through to the %03d formatting.
					if (servoValue > 180) {
						writeCommandValue = "180";
					}
				} else if (writeCommandName.startsWith("Pulse")) {
					int pulseValue = Integer.parseInt(writeCommandValue);
					if (pulseValue > 100) {
						writeCommandValue = "100";
					}
				}
			}

			String commandString = "";
            switch (writeCommandName) {
                // Digital outputs become "D", the output's character (1 to 9, then A, B, C for 10
                // to 12) and "111" when the value contains "On", else "000"; Dout10 On is "DA111".
                case "Dout1":
                    if (writeCommandValue.contains("On")) {
                        commandString = "D1111";
                    } else {
                        commandString = "D1000";
                    }
                    break;
                case "Dout2":
                    if (writeCommandValue.contains("On")) {
                        commandString = "D2111";
                    } else {
                        commandString = "D2000";
                    }
                    break;
                case "Dout3":
                    if (writeCommandValue.contains("On")) {
                        commandString = "D3111";
                    } else {
                        commandString = "D3000";
                    }
                    break;
                case "Dout4":
                    if (writeCommandValue.contains("On")) {
                        commandString = "D4111";
                    } else {
                        commandString = "D4000";
                    }
                    break;
                case "Dout5":
                    if (writeCommandValue.contains("On")) {
                        commandString = "D5111";
                    } else {
                        commandString = "D5000";
                    }
                    break;
                case "Dout6":
                    if (writeCommandValue.contains("On")) {
                        commandString = "D6111";
                    } else {
                        commandString = "D6000";
                    }
                    break;
                case "Dout7":
                    if (writeCommandValue.contains("On")) {
                        commandString = "D7111";
                    } else {
                        commandString = "D7000";
                    }
                    break;
                case "Dout8":
                    if (writeCommandValue.contains("On")) {
                        commandString = "D8111";
                    } else {
                        commandString = "D8000";
                    }
                    break;
                case "Dout9":
                    if (writeCommandValue.contains("On")) {
                        commandString = "D9111";
                    } else {
                        commandString = "D9000";
                    }
                    break;
                case "Dout10":
                    if (writeCommandValue.contains("On")) {
                        commandString = "DA111";
                    } else {
                        commandString = "DA000";
                    }
                    break;
                case "Dout11":
                    if (writeCommandValue.contains("On")) {
                        commandString = "DB111";
                    } else {
                        commandString = "DB000";
                    }
                    break;
                case "Dout12":
                    if (writeCommandValue.contains("On")) {
                        commandString = "DC111";
                    } else {
                        commandString = "DC000";
                    }
                    break;
                // Read_Controller asks the controller for a frame with "RECTR".
                case "Read_Controller":
                    commandString = "RECTR";
                    break;
                // Servos 1 to 12 use the letters A to L after "S", and pulses use "T1" or "T2";
                // each is followed by the value zero-padded to three digits.
                case "Servo1":
                    commandString = "SA"
                            + String.format("%03d",
                            Integer.parseInt(writeCommandValue));
                    break;
                case "Servo2":
                    commandString = "SB"
                            + String.format("%03d",
                            Integer.parseInt(writeCommandValue));
                    break;
                case "Servo3":
                    commandString = "SC"
                            + String.format("%03d",
                            Integer.parseInt(writeCommandValue));
                    break;
                case "Servo4":
                    commandString = "SD"
                            + String.format("%03d",
                            Integer.parseInt(writeCommandValue));
                    break;
                case "Servo5":
                    commandString = "SE"
                            + String.format("%03d",
                            Integer.parseInt(writeCommandValue));
                    break;
                case "Servo6":
                    commandString = "SF"
                            + String.format("%03d",
                            Integer.parseInt(writeCommandValue));
                    break;
                case "Servo7":
                    commandString = "SG"
                            + String.format("%03d",
                            Integer.parseInt(writeCommandValue));
                    break;
                case "Servo8":
                    commandString = "SH"
                            + String.format("%03d",
                            Integer.parseInt(writeCommandValue));
                    break;
                case "Servo9":
                    commandString = "SI"
                            + String.format("%03d",
                            Integer.parseInt(writeCommandValue));
                    break;
                case "Servo10":
                    commandString = "SJ"
                            + String.format("%03d",
                            Integer.parseInt(writeCommandValue));
                    break;
                case "Servo11":
                    commandString = "SK"
                            + String.format("%03d",
                            Integer.parseInt(writeCommandValue));
                    break;
                case "Servo12":
                    commandString = "SL"
                            + String.format("%03d",
                            Integer.parseInt(writeCommandValue));
                    break;
                case "Pulse1":
                    commandString = "T1"
                            + String.format("%03d",
                            Integer.parseInt(writeCommandValue));
                    break;
                case "Pulse2":
                    commandString = "T2"
                            + String.format("%03d",
                            Integer.parseInt(writeCommandValue));
                    break;
			}

			sendBluetooth(commandString);
			Logger.debug("MainActivity", "SEND BLUETOOTH DATA: " + commandString);
			// Outside simulator mode, Read_Controller schedules nothing and waits for the data
			// listener to accept a frame; in simulator mode it continues at once.
			if (writeCommandName.equals("Read_Controller")) {
                if ((runMode & Constants.flagFourth) == Constants.flagFourth) {
					continueAt(i + 1, "");
				} else {
					awaitingControllerReply = true;
				}
			} else if (writeCommandName.equals("Servo1")
					|| writeCommandName.equals("Servo2")
					|| writeCommandName.equals("Servo3")
					|| writeCommandName.equals("Servo4")
					|| writeCommandName.equals("Servo5")
					|| writeCommandName.equals("Servo6")
					|| writeCommandName.equals("Servo7")
					|| writeCommandName.equals("Servo8")
					|| writeCommandName.equals("Servo9")
					|| writeCommandName.equals("Servo10")
					|| writeCommandName.equals("Servo11")
					|| writeCommandName.equals("Servo12")) {
				// Servo steps continue after 200 ms and other outputs after the usual 5 ms.
				Logger.debug("MainActivity", "compileLogic after send data");
				runCommandDelayed(i + 1, "", 200);
			} else {
				continueAt(i + 1, "");
			}
		}
	}

	/**
	 * Registers this activity for the sensors runLogic chose, the compass at the fastest rate and
	 * the others at the normal rate.
	 */
	private void registerSensors() {
		if (accelerometerSensor != null) {
			sensorManager.registerListener(this, accelerometerSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		if (proximitySensor != null) {
			sensorManager.registerListener(this, proximitySensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		if (magnetometerSensor != null) {
			sensorManager.registerListener(this, magnetometerSensor,
					SensorManager.SENSOR_DELAY_FASTEST);
		}
	}

	/**
	 * Deletes the file named after "file_delete," through Utils.deleteFile and continues; with
	 * condition false it returns and executeCommand moves on.
	 */
	private void deleteFile(int i, String command, String commandName) {
		if (commandName.startsWith("file_delete")) {
			if (condition) {
				String file = commandName.replace("file_delete,", "");
				Utils.deleteFile(file);
				continueAt(i + 1, "");
			}
		}
	}

    /**
     * Applies a color to a view: a Transparent LCD background becomes the transparent drawable, a
     * button gets a drawable level, and other views get the color directly.
     */
    private void setViewBackground(String commandName, int viewId, int colorValue) {
        Logger.debug("MainActivity", "setBackgroundColor: type=" + commandName + "; color=" + colorValue);
        if (commandName.equals("graphic_lcd_back") && (colorValue == Constants.unsetValue)) {
            findViewById(R.id.textViewLCD).setBackgroundResource(R.drawable.transparent_background);
        } else {
            // The nine buttons keep their drawable and switch its level through colorIndex; colors
            // outside the palette show as level 1, the black entry.
            for (int m = 0; m < buttonIds.length; m++) {
                if (viewId == buttonIds[m]) {
                    int colorIndex = colorIndex(colorValue);
                    findViewById(viewId).getBackground().setLevel(colorIndex);
                    return;
                }
            }
            findViewById(viewId).setBackgroundColor(colorValue);
            // Setting the toolbar color also tints the status bar with lightenColor's match;
            // Window.setStatusBarColor exists from Lollipop.
            if (viewId == R.id.toolbar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(lightenColor(colorValue));
            }
        }
    }

	/**
	 * "On" turns the torch on and any other value turns it off; flashOn tracks the state, so a
	 * repeated request does nothing.
	 */
	private void controlFlash(int i, String command) {
		if (condition) {
			String flashState = command.split(" ")[2];
			if (flashState.equals("On")) {
				if (!flashOn) {
					// Turning the torch on during recording or scanning first ends that activity
					// through stopRecording, which re-runs this step.
					if (videoRecording == true || audioRecording == true
							|| qrScanning == true) {
						stopRecording();
						return;
					}
					mediaService.turnOnFlash();
					flashOn = true;
				}
			} else if (flashOn) {
				mediaService.turnOffFlash();
				flashOn = false;
			}
			continueAt(i + 1, "");
		}
	}

	/**
	 * Stores the click-count cycle length for a button; unknown names are ignored.
	 */
	private void setButtonTask(String commandName, int task) {
		Logger.debug("MainActivity", "setButtonTask: " + commandName + "=" + task);
		switch (commandName) {
            case "ButtonA1":
                buttonA1Task = task;
                break;
            case "ButtonA2":
                buttonA2Task = task;
                break;
            case "ButtonA3":
                buttonA3Task = task;
                break;
            case "ButtonB1":
                buttonB1Task = task;
                break;
            case "ButtonB2":
                buttonB2Task = task;
                break;
            case "ButtonB3":
                buttonB3Task = task;
                break;
            case "ButtonC1":
                buttonC1Task = task;
                break;
            case "ButtonC2":
                buttonC2Task = task;
                break;
            case "ButtonC3":
                buttonC3Task = task;
                break;
		}
	}

	/**
	 * Handles the mail steps much as the SMS steps work: setters fill the mail fields and
	 * continue, var steps put a register, sensor or sound value into the text, and gmail_send
	 * sends through EmailSender when mail is enabled. With condition false each branch returns and
	 * executeCommand moves on.
	 */
	@Deprecated
	private void handleGmail(final int i, String command, String commandName) {
		if (commandName.startsWith("gmail_enable")) {
			if (condition) {
				gmailEnabled = command.contains("On");
				continueAt(i + 1, "");
			}
		} else if (commandName
				.startsWith("gmail_account")) {
			if (condition) {
				gmailAccount = commandName.replace("gmail_account,", "");
				continueAt(i + 1, "");
			}
		} else if (commandName
				.startsWith("gmail_password")) {
			if (condition) {
				gmailPassword = commandName.replace("gmail_password,", "");
				continueAt(i + 1, "");
			}
		} else if (commandName.startsWith("gmail_from")) {
			if (condition) {
				gmailFrom = commandName.replace("gmail_from,", "");
				continueAt(i + 1, "");
			}
		} else if (commandName.startsWith("gmail_to")) {
			if (condition) {
				gmailTo = commandName.replace("gmail_to,", "");
				continueAt(i + 1, "");
			}
		} else if (commandName
				.startsWith("gmail_subject")) {
			if (condition) {
				gmailSubject = commandName.replace("gmail_subject,", "");
				continueAt(i + 1, "");
			}
		} else if (commandName
				.startsWith("gmail_out_text")) {
			if (condition) {
				gmailOutText = commandName.replace("gmail_out_text,", "");
				continueAt(i + 1, "");
			}
		} else if (commandName
				.startsWith("gmail_add_text")) {
			if (condition) {
			String addText = commandName.replace("gmail_add_text,", "");
			gmailOutText += addText;
			continueAt(i + 1, "");
		}
		} else if (commandName.startsWith("gmail_out_var")) {
			if (condition) {
			// Field 0 is the step name and field 1 a second field; everything after them is the
			// source name passed to expandVariables.
			String paramName[] = commandName.split(",");
			String sourceData = commandName
					.replace(paramName[0] + "," + paramName[1] + ",", "");
			// P_Sound samples the microphone: polls start after 100 ms and repeat every 100 ms
			// while the level is not positive, and the tenth poll accepts whatever it reads, so
			// the step waits about one second at most.
			if (sourceData.equals("P_Sound")) {
				mediaService.startAudioRecording(null);
				noiseRetries = 1;
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						int noiseLevel = mediaService.getNoiseLevel();
						if (noiseLevel <= 0 && noiseRetries < 10) {
							handler.postDelayed(this, 100);
							noiseRetries++;
						} else {
							gmailOutText = noiseLevel + "";
							mediaService.stopAudioRecording();
							executeCommand(i + 1, "");
						}
					}
				}, 100);
			} else {
				String outValue = expandVariables(sourceData);
                if (Utils.isNumeric(outValue)) {
                    outValue = MathUtils.formatDecimal(outValue, 2);
                }
				gmailOutText = outValue;
				continueAt(i + 1, "");
			}
		}
		}

		else if (commandName.startsWith("gmail_add_var")) {
			if (condition) {
			String paramName[] = commandName.split(",");
			String sourceData = commandName
					.replace(paramName[0] + "," + paramName[1] + ",", "");
			if (sourceData.equals("P_Sound")) {
				mediaService.startAudioRecording(null);
				noiseRetries = 1;
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						int noiseLevel = mediaService.getNoiseLevel();
						if (noiseLevel <= 0 && noiseRetries < 10) {
							handler.postDelayed(this, 100);
							noiseRetries++;
						} else {
							gmailOutText += noiseLevel;
							mediaService.stopAudioRecording();
							executeCommand(i + 1, "");
						}
					}
				}, 100);
			} else {
				String outValue = expandVariables(sourceData);
                if (Utils.isNumeric(outValue)) {
                    outValue = MathUtils.formatDecimal(outValue, 2);
                }
				gmailOutText += outValue;
				continueAt(i + 1, "");
			}
		}
		}

		else if (commandName.startsWith("gmail_file")) {
			if (condition) {
				gmailFile = commandName.replace("gmail_file,", "");
				continueAt(i + 1, "");
			}
		} else if (commandName.startsWith("gmail_send")) {
			// Sending is not awaited; the program continues right away.
			if (condition) {
				if (gmailEnabled) {
					EmailSender mail = new EmailSender(this);
					mail.sendEmailWithAttachments(gmailAccount, gmailPassword,
							gmailFrom, gmailTo, gmailSubject, gmailOutText,
							gmailFile);
				}
				continueAt(i + 1, "");
			}
		}
	}

	/**
	 * Prepares one grid button with its label, level 9 (light grey in colorIndex's table) and
	 * black text; the click listener updates that button's pressed flag and count.
	 */
	private void setupButton(final int buttonId, final String label) {
		findViewById(buttonId).setVisibility(View.VISIBLE);
		((Button) findViewById(buttonId)).setText(label);
		findViewById(buttonId).getBackground().setLevel(9);
		((Button) findViewById(buttonId)).setTextColor(Color.BLACK);
		// Buttons start invisible; a graphic show step with On for that button makes it visible.
		findViewById(buttonId).setVisibility(View.INVISIBLE);
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clicks while no run is in progress change nothing.
                if (!isProgramRunning())
                    return;
                switch (label) {
                    case "A1":
                        boolean mButtonA1Pressed = buttonA1Pressed;
                        buttonA1Pressed = true;
                        // Keeps the count within 1..task, as traced at the count fields.
                        buttonA1Count = buttonA1Count % buttonA1Task + 1;
                        break;
                    case "A2":
                        boolean mButtonA2Pressed = buttonA2Pressed;
                        buttonA2Pressed = true;
                        buttonA2Count = buttonA2Count % buttonA2Task + 1;
                        break;
                    case "A3":
                        boolean mButtonA3Pressed = buttonA3Pressed;
                        buttonA3Pressed = true;
                        buttonA3Count = buttonA3Count % buttonA3Task + 1;
                        break;
                    case "B1":
                        boolean mButtonB1Pressed = buttonB1Pressed;
                        buttonB1Pressed = true;
                        buttonB1Count = buttonB1Count % buttonB1Task + 1;
                        break;
                    case "B2":
                        boolean mButtonB2Pressed = buttonB2Pressed;
                        buttonB2Pressed = true;
                        buttonB2Count = buttonB2Count % buttonB2Task + 1;
                        break;
                    case "B3":
                        boolean mButtonB3Pressed = buttonB3Pressed;
                        buttonB3Pressed = true;
                        buttonB3Count = buttonB3Count % buttonB3Task + 1;
                        break;
                    case "C1":
                        boolean mButtonC1Pressed = buttonC1Pressed;
                        buttonC1Pressed = true;
                        buttonC1Count = buttonC1Count % buttonC1Task + 1;
                        break;
                    case "C2":
                        boolean mButtonC2Pressed = buttonC2Pressed;
                        buttonC2Pressed = true;
                        buttonC2Count = buttonC2Count % buttonC2Task + 1;
                        break;
                    case "C3":
                        boolean mButtonC3Pressed = buttonC3Pressed;
                        buttonC3Pressed = true;
                        buttonC3Count = buttonC3Count % buttonC3Task + 1;
                        break;
                }
            }

        });
	}

	/**
	 * Jumps to a 1-based step number from token 2 after 5 ms on the main looper: a target of 5
	 * runs index 4. With condition false it returns and executeCommand moves on.
	 */
	private void handleGoto(final int i, final String command) {
		if (condition) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
                    loopCount ++;
					int index = Integer.parseInt(command.split(" ")[2]);
					executeCommand(index - 1, "compileGotoCommand");
				}
			}, 5);
		}
	}

	/**
	 * Resets the LCD to an empty, scrollable, yellow text view with black text, hidden until a
	 * show or text step makes it visible.
	 */
	private void initLcd() {
		findViewById(R.id.imageViewLCD).setVisibility(View.GONE);
		findViewById(R.id.textViewLCD).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.textViewLCD)).setText("");
		findViewById(R.id.textViewLCD).setBackgroundColor(Color.parseColor("#FFFF00"));
		((TextView) findViewById(R.id.textViewLCD)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_lcd));
		((TextView) findViewById(R.id.textViewLCD)).setTextColor(Color.BLACK);
		((TextView) findViewById(R.id.textViewLCD)).setGravity(Gravity.START);
		findViewById(R.id.textViewLCD).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.textViewLCD)).setMovementMethod(new ScrollingMovementMethod());
	}

	/**
	 * Handles graphic steps. The command name holds the step kind, the view name and a value (the
	 * rest, which may contain commas); the kind is matched by substring, so the order of the tests
	 * below decides which branch wins.
	 */
	private void handleGraphic(final int i, String command, String commandName) {
		if (condition) {
            String[] paramName = commandName.split(",");
            final String varName = paramName[0];
            final String viewName = paramName[1];
            final String txtValue = commandName.replace(varName + ","
                    + viewName + ",", "");

            int viewId = viewIdForName(viewName);
            Logger.debug("MainActivity", "compileGraphicCommand: type= " + varName);
            // A P_Sound var step samples the microphone like the SMS var steps and continues only
            // after the value is written to the buffer.
            if (varName.contains("var") && txtValue.equals("P_Sound")) {
                mediaService.startAudioRecording(null);

                noiseRetries = 1;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int noiseLevel = mediaService.getNoiseLevel();
                        if (noiseLevel <= 0 && noiseRetries < 10) {
                            handler.postDelayed(this, 100);
                            noiseRetries++;
                        } else {
                            String outValue = String.valueOf(noiseLevel);
                            if (varName.contains("var")
                                    && !varName.contains("add")) {
                                setButtonText(viewName, outValue, false);
                            } else if (varName.contains("var")
                                    && varName.contains("add")) {
                                setButtonText(viewName, outValue, true);
                            }

                            mediaService.stopAudioRecording();
                            continueAt(i + 1, "");
                        }
                    }
                }, 100);
            } else {

                // "background_color" and "background_image" are tested before plain "back" because
                // both contain it; "show" excludes the text and var kinds so those reach their own
                // branches.
                if (varName.contains("front")) {
                    setViewTextColor(viewId, colorFromName(txtValue));
                } else if (varName
                        .contains("background_color")) {
                    setViewBackground(varName, viewId,  colorFromName(txtValue));
                } else if (varName
                        .contains("background_image")) {
                    setViewImage(viewId, txtValue);
                }

                else if (varName.contains("back")) {
                    setViewBackground(varName, viewId, colorFromName(txtValue));
                }

                else if (varName.contains("show")
                        && !varName.contains("text")
                        && !varName.contains("var")) {
                    // LCD visibility goes through switchLcdMode so lcdTextMode follows it; other
                    // views just change visibility.
                    if (viewName.equals("LCD")) {
                        if (txtValue.equals("On")) {
                            switchLcdMode("LCD");
                        } else if (txtValue.equals("Off")) {
                            switchLcdMode("NONE");
                        }
                    } else {
                        if (txtValue.equals("On")) {
                            setViewVisibility(viewId, View.VISIBLE);
                        } else if (txtValue.equals("Off")) {
                            setViewVisibility(viewId, View.INVISIBLE);
                        }
                    }
                } else if (varName.contains("size")) {
                    setViewTextSize(viewId, Float.parseFloat(txtValue));
                } else if (varName.contains("text")
                        && !varName.contains("add")) {
                    Logger.debug("MainActivity", "Show Text: "+viewName);
                    // Title text goes straight to the toolbar; for buttons and the LCD only the
                    // buffer changes until an update step shows it.
                    if ("Title".equals(viewName)) {
                        setViewText(viewId, txtValue, false);
                    }else {
                        setButtonText(viewName, txtValue, false);
                    }
                } else if (varName.contains("text")
                        && varName.contains("add")) {
                    setButtonText(viewName, txtValue, true);

                } else if (varName.contains("var")
                        && !varName.contains("add")) {
                    String outValue = expandVariables(txtValue);
                    if (Utils.isNumeric(outValue)) {
                        outValue = MathUtils.formatDecimal(outValue, 2);
                    }
                    setButtonText(viewName, outValue, false);
                } else if (varName.contains("var")
                        && varName.contains("add")) {
                    String outValue = expandVariables(txtValue);
                    if (Utils.isNumeric(outValue)) {
                        outValue = MathUtils.formatDecimal(outValue, 2);
                    }
                    setButtonText(viewName, outValue, true);
                }

                else if (varName.contains("image")) {
                    setViewImage(viewId, txtValue);
                }

                else if (varName.contains("clear")) {
                    setButtonText(viewName, "", false);
                    // Clear empties the buffer and then shows the now empty text.
                    setViewText(viewId, bufferForButton(viewName), false);
                }

                else if (varName.contains("align")) {
                    if (txtValue.equals("Left")) {
                        ((TextView) findViewById(viewId)).setGravity(Gravity.LEFT);
                    } else if (txtValue.equals("Middle")) {
                        ((TextView) findViewById(viewId)).setGravity(Gravity.CENTER_HORIZONTAL);
                    } else if (txtValue.equals("Right")) {
                        ((TextView) findViewById(viewId)).setGravity(Gravity.RIGHT);
                    }
                }

                else if (varName.contains("update")) {
                    setViewText(viewId, bufferForButton(viewName), false);
                }

                else if (varName.contains("button_task")) {
                    setButtonTask(viewName, Integer.valueOf(txtValue));
                }
                // Reached by each non-sound branch, including kinds that match no test.
                continueAt(i + 1, "");
            }
		}
	}

	/**
	 * Makes the toolbar the action bar, with a black title and overflow icon on sky blue, titled
	 * "Home".
	 */
	private void setupToolbar() {
		toolbar = findViewById(R.id.toolbar);
		Drawable overFlowDrawable = toolbar.getOverflowIcon();
        if(overFlowDrawable != null){
            Drawable drawable = DrawableCompat.wrap(overFlowDrawable);
            // mutate keeps the tint from changing other users of the same drawable.
            DrawableCompat.setTint(drawable.mutate(), Color.BLACK);
            toolbar.setOverflowIcon(drawable);
        }
		setSupportActionBar(toolbar);
		toolbar.setTitleTextColor(Color.BLACK);
		toolbar.setBackgroundColor(Color.parseColor(Constants.colorSkyBlue));

		setTitle("Home");
	}

    /**
     * Loads an image file from the app's home directory and sets it as the view's background,
     * scaled to 720x1280 without keeping the aspect ratio. A missing file changes nothing;
     * undecodable data or an OutOfMemoryError is logged.
     */
    private void setViewImage(int viewId, String txtValue) {
        View view = findViewById(viewId);
        File imgFile = new File(FileUtils.getHomeDir() + File.separator + txtValue);
        if (imgFile.exists()) {
            Logger.debug("MainActivity","setImage: File exists");
            // The image view sits in the LCD, so the LCD switches to its image layer first.
            if(view instanceof ImageView) {
                switchLcdMode("LCD_IMAGE");
            }
            else if(view instanceof LinearLayout) {
            }

            FileInputStream fis = null;
            BufferedInputStream bufStream = null;
            try {
                fis = new FileInputStream(imgFile);
                bufStream = new BufferedInputStream(fis);

                int size = bufStream.available();
                byte[] buffer = new byte[size];
                bufStream.read(buffer);

                Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, size);
                if (bitmap != null) {
                    Bitmap resized = Bitmap.createScaledBitmap(bitmap, 720, 1280, true);
                    view.setBackground(new BitmapDrawable(getResources(), resized));
                } else {
                    Logger.error("MainActivity", "setImage: cannot decode " + txtValue);
                }

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Logger.error("MainActivity", "OutOfMemoryError");
            } catch (FileNotFoundException e) {
                Logger.error("MainActivity",Utils.getStackTraceString(e));
            } catch (IOException e) {
                Logger.error("MainActivity", Utils.getStackTraceString(e));
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                    if (bufStream != null)
                        bufStream.close();
                } catch (IOException e) {
                    Logger.error("MainActivity", Utils.getStackTraceString(e));
                }
            }
        }
    }

	/**
	 * Handles photo, audio, video, QR and speech steps: file names and enable gates are stored and
	 * continue, while actions go to their own methods, which schedule the next step themselves.
	 * With condition false nothing runs and executeCommand moves on.
	 */
	private void handleMedia(final int i, String command, String commandName) {
		if (commandName.startsWith("photo_file")) {
			if (condition) {
				photoFileName = commandName.replace("photo_file,", "");
				continueAt(i + 1, "");
			}
		} else if (commandName.startsWith("audio_file")) {
			if (condition) {
				audioFileName = commandName.replace("audio_file,", "");
				continueAt(i + 1, "");
			}
		} else if (commandName.startsWith("video_file")) {
			if (condition) {
				videoFileName = commandName.replace("video_file,", "");
				continueAt(i + 1, "");
			}
		} else if (commandName
				.startsWith("photo_enable")) {
			if (condition) {
				// The gate tests the whole command text for "On".
				photoEnabled = command.contains("On");
				continueAt(i + 1, "");
			}
		} else if (commandName
				.startsWith("audio_play_enable")) {
			if (condition) {
				audioPlayEnabled = command.contains("On");
				continueAt(i + 1, "");
			}
		} else if (commandName
				.startsWith("audio_record_enable")) {
			if (condition) {
				audioRecordEnabled = command.contains("On");
				continueAt(i + 1, "");
			}
		} else if (commandName
				.startsWith("video_play_enable")) {
			if (condition) {
				videoPlayEnabled = command.contains("On");
				continueAt(i + 1, "");
			}
		} else if (commandName
				.startsWith("video_record_enable")) {
			if (condition) {
				videoRecordEnabled = command.contains("On");
				continueAt(i + 1, "");
			}
		} else if (commandName
				.startsWith("speech_enable")) {
			if (condition) {
				speechEnabled = command.contains("On");
				continueAt(i + 1, "");
			}
		} else if (commandName
				.startsWith("speech_text_enable")) {
			if (condition) {
				speechToTextEnabled = command.contains("On");
				continueAt(i + 1, "");
			}
		} else if (commandName.startsWith("qr_enable")) {
			if (condition) {
				qrEnabled = command.contains("On");
				continueAt(i + 1, "");
			}
		} else if (commandName.startsWith("photo_capture")) {
			if (condition) {
				capturePhoto(i, command);
			}
		} else if (commandName
				.startsWith("audio_play_state")) {
			if (condition) {
				controlAudioPlay(i, command);
			}
		} else if (commandName
				.startsWith("audio_record_state")) {
			if (condition) {
				controlAudioRecord(i, command);
			}
		} else if (commandName
				.startsWith("video_play_state")) {
			if (condition) {
				controlVideoPlay(i, command);
			}
		} else if (commandName
				.startsWith("video_play_size")) {
			if (condition) {
				videoPlayFullScreen = command.contains("Full");
				continueAt(i + 1, "");
			}
		} else if (commandName
				.startsWith("video_record_state")) {
			if (condition) {
				controlVideoRecord(i, command);
			}
		} else if (commandName
				.startsWith("speech_to_text")) {
			if (condition) {
				startSpeechToText(i, command);
			}
		} else if (commandName
				.startsWith("text_to_speech")) {
			if (condition) {
				textToSpeech(i, command);
			}
		} else if (commandName.startsWith("speech_var")) {
			if (condition) {
				speakVar(i, command);
			}
		}

		else if (commandName
				.startsWith("speech_text_clear")) {
			if (condition) {
				speechText = "";
				continueAt(i + 1, "");
			}
		}

		else if (commandName.startsWith("qr_clear")) {
			if (condition) {
				qrText = "";
				continueAt(i + 1, "");
			}
		}

		else if (commandName.startsWith("qr_scan")) {
			if (condition) {
				scanQr(i, command);
			}
		}

		else if (commandName
				.startsWith("photo_preview")) {
			if (condition) {
				// Token 2 is seconds, so 3 becomes 3000 ms.
				photoPreviewMillis = Integer.valueOf(command.split(" ")[2]) * 1000;
				continueAt(i + 1, "");
			}
		}
	}

	/**
	 * Shows text on a view with "#" turned into a line break. Button is tested before TextView
	 * because Button extends it, and a Toolbar sets the activity title.
	 */
	private void setViewText(int viewId, String text, boolean isAppend) {
		View view = findViewById(viewId);
		if (view instanceof Button) {
			if (isAppend)
				((Button) view).append(text.replace("#", "\n"));
			else
				((Button) view).setText(text.replace("#", "\n"));
		} else if (view instanceof Toolbar) {
			setTitle(text);
		} else if (view instanceof TextView) {
			// In text mode the LCD is switched back from video or image so the text is visible.
			if (lcdTextMode) {
				switchLcdMode("LCD");
			}
			if (isAppend) {
				((TextView) view).append(text.replace("#", "\n"));
            } else {
				((TextView) view).setText(text.replace("#", "\n"));
            }
		}
    }

	/**
	 * Handles color-point steps: learn opens a capture picker and waits for its result, compare
	 * opens a live picker for 1.6 s, and the rest store settings and continue.
	 */
	private void handleRgb(int i, String command, String commandName) {
		Logger.debug("MainActivity", "compileRGBCommand: " + i + "  -  " + command + "  -  " + commandName);
		if (!condition) return;

		if (commandName
				.startsWith("rgb_learn")) {
			Logger.debug("MainActivity", "COMMAND_NAME_RGB_LEARN: isRGBEnable=" + rgbEnabled + "; isCameraOn=" + colorPickerOpen);
			// When disabled or when a picker is already open, rgb_learn just continues; otherwise
			// the REQUEST_COLOR_PICKER result resumes the program after one second.
			if (rgbEnabled && !colorPickerOpen) {
				Intent intent = new Intent(getApplicationContext(),
						ColorPickerActivity.class);
				intent.putExtra("pointNumber", rgbPointNumber);
				intent.putExtra("mode", ColorPickerActivity.MODE_CAPTURE);
				intent.putExtra("rgbFileName", rgbFileName);
				colorPickerOpen = true;
				startActivityForResult(intent, REQUEST_COLOR_PICKER);
			} else {
				continueAt(i + 1, "");
			}
		} else if (commandName
				.startsWith("rgb_enable")) {
			rgbEnabled = command.contains("On");
			continueAt(i + 1, "");
		} else if (commandName
				.startsWith("rgb_preview")) {
			rgbPreviewEnabled = command.contains("On");
			continueAt(i + 1, "");
		} else if (commandName
				.startsWith("rgb_compare")) {
			Logger.debug("MainActivity", "COMMAND_NAME_RGB_COMPARE: isRGBEnable=" + rgbEnabled + "; isCameraOn=" + colorPickerOpen);
			if (rgbEnabled) {
				// An open picker isn't reopened, but the step still waits the 1.6 s before
				// continuing.
				if (!colorPickerOpen) {
					colorPickerOpen = true;
					comparedRgb = null;
					if (rgbPreviewEnabled) {
						Intent intent = new Intent(getApplicationContext(),
								ColorPickerActivity.class);
						intent.putExtra("mode", ColorPickerActivity.MODE_LIVE);
						intent.putExtra("rgbFileName", rgbFileName);
						startActivityForResult(intent, REQUEST_COMPARE_COLOR);
					} else {
						colorPicker = ColorPicker.createWithFlag(
									MainActivity.this,
									ColorPickerActivity.MODE_LIVE,
									rgbPointNumber, rgbFileName, false);
						colorPicker.startPreview();
					}
				}
				// After 1.6 s the picker is closed and the next step starts; colorPickerOpen
				// clears one second later, so a compare started within that second doesn't open a
				// picker.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (rgbPreviewEnabled) {
							finishActivity(REQUEST_COMPARE_COLOR);
						} else {
							colorPicker.hide();
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								colorPickerOpen = false;
							}
						}, 1000);
						executeCommand(i + 1, "");
					}
				}, 1600);
			} else {
				continueAt(i + 1, "");
			}
		} else if (commandName.startsWith("rgb_file")) {
			// The file name is the raw command after "RGB_File = ".
			rgbFileName = command.replace("RGB_File = ", "");
			continueAt(i + 1, "");
		} else if (commandName
				.startsWith("rgb_point")) {
			// The point count follows the step name and an empty field, as in "name,,3".
			rgbPointNumber = Integer.parseInt(commandName.replace(
					commandName.split(",")[0] + ",,", ""));
			continueAt(i + 1, "");
		} else if (commandName
				.startsWith("rgb_tolerance")) {
			String rgbToleranceString = commandName.split(",")[0];
			String target = commandName.split(",")[1];
			String value = commandName.split(",")[2];
			// Point number follows the "RGB_Tolerance_X" prefix
			int pointIndex = Integer.parseInt(target.substring(15))-1;
			Logger.debug("MainActivity","COMMAND_NAME_RGB_TOLERANCE: target=" + target + "; value=" + value + "; pointIndex=" + pointIndex);
			// For example "RGB_Tolerance_G3" gives point 3, row 2, and sets rgbTolerances[2][1].
			if (target.startsWith("RGB_Tolerance_R")) {
				rgbTolerances[pointIndex][0] = Integer.parseInt(value);
			} else if (target
					.startsWith("RGB_Tolerance_G")) {
				rgbTolerances[pointIndex][1] = Integer.parseInt(value);
			} else if (target
					.startsWith("RGB_Tolerance_B")) {
				rgbTolerances[pointIndex][2] = Integer.parseInt(value);
			}
			continueAt(i + 1, "");
		}
	}

	/**
	 * Sets or appends to the text buffer for a button or the LCD; other names are ignored.
	 */
	private void setButtonText(String viewName, String textValue,
			boolean isAppend) {
		switch (viewName) {
            case "ButtonA1":
                if (isAppend) {
                    buttonA1Text += textValue;
                }
                else{
                    buttonA1Text = textValue;
                }

                break;
            case "ButtonA2":
                if (isAppend) {
                    buttonA2Text += textValue;
                }
                else{
                    buttonA2Text = textValue;
                }
                break;
            case "ButtonA3":
                if (isAppend) {
                    buttonA3Text += textValue;
                }
                else{
                    buttonA3Text = textValue;
                }
                break;
            case "ButtonB1":
                if (isAppend) {
                    buttonB1Text += textValue;
                }
                else{
                    buttonB1Text = textValue;
                }
                break;
            case "ButtonB2":
                if (isAppend) {
                    buttonB2Text += textValue;
                }
                else{
                    buttonB2Text = textValue;
                }
                break;
            case "ButtonB3":
                if (isAppend) {
                    buttonB3Text += textValue;
                }
                else{
                    buttonB3Text = textValue;
                }
                break;
            case "ButtonC1":
                if (isAppend) {
                    buttonC1Text += textValue;
                }
                else{
                    buttonC1Text = textValue;
                }
                break;
            case "ButtonC2":
                if (isAppend) {
                    buttonC2Text += textValue;
                }
                else{
                    buttonC2Text = textValue;
                }
                break;
            case "ButtonC3":
                if (isAppend) {
                    buttonC3Text += textValue;
                }
                else{
                    buttonC3Text = textValue;
                }
                break;
            case "LCD":
                if (isAppend) {
                    lcdText += textValue;
                }
                else{
                    lcdText = textValue;
                }
                break;

		}
	}

	/**
	 * Handles random steps; random_value writes a random whole number into a register only when
	 * random is enabled, and continues either way.
	 */
	private void handleRandom(int i, String command, String commandName) {
		if (commandName.startsWith("random_enable")) {
			if (condition) {
				randomEnabled = command.contains("On");
				continueAt(i + 1, "");
			}
		} else if (commandName
				.startsWith("random_range")) {
			if (condition) {
				// An empty bound keeps the current value.
				String[] range = commandName.split(",", -1);
				if (!range[1].isEmpty())
					randomMin = Integer.valueOf(range[1]);
				if (!range[2].isEmpty())
					randomMax = Integer.valueOf(range[2]);
				continueAt(i + 1, "");
			}
		} else if (commandName
				.startsWith("random_value")) {
			if (condition) {
				if (randomEnabled) {
					int valueIndex = Integer.parseInt(commandName.split(",")[1]);
					// Sorting the bounds lets either order work, so bounds 6 and 1 still give 1 to
					// 6.
					int minRandom = Math.min(randomMin, randomMax);
					int maxRandom = Math.max(randomMin, randomMax);

					// Math.random() is in [0, 1), so min + (int)(r * (max - min + 1)) covers
					// min..max; with 1 and 6, r = 0.99 gives 1 + 5 = 6.
					valueRegisters[valueIndex - 1] = minRandom
							+ (int) (Math.random() * ((maxRandom - minRandom) + 1));
                    Logger.debug("MainActivity","Random value = " + valueRegisters[valueIndex - 1]);
				}
				continueAt(i + 1, "");
			}
		}
	}

	/**
	 * Sets a view's text color, or the title color for the toolbar; views that are neither text
	 * views nor toolbars are unchanged.
	 */
	private void setViewTextColor(int viewId, int color) {
		View view = findViewById(viewId);
		if (view instanceof Toolbar) {
			((Toolbar) view).setTitleTextColor(color);
		} else if (view instanceof Button) {
			((Button) view).setTextColor(color);
		} else if (view instanceof EditText) {
			((EditText) view).setTextColor(color);
		} else if (view instanceof TextView) {
			((TextView) view).setTextColor(color);
		}
	}

	/**
	 * Without a ready SIM every SMS command, including settings, is skipped and the program moves
	 * on (while condition is false, executeCommand moves on instead).
	 */
	private void handleSms(final int i, String command, String commandName) {
		if (!Utils.isSimReady(this)) {
			if (condition) {
				continueAt(i + 1, "");
			}
		} else if (commandName.startsWith("sms_enable")) {
			if (condition) {
				smsEnabled = command.contains("On");
				continueAt(i + 1, "");
			}
		} else if (commandName.startsWith("sms_out_text")) {
			if (condition) {
				smsOutText = commandName.replace("sms_out_text,", "");
				continueAt(i + 1, "");
			}
		} else if (commandName.startsWith("sms_add_text")) {
			if (condition) {
				String addText = commandName.replace("sms_add_text,", "");
				smsOutText += addText;
				continueAt(i + 1, "");
			}
		} else if (commandName.startsWith("sms_out_var")) {
			if (condition) {
				String paramName[] = commandName.split(",");
				String sourceData = commandName.replace(
						paramName[0] + "," + paramName[1] + ",", "");
				if (sourceData.equals("P_Sound")) {
					mediaService.startAudioRecording(null);

					noiseRetries = 1;
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							int noiseLevel = mediaService.getNoiseLevel();
							if (noiseLevel <= 0 && noiseRetries < 10) {
								handler.postDelayed(this, 100);
								noiseRetries++;
							} else {
								smsOutText = noiseLevel + "";
								mediaService.stopAudioRecording();
								executeCommand(i + 1, "");
							}
						}
					}, 100);
				} else {
					String outValue = expandVariables(sourceData);
                    if (Utils.isNumeric(outValue)) {
                        outValue = MathUtils.formatDecimal(outValue, 2);
                    }
					smsOutText = outValue;
					continueAt(i + 1, "");
				}
			}
		} else if (commandName.startsWith("sms_add_var")) {
			if (condition) {
				String paramName[] = commandName.split(",");
				String sourceData = commandName.replace(
						paramName[0] + "," + paramName[1] + ",", "");
				if (sourceData.equals("P_Sound")) {
					mediaService.startAudioRecording(null);

					noiseRetries = 1;
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							int noiseLevel = mediaService.getNoiseLevel();
							if (noiseLevel <= 0 && noiseRetries < 10) {
								handler.postDelayed(this, 100);
								noiseRetries++;
							} else {
								smsOutText += noiseLevel;
								mediaService.stopAudioRecording();
								executeCommand(i + 1, "");
							}
						}
					}, 100);
				} else {
					String outValue = expandVariables(sourceData);
                    if (Utils.isNumeric(outValue)) {
                        outValue = MathUtils.formatDecimal(outValue, 2);
                    }
					smsOutText += outValue;
					continueAt(i + 1, "");
				}
			}
		} else if (commandName.startsWith("sms_to")) {
			if (condition) {
				smsTo = commandName.replace("sms_to,", "");
				continueAt(i + 1, "");
			}
		} else if (commandName.startsWith("sms_send")) {
			if (condition) {
				if (smsEnabled) {
					// Each non-empty recipient gets its own send, and an empty text sends nothing.
					String[] allSmsTo = smsTo.split(",");
					for (String recipient : allSmsTo) {
						if (!recipient.isEmpty() && !smsOutText.isEmpty()) {
							// "#" in the stored text becomes a line break in the message, as it
							// does on screen.
							sendSms(recipient, smsOutText.replace("#", "\n"));
						}
					}
					// The next step follows four seconds after the sends, without waiting for the
					// sent or delivered reports.
					runCommandDelayed(i + 1, "", 4000);
				}
				else {
					continueAt(i + 1, "");

				}
			}
		} else if (commandName.startsWith("sms_clear")) {
			if (condition) {
				// Clearing the stored buffers resets what if_sms_in, if_sms_sender and P_SMS_In
				// see.
				AppSettings.putLogicString(MainActivity.this, "sms_buffer", "");
				AppSettings.putLogicString(MainActivity.this,
						"sms_sender_buffer", "");
				continueAt(i + 1, "");
			}
		}
	}

	/**
	 * TextView.setTextSize(float) takes scaled pixels, so a step value of 20 means 20sp.
	 */
	private void setViewTextSize(int viewId, float size) {
		View view = findViewById(viewId);
		if (view instanceof TextView) {
			((TextView) view).setTextSize(size);
		}
	}

	/**
	 * Waits, then runs the next step directly from the main looper. Token 2 is the amount and
	 * token 3 the unit: "sec" multiplies by 1000 and anything else means milliseconds, so 3 sec
	 * waits 3000 ms.
	 */
	private void handleTimer(final int i, String commandName) {
		if (condition) {
			int delayDuration = Integer.parseInt(commandName.split(" ")[2]);
			String value = commandName.split(" ")[3];
			if (value.equals("sec")) {
				delayDuration = delayDuration * 1000;
			}
            Logger.debug("MainActivity", "Delay: " + delayDuration);
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					Logger.debug("MainActivity", "Delay: Done");
					executeCommand(i + 1, "compileTimerCommand");
				}
			}, delayDuration);
		}
	}

	/**
	 * Updates a register, or waits for a time held in a register. The command's space-separated
	 * tokens are: 0 the register (ValueN), 2 the first operand, 3 the operator and 4 the second
	 * operand.
	 */
	private void handleUpdateValue(final int i, String command, String commandName) {
		if (condition) {
			final String commandId = commandName.split(",")[0];
            Logger.debug("MainActivity", "compileUpdateValueCommand:"
					+ commandId);

			final String[] allCommandName = command.split(" ");
			// A command mentioning P_Sound samples the microphone first and does its arithmetic in
			// the poll callback; the step waits until then.
			if (command.contains("P_Sound")) {
				final int valueIndex = Integer.parseInt(allCommandName[0]
                        .replace("Value", ""));
				mediaService.startAudioRecording(null);

				noiseRetries = 1;
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						double noiseLevel = mediaService.getNoiseLevel();
						// The level is accepted once it is positive, or on the tenth poll whatever
						// it is.
						if (noiseLevel > 0 || noiseRetries >= 10) {
							switch (commandId) {
                                case "value_change":
                                    valueRegisters[valueIndex - 1] = noiseLevel;
                                    break;
                                case "value_custom":
                                    double value = Double.parseDouble(allCommandName[4]);
                                    String method = allCommandName[3];
                                    if (method.equals("+"))
                                        valueRegisters[valueIndex - 1] = MathUtils.add2(noiseLevel, value);
                                    else if (method.equals("-"))
                                        valueRegisters[valueIndex - 1] = MathUtils.subtract2(noiseLevel, value);
                                    else if (method.equals("*"))
                                        valueRegisters[valueIndex - 1] = MathUtils.multiply2(noiseLevel, value);
                                    else if (method.equals("/"))
                                        valueRegisters[valueIndex - 1] = MathUtils.divide2(noiseLevel, value);
                                    break;
                                case "set_value_value":
                                    // For set_value_value each operand is the sound level when it
                                    // is P_Sound, otherwise its expanded value.
                                    double value1 = noiseLevel, value2 = noiseLevel;

                                    if (allCommandName[2].equals("P_Sound")) {
                                        value1 = noiseLevel;
                                    } else {
                                        value1 = Double.parseDouble(expandVariables(allCommandName[2]));
                                    }

                                    if (allCommandName[4].equals("P_Sound")) {
                                        value2 = noiseLevel;
                                    } else {
                                        value2 = Double.parseDouble(expandVariables(allCommandName[4]));
                                    }

                                    String operation = allCommandName[3];
                                    if (operation.equals("+"))
                                        valueRegisters[valueIndex - 1] = MathUtils.add2(value1, value2);
                                    else if (operation.equals("-"))
                                        valueRegisters[valueIndex - 1] = MathUtils.subtract2(value1, value2);
                                    else if (operation.equals("*"))
                                        valueRegisters[valueIndex - 1] = MathUtils.multiply2(value1, value2);
                                    else if (operation.equals("/"))
                                        valueRegisters[valueIndex - 1] = MathUtils.divide2(value1, value2);
                                    break;
							}
							mediaService.stopAudioRecording();
							continueAt(i + 1, "");
						} else {
							handler.postDelayed(this, 100);
							noiseRetries++;
						}
					}
				}, 100);
			} else {
				String value;
				switch (commandId) {
                    // A timer taken from a register pauses like "Timer = n sec|msec".
                    case "set_timer_sec_var":
                        timerValues[0] = (int) Double.parseDouble(expandVariables(allCommandName[2]));
                        Logger.debug("MainActivity", "timerValues=" + timerValues[0]);
                        // Seconds are clamped at 0: a register holding 2.9 truncates to 2 and
                        // waits 2000 ms, while -4 waits 0.
                        runCommandDelayed(i + 1, "compileTimerCommand", Math.max(0, timerValues[0]) * 1000);
                        return;
                    case "set_timer_msec_var":
                        timerValues[1] = (int) Double.parseDouble(expandVariables(allCommandName[2]));
                        Logger.debug("MainActivity", "timerValues=" + timerValues[1]);
                        runCommandDelayed(i + 1, "compileTimerCommand", Math.max(0, timerValues[1]));
                        return;
                    // value_modify stores the literal in token 2.
                    case "value_modify":
                        int index = Integer.parseInt(allCommandName[0].replace(
                                "Value", ""));
                        value = allCommandName[2];
                        valueRegisters[index - 1] = Double.parseDouble(value);
                        break;
                    // value_change stores the expanded value of token 2, so it can copy a register
                    // or a sensor.
                    case "value_change":
                        index = Integer.parseInt(allCommandName[0].replace(
                                "Value", ""));
                        valueRegisters[index - 1] = Double.parseDouble(expandVariables(allCommandName[2]));
                        break;
                    // value_custom expands only the first operand and takes the modifier as a
                    // literal; set_value_value below expands both.
                    case "value_custom":
                        index = Integer.parseInt(allCommandName[0].replace(
                                "Value", ""));
                        value = allCommandName[2];
                        String op = allCommandName[3];
                        String modifier = allCommandName[4];

                        if (op.equals("+"))
                            valueRegisters[index - 1] = MathUtils.addStrings(
                                    expandVariables(value), modifier);
                        else if (op.equals("-"))
                            valueRegisters[index - 1] = MathUtils.subtractStrings(
                                    expandVariables(value), modifier);
                        else if (op.equals("*"))
                            valueRegisters[index - 1] = MathUtils.multiplyStrings(
                                    expandVariables(value), modifier);
                        else if (op.equals("/"))
                            valueRegisters[index - 1] = MathUtils.divideStrings(expandVariables(value),
                                    modifier);

                        break;
                    case "set_value_value":
                        index = Integer.parseInt(allCommandName[0].replace(
                                "Value", ""));
                        value = allCommandName[2];
                        op = allCommandName[3];
                        modifier = allCommandName[4];

                        if (op.equals("+"))
                            valueRegisters[index - 1] = MathUtils.addStrings(
                                    expandVariables(value), expandVariables(modifier));
                        else if (op.equals("-"))
                            valueRegisters[index - 1] = MathUtils.subtractStrings(
                                    expandVariables(value), expandVariables(modifier));
                        else if (op.equals("*"))
                            valueRegisters[index - 1] = MathUtils.multiplyStrings(
                                    expandVariables(value), expandVariables(modifier));
                        else if (op.equals("/"))
                            valueRegisters[index - 1] = MathUtils.divideStrings(expandVariables(value),
                                    expandVariables(modifier));
                        break;
				}
				// An unknown step name changes nothing and continues.
				continueAt(i + 1, "");
			}
		}
	}

	/**
	 * The program continues from onActivityResult with the recognised text. If no recogniser
	 * exists or starting it throws, a toast is shown and the program goes on.
	 */
	private void startSpeechToText(int i, String command) {
		if (speechToTextEnabled) {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "en-US");
			try {
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivityForResult(intent, REQUEST_SPEECH);
				} else {
					Toast.makeText(this, "Your device does not support Speech Text",
							Toast.LENGTH_SHORT).show();
					continueAt(i + 1, "");
				}
			} catch (Exception ex) {
				Toast.makeText(this, "Speech Text is not working",
						Toast.LENGTH_SHORT).show();
                Logger.debug("MainActivity", "speech to text not working");
                Logger.error("MainActivity",Utils.getStackTraceString(ex));
				continueAt(i + 1, "");
			}
		} else {
			continueAt(i + 1, "");
		}
	}

	private void controlVibrate(int i, String commandName) {
		if (condition) {
			String vibrateState = commandName.split(" ")[2];
			if (vibrateState.equals("On")) {
				// Starts or cancels a repeating vibration: token 2 "On" starts it and any other
				// value cancels it. The pattern alternates off and on durations in milliseconds,
				// starting with a 0 ms wait, and repeat index 0 loops it until Off or stopLogic
				// cancels it.
				if (!vibrating) {
					((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(new long[] {0,100,1000,300,200,100,500,200,100}, 0);
					vibrating = true;
				}
			} else {
				if (vibrating) {
					((Vibrator) getSystemService(VIBRATOR_SERVICE)).cancel();
					vibrating = false;
				}
			}
			continueAt(i + 1, "");
		}
	}

	/**
	 * Speaks the value of the register or sensor named by token 2 and continues only when the
	 * utterance completes; when speech is disabled it moves on.
	 */
	private void speakVar(final int i, final String commandName) {
		if (speechEnabled) {
			String varName = commandName.split(" ")[2];
			String textToSpeech = expandVariables(varName);
			if (Utils.isNumeric(textToSpeech)) {
                textToSpeech = MathUtils.formatDecimal(textToSpeech, 2);
			}

            Logger.debug("MainActivity", "speechVar: " + textToSpeech);
			mediaService.speak(textToSpeech,
					new TextToSpeech.OnUtteranceCompletedListener() {
						@Override
						public void onUtteranceCompleted(String arg0) {
							continueAt(i + 1, "");
						}
					});
		} else {
			continueAt(i + 1, "");
		}
	}

	/**
	 * Shows one LCD layer: text, image, video or none. Only the text and none modes change
	 * lcdTextMode, so after video or an image the earlier text state is still known.
	 */
	private void switchLcdMode(String mode) {
        Logger.debug("MainActivity", "switchLCDMode: " + mode);
		if (mode.equals("LCD_VIDEO")) {
			findViewById(R.id.imageViewLCD).setVisibility(View.GONE);
			findViewById(R.id.textViewLCD).setVisibility(View.GONE);
			findViewById(R.id.layoutVideoViewLCD).setVisibility(View.VISIBLE);
		} else if (mode.equals("LCD_IMAGE")) {
            findViewById(R.id.textViewLCD).setVisibility(View.GONE);
			findViewById(R.id.layoutVideoViewLCD).setVisibility(View.GONE);
            findViewById(R.id.imageViewLCD).setVisibility(View.VISIBLE);
		} else if (mode.equals("LCD")) {
			findViewById(R.id.imageViewLCD).setVisibility(View.GONE);
			findViewById(R.id.layoutVideoViewLCD).setVisibility(View.GONE);
			findViewById(R.id.textViewLCD).setVisibility(View.VISIBLE);
			lcdTextMode = true;
		} else {
			findViewById(R.id.imageViewLCD).setVisibility(View.GONE);
			// The none mode makes the text view INVISIBLE, keeping its space, while the other
			// layers are GONE.
			findViewById(R.id.textViewLCD).setVisibility(View.INVISIBLE);
			findViewById(R.id.layoutVideoViewLCD).setVisibility(View.GONE);
			lcdTextMode = false;
		}
	}

	/**
	 * Speaks the text after "Text_Speech_Text = " and continues when the utterance completes.
	 */
	private void textToSpeech(final int i, String commandName) {
		String textValue = commandName.replace("Text_Speech_Text = ", "");
		if (speechEnabled) {
			mediaService.speak(textValue,
					new TextToSpeech.OnUtteranceCompletedListener() {
						@Override
						public void onUtteranceCompleted(String arg0) {
							continueAt(i + 1, "");
						}
					});
		} else {
			continueAt(i + 1, "");
		}
	}

	/**
	 * Download-mode check: sends a fresh challenge and waits 2000 ms for an answer. A reply equal
	 * to MyID.buildCheckedId("QB", code) starts downloadCommands; a different reply or a timeout
	 * shows the download-failed dialog.
	 */
	private void startBluetoothVerify() {
        encryptedCode = MyID.generateDlId();
        Logger.debug("MainActivity", "encryptedCode: " + encryptedCode);

		bluetoothSpp.sendAndWait(encryptedCode, true, 2000, new BluetoothSPP.WaitResponseListener() {
            // Only the first of reply or timeout acts; the synchronized handlers and this flag
            // keep the second one from showing another dialog.
            Boolean responded = Boolean.FALSE;

            @Override
            public synchronized void onDataReceived(byte[] data, String message) {
                Logger.debug("MainActivity", "WaitResponseListener.onDataReceived");
                Utils.dismissProgressDialog();
                if (!responded) {
                    responded = Boolean.TRUE;
                    try {
                        String receivedStr = new String(data, "UTF-8");
                        // The controller's line ending is removed before comparing.
                        receivedStr = receivedStr.replace("\r\n", "");
                        Logger.debug("MainActivity", "onActivityResult: receivedStr=" + receivedStr);

                        String validResponse = MyID.buildCheckedId("QB", encryptedCode);
                        if (receivedStr.equals(validResponse)) {
                            MainActivity.this.downloadCommands();
                        } else {
                            MainActivity.this.showDownloadFailed();
                        }
                    } catch (Exception e) {
                        Logger.error("MainActivity",Utils.getStackTraceString(e));
                    }
                }
            }

            @Override
            public synchronized void onTimeout() {
                Logger.debug("MainActivity", "WaitResponseListener.onTimeout");
                if (!responded) {
                    responded = Boolean.TRUE;
                    MainActivity.this.showDownloadFailed();
                }
            }
        });
	}

	/**
	 * Normal-run check: sends a fresh challenge and waits 2000 ms for an answer. A reply matching
	 * the "PA" or the "MJ" form shows the connected reminder, whose OK starts the program; any
	 * other reply or a timeout shows the failed reminder with try-again and contact options.
	 */
	private void verifyController() {
        encryptedCode = MyID.generateQcId();
        Logger.debug("MainActivity", "encryptedCode: " + encryptedCode);

		bluetoothSpp.sendAndWait(encryptedCode, true, 2000, new BluetoothSPP.WaitResponseListener() {
            Boolean responded = Boolean.FALSE;

            @Override
            public synchronized void onDataReceived(byte[] data, String message) {
                Logger.debug("MainActivity", "WaitResponseListener.onDataReceived");
                Utils.dismissProgressDialog();
                if (!responded) {
                    responded = Boolean.TRUE;
                    try {
                        String receivedStr = new String(data, "UTF-8");
                        receivedStr = receivedStr.replace("\r\n", "");
						Logger.debug("MainActivity", "onActivityResult: receivedStr=" + receivedStr);

                        String validResponse = MyID.buildCheckedId("PA", encryptedCode);
                        String validResponse2 = MyID.buildCheckedId("MJ", encryptedCode);
                        if (!receivedStr.equals(validResponse) && !receivedStr.equals(validResponse2)) {
                            showVerifyResult(true);
                        } else {
                            Toast.makeText(
									getApplicationContext(), "Connected",
                                    Toast.LENGTH_LONG).show();
                            showVerifyResult(false);
                        }
                    } catch (Exception e) {
                        Logger.error("MainActivity",Utils.getStackTraceString(e));
                    }
                }
            }

            @Override
            public synchronized void onTimeout() {
                Logger.debug("MainActivity", "WaitResponseListener.onTimeout");
                if (!responded) {
                    responded = Boolean.TRUE;
                    showVerifyResult(true);
                }
            }
        });
	}

	/**
	 * Compares a register or sensor with a literal (if_value_modify) or with another expanded
	 * value (if_value_change). Token 1 is the left name, token 2 the relation and token 3 the
	 * right side.
	 */
	private void checkValue(final int i, String command, String commandName) {
		condition = true;
		String[] paramName = command.split(" ");
		// A P_Sound right side is sampled by polling like the other sound steps; the step waits
		// and continues from the poll.
		if (commandName.equals("if_value_change")
				&& paramName[3].equals("P_Sound")) {
			mediaService.startAudioRecording(null);
			noiseRetries = 1;
			final String param[] = paramName;
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int noiseValue = mediaService.getNoiseLevel();
					double value = Double.parseDouble(expandVariables(param[1]));
					String relation = param[2];

					if (noiseValue > 0 || noiseRetries >= 10) {
						condition = Utils.compareDouble(value, relation, noiseValue);
						mediaService.stopAudioRecording();
						executeCommand(i + 1, "");
					} else {
						handler.postDelayed(this, 100);
						noiseRetries++;
					}
				}
			}, 100);
		} else {
			double value = 0, compareValue = 0;
			String relation = paramName[2];

			if (commandName.equals("if_value_modify")) {
				value = Double.parseDouble(expandVariables(paramName[1]));
				compareValue = Double.parseDouble(paramName[3]);
			} else if (commandName.equals("if_value_change")) {
				value = Double.parseDouble(expandVariables(paramName[1]));
				compareValue = Double.parseDouble(expandVariables(paramName[3]));
			}

			condition = Utils.compareDouble(value, relation, compareValue);
			continueAt(i + 1, "");
		}
	}

	/**
	 * Compares the values named in comma fields 1 and 3 with the relation in field 2; both sides
	 * go through expandVariables.
	 */
	private void checkBufferState(final int i, String command, String commandName) {
		condition = true;
		final String param[] = commandName.split(",");
		String controller = param[1];
        Logger.debug("MainActivity", "useConditionController: controller=" + controller);
		// A phone P_Sound input is sampled by polling instead and compared with the literal in
		// field 3.
		if (commandName.startsWith("if_phone_io_value")
				&& controller.equals("P_Sound")) {
			mediaService.startAudioRecording(null);
			noiseRetries = 1;
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int noiseLevel = mediaService.getNoiseLevel();
					double value = noiseLevel;
					String relation = param[2];
					double compareValue = Double.parseDouble(param[3]);

					if (noiseLevel > 0 || noiseRetries >= 10) {
						condition = Utils.compareDouble(value, relation, compareValue);
						mediaService.stopAudioRecording();
						executeCommand(i + 1, "");
					} else {
						handler.postDelayed(this, 100);
						noiseRetries++;
					}
				}
			}, 100);
		} else {
			double value = Double.parseDouble(expandVariables(param[1]));
			String relation = param[2];
			double compareValue = Double.parseDouble(expandVariables(param[3]));

			condition = Utils.compareDouble(value, relation, compareValue);
			// Phone inputs (names containing "P_") continue after 30 ms, others after 5 ms.
			if (param[1].contains("P_")) {
				runCommandDelayed(i + 1, "", 30);
			} else {
				continueAt(i + 1, "");
			}
		}
	}

	/**
	 * if_qr: "=" needs the scanned text to equal the value exactly, "X=" needs it to differ, and
	 * any other relation leaves condition true.
	 */
	private void checkQr(int i, String command, String commandName) {
		condition = true;
		String paramName[] = commandName.split(",");
		String ifQR = paramName[0];
		String relation = paramName[1];
		// The value is everything after the first two comma fields, so it may contain commas.
		String txtValue = commandName.replace(paramName[0] + ","
				+ paramName[1] + ",", "");
		Logger.debug("MainActivity", "qrTextBuffer:" + qrText + "|txtValue:" + txtValue);
		if (relation.equals("=") && !txtValue.equals(qrText)) {
			condition = false;
		} else if (relation.equals("X=") && txtValue.equals(qrText)) {
			condition = false;
		}
		continueAt(i + 1, "");
	}

	/**
	 * Ends whichever of video recording, audio recording or QR scanning is active, checked in that
	 * order, then re-runs the step at currentLogicIndex, which asked for the stop and now finds
	 * nothing active.
	 */
	private void stopRecording() {
		if (videoRecording == true) {
            Logger.debug("MainActivity", "exit recording video");
			videoRecording = false;
			finishActivity(REQUEST_VIDEO_CAMERA);
			// The video recorder gets 1.5 s and the scanner 0.5 s to close before the torch is
			// restored.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (flashOn) {
						mediaService.turnOnFlash();
					}
					executeCommand(currentLogicIndex, "");
				}
			}, 1500);
		} else if (audioRecording == true) {
            Logger.debug("MainActivity", "exit recording audio");
			audioRecording = false;
			mediaService.stopAudioRecording();
			// Audio stops in place, and the step re-runs after one second.
			runCommandDelayed(currentLogicIndex, "", 1000);
		} else if (qrScanning == true) {
            Logger.debug("MainActivity", "exit scanning");
			qrScanning = false;
			finishActivity(REQUEST_SCAN);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (flashOn) {
						mediaService.turnOnFlash();
					}
					executeCommand(currentLogicIndex, "");
				}
			}, 500);
		} else {
            Logger.debug("MainActivity", "no recording");
		}
	}

	/**
	 * Same relation rules as checkQr, against the last recognised speech.
	 */
	private void checkSpeechText(int i, String command, String commandName) {
		condition = true;
		String paramName[] = commandName.split(",");
		String ifSpeechText = paramName[0];
		String relation = paramName[1];
		String txtValue = commandName.replace(paramName[0] + ","
				+ paramName[1] + ",", "");
        Logger.debug("MainActivity", "speechTextBuffer:" + speechText + "|txtValue:" + txtValue);
		if (relation.equals("=") && !txtValue.equals(speechText)) {
			condition = false;
		} else if (relation.equals("X=") && txtValue.equals(speechText)) {
			condition = false;
		}
		continueAt(i + 1, "");
	}

	/**
	 * Turns a palette name into a color. "Transparent" gives the Constants.unsetValue marker,
	 * which setViewBackground handles for the LCD; unknown names give black.
	 */
	public static int colorFromName(String colorName) {
		switch (colorName) {
            case "White":
                return Color.parseColor(Constants.colorWhite);
            case "Black":
                return Color.parseColor(Constants.colorBlack);
            case "Red":
                return Color.parseColor(Constants.colorRed);
            case "Pink":
                return Color.parseColor(Constants.colorPink);
            case "Orange":
                return Color.parseColor(Constants.colorOrange);
            case "Yellow":
                return Color.parseColor(Constants.colorYellow);
            case "Purple":
                return Color.parseColor(Constants.colorPurple);
            case "Blue":
                return Color.parseColor(Constants.colorBlue);
            case "Green":
                return Color.parseColor(Constants.colorGreen);
            case "Grey":
                return Color.parseColor(Constants.colorLightGray);
            case "Transparent":
                return Constants.unsetValue;
		}
		return Color.parseColor(Constants.colorBlack);
	}

	/**
	 * "On" plays once and "Repeat" loops, either full screen in VideoPlayActivity or inside the
	 * LCD video layer; "Off" stops both. The next step follows at once, not when playback ends.
	 */
	private void controlVideoPlay(int i, String command) {
		String videoState = command.split(" ")[2];
        Logger.debug("videoPlay", "isVideoPlayFull=" + videoPlayFullScreen);
		if (videoState.equals("On")) {
			if (videoPlayEnabled) {
				if (videoPlayFullScreen) {
					Intent intent = new Intent(getApplicationContext(),
							VideoPlayActivity.class);
					intent.putExtra("fileName", videoFileName);
					intent.putExtra("isRepeat", false);
					startActivityForResult(intent, REQUEST_VIDEO_PLAYBACK);
				} else {
					switchLcdMode("LCD_VIDEO");
					mediaService.playVideo(videoFileName, false,
							new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									// After a single inline play, the LCD returns to text if text
									// mode was on; otherwise it hides.
									if (lcdTextMode) {
										switchLcdMode("LCD");
									} else {
										switchLcdMode("NONE");
									}
								}
							});
				}
			}
		} else if (videoState.equals("Repeat")) {
			if (videoPlayEnabled) {
				if (videoPlayFullScreen) {
					Intent intent = new Intent(getApplicationContext(),
							VideoPlayActivity.class);
					intent.putExtra("fileName", videoFileName);
					intent.putExtra("isRepeat", true);
					startActivityForResult(intent, REQUEST_VIDEO_PLAYBACK);
				} else {
					switchLcdMode("LCD_VIDEO");
					mediaService.playVideo(videoFileName, true, null);
				}
			}
		} else if (videoState.equals("Off")) {
			mediaService.stopVideoPlayback();
			if (lcdTextMode) {
				switchLcdMode("LCD");
			} else {
				switchLcdMode("NONE");
			}
			finishActivity(REQUEST_VIDEO_PLAYBACK);
		}
		continueAt(i + 1, "");
	}

	/**
	 * Fixed table from palette colors to the status-bar color used with them; white and any
	 * unlisted color give black.
	 */
	public static int lightenColor(int colorValue) {
		if (colorValue == Color.parseColor(Constants.colorWhite)) {
			return Color.parseColor(Constants.colorBlack);
		} else if (colorValue == Color.parseColor(Constants.colorBlack)) {
			return Color.parseColor(Constants.colorBlack);
		} else if (colorValue == Color.parseColor(Constants.colorRed)) {
			return Color.parseColor("#FF7F7F");
		} else if (colorValue == Color.parseColor(Constants.colorPink)) {
			return Color.parseColor("#FFD6EA");
		} else if (colorValue == Color.parseColor(Constants.colorOrange)) {
			return Color.parseColor("#FFB733");
		} else if (colorValue == Color.parseColor(Constants.colorYellow)) {
			return Color.parseColor("#B2B200");
		} else if (colorValue == Color.parseColor(Constants.colorPurple)) {
			return Color.parseColor("#B797CF");
		} else if (colorValue == Color.parseColor(Constants.colorBlue)) {
			return Color.parseColor("#BAD1ED");
		} else if (colorValue == Color.parseColor(Constants.colorGreen)) {
			return Color.parseColor("#99DFB9");
		} else if (colorValue == Color.parseColor(Constants.colorLightGray)) {
			return Color.parseColor("#CBCBCB");
		} else {
			return Color.parseColor(Constants.colorBlack);
		}
	}

	/**
	 * "Off" closes the recorder and continues after 1.5 s with the torch restored. Any other value
	 * starts recording in VideoRecordActivity and continues at once; that activity's result only
	 * clears videoRecording.
	 */
	private void controlVideoRecord(final int i, String command) {
		String videoState = command.split(" ")[2];
		if (videoState.equals("Off")) {
			videoRecording = false;
			finishActivity(REQUEST_VIDEO_CAMERA);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (flashOn) {
						mediaService.turnOnFlash();
					}
					executeCommand(i + 1, "");
				}
			}, 1500);
		} else {
			if (videoRecordEnabled && !videoRecording) {
				if (audioRecording == true || qrScanning == true) {
					stopRecording();
					return;
				}
				videoRecording = true;

				boolean currentFlashOn = flashOn;
				if (flashOn) {
					mediaService.turnOffFlash();
				}
				Intent intent = new Intent(getApplicationContext(),
						VideoRecordActivity.class);
				intent.putExtra("fileName", videoFileName);
				// "Front" uses the front camera with no flash; other values use the back camera
				// with the saved torch state.
				if (videoState.equals("Front")) {
					intent.putExtra("camera", MediaService.cameraFront);
					intent.putExtra("isFlashOn", false);
				} else {
					intent.putExtra("camera", MediaService.cameraBack);
					intent.putExtra("isFlashOn", currentFlashOn);
				}
				startActivityForResult(intent, REQUEST_VIDEO_CAMERA);
			}
			continueAt(i + 1, "");
		}
	}

    /**
     * Level index for a button background drawable, in the order colorFromName lists the palette;
     * setupButton's default level 9 is light grey. Colors outside the palette give 1, the black
     * entry.
     */
    private int colorIndex(int colorValue) {

        if (colorValue == Color.parseColor(Constants.colorWhite)) {
            return 0;
        } else if (colorValue == Color.parseColor(Constants.colorBlack)) {
            return 1;
        } else if (colorValue == Color.parseColor(Constants.colorRed)) {
            return 2;
        } else if (colorValue == Color.parseColor(Constants.colorPink)) {
            return 3;
        } else if (colorValue == Color.parseColor(Constants.colorOrange)) {
            return 4;
        } else if (colorValue == Color.parseColor(Constants.colorYellow)) {
            return 5;
        } else if (colorValue == Color.parseColor(Constants.colorPurple)) {
            return 6;
        } else if (colorValue == Color.parseColor(Constants.colorBlue)) {
            return 7;
        } else if (colorValue == Color.parseColor(Constants.colorGreen)) {
            return 8;
        } else if (colorValue == Color.parseColor(Constants.colorLightGray)) {
            return 9;
        } else {
            return 1;
        }
    }

    /**
     * Maps a view name from a step to a view id; "Title" uses the toolbar's id, so setupToolbar
     * must have run. Unknown names give -1.
     */
    private int viewIdForName(String viewName) {
	    switch (viewName) {
            case "ButtonA1":
                return R.id.btnA1;
            case "ButtonA2":
                return R.id.btnA2;
            case "ButtonA3":
                return R.id.btnA3;
            case "ButtonB1":
                return R.id.btnB1;
            case "ButtonB2":
                return R.id.btnB2;
            case "ButtonB3":
                return R.id.btnB3;
            case "ButtonC1":
                return R.id.btnC1;
            case "ButtonC2":
                return R.id.btnC2;
            case "ButtonC3":
                return R.id.btnC3;
            case "LCD":
                return R.id.textViewLCD;
			case "LCD_IMAGE":
				return R.id.imageViewLCD;
            case "Title":
                return toolbar.getId();
            case "Background":
                return R.id.mainPage;
        }
        return -1;
	}

	/**
	 * Returns the text buffer for a button or the LCD, and an empty string for other names.
	 */
	private String bufferForButton(String viewName) {
        switch (viewName) {
            case "ButtonA1":
                return buttonA1Text;
            case "ButtonA2":
                return buttonA2Text;
            case "ButtonA3":
                return buttonA3Text;
            case "ButtonB1":
                return buttonB1Text;
            case "ButtonB2":
                return buttonB2Text;
            case "ButtonB3":
                return buttonB3Text;
            case "ButtonC1":
                return buttonC1Text;
            case "ButtonC2":
                return buttonC2Text;
            case "ButtonC3":
                return buttonC3Text;
            case "LCD":
                return lcdText;
            default:
                return "";
        }
	}

	/**
	 * Reads the sticky battery broadcast, which registerReceiver with a null receiver returns
	 * without registering anything, and returns the level as a truncated percentage: level 45 on
	 * scale 100 gives 45.
	 */
	public int getBatteryLevel() {
		Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        Logger.debug("MainActivity", "Battery level = " + level + "; scale = " + scale);
		float batteryPct = (level / (float) scale) * 100;
		return (int) batteryPct;
	}

    /**
     * True when plugged into AC or USB, or when the battery status reports charging.
     */
    public boolean isCharging() {
        Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean batteryCharge = status == BatteryManager.BATTERY_STATUS_CHARGING;

        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
        Logger.debug("MainActivity", "batteryCharge = " + batteryCharge + "; usbCharge = " + usbCharge + "; acCharge = " + acCharge);
            return acCharge ? true : usbCharge ? true : batteryCharge;
    }

	/**
	 * The persisted "is_running" setting is the on/off switch for a run; executeCommand stops
	 * scheduling when it reads false.
	 */
	private boolean isProgramRunning() {
		return AppSettings.getLogicBoolean(MainActivity.this, "is_running",
				Boolean.FALSE);
	}

	private void setAdsEnabled(boolean t) {
	}

    private void setViewVisibility(int viewId, int visibility) {
        findViewById(viewId).setVisibility(visibility);
    }

	protected void sendBluetooth(String cmdString) {
        bluetoothSpp.send(cmdString, true);
	}

    protected void sendBluetoothBytes(byte[] cmdBuf) {
        bluetoothSpp.send(cmdBuf, true);
    }

	/**
	 * Callback used by DatabaseCommands to continue at an index it chooses. It may call from a
	 * timer thread, so the step is posted to the main looper like every other step.
	 */
	@Override
	public void proceed(int i) {
		continueAt(i, "");
	}

	/**
	 * Reports the if-condition flag, not the "is_running" setting.
	 */
	@Override
	public boolean isRunning() {
		return condition;
	}

    /**
     * Stores a reported total in the register named "ValueN"; other names are ignored.
     */
    @Override
    public void reportTotal(String name, int total) {
        if (name.startsWith("Value")) {
            int valueIndex = Integer.parseInt(name
                    .replace("Value", ""));
            valueRegisters[valueIndex - 1] = total;
        }
    }

    protected void exportImage(){
    }

    /**
     * Runs one step. It stops when the run is off or past the last step, records the index, passes
     * over steps that are disabled, incomplete or skipped unless in a temporary login, and
     * otherwise hands the step to a handler by command-name prefix.
     */
    protected synchronized void executeCommand(int index, String mark) {
        if (!isProgramRunning()) {
            Logger.warn("MainActivity", "isRunning = " + isProgramRunning());
            return;
        }
        // Running past the last step ends the program quietly, and "is_running" stays true.
        if (index >= logicObjects.size()) {
            Logger.warn("MainActivity", "mLogicArr size = " + logicObjects.size());
            return;
        }
        LogicObj logicObj = logicObjects.get(index);
        String command = logicObj.getCommand();
        currentLogicIndex = index;
        // && binds tighter than ||, so in a temporary login the step runs whatever its flags.
        if (logicObj.isEnabled() && logicObj.isComplete() && !logicObj.isSkipped() || temporaryLogin) {
            String commandName = EvaluateLogic.toCommandString(command);
            Logger.debug("MainActivity", "----------- START - loopCtn=" + loopCount + "; i=" + index + ";" + mark + "----------------");
            Logger.debug("MainActivity", "compileLogic: " + command + ";idx=" + index);
            Logger.debug("MainActivity", "logicType: " + commandName + "; condition=" + condition);
            // Commands skipped by a false condition fall through to the next index below
            boolean conditionMet = condition;
            // A note does nothing but continue, even with condition false.
            if (commandName.startsWith("note")) {
                continueAt(index + 1, "");
                conditionMet = true;
            } else if (commandName.startsWith("vibrate")) {
                controlVibrate(index, command);
            } else if (commandName.startsWith("flash")) {
                controlFlash(index, command);
            } else if (commandName.startsWith("timer_sec")) {
                handleTimer(index, command);
            } else if (commandName.startsWith("goto")) {
                handleGoto(index, command);
            } else if (commandName.startsWith("if")) {
                handleIf(index, command, commandName);
            } else if (commandName.startsWith("end_if")) {
                // end_if ends a skipped block by setting condition true, then continues after 50
                // ms.
                condition = true;
                runCommandDelayed(index + 1, "", 50);
                conditionMet = true;
            } else if (commandName.startsWith("value") || commandName.startsWith("set_value")
                    || commandName.startsWith("set_timer")) {
                handleUpdateValue(index, command, commandName);
            } else if (commandName.startsWith("controller")) {
                sendControllerCommand(index, command, commandName);
            } else if (commandName.startsWith("photo") || commandName.startsWith("audio")
                    || commandName.startsWith("video") || commandName.startsWith("qr")
                    || commandName.startsWith("speech") || commandName.startsWith("text_to_speech")) {
                handleMedia(index, command, commandName);
            } else if (commandName.startsWith("graphic")) {
                handleGraphic(index, command, commandName);
            } else if (commandName.startsWith("random")) {
                handleRandom(index, command, commandName);
            } else if (commandName.startsWith("gmail")) {
                handleGmail(index, command, commandName);
            } else if (commandName.startsWith("sms")) {
                handleSms(index, command, commandName);
            } else if (commandName.startsWith("file")) {
                deleteFile(index, command, commandName);
            } else if (commandName.startsWith("data_")) {
                DatabaseCommands.runCommand(this, index, commandName, command, this);
            } else if (commandName.startsWith("rgb")) {
                handleRgb(index, command, commandName);
            } else if (commandName.startsWith("cloud")) {
                writeCloudText(index, command, commandName);
            }
            Logger.debug("MainActivity", "----------- END   - loopCtn=" + loopCount + "; i=" + index + ";" + mark + "----------------");
            // With condition false the handlers here return without scheduling, so this call keeps
            // the program moving through the skipped block.
            if (!conditionMet) {
                continueAt(currentLogicIndex + 1, "checkCondition");
            }
            return;
        }
        Logger.debug("MainActivity", "----------- SKIP  - loopCtn=" + loopCount + "; i=" + index + ";" + mark + "----------------");
        Logger.warn("MainActivity", "Ignore command: " + logicObj.getCommand());
        continueAt(index + 1, "");
    }

    /**
     * Posts the next step 5 ms later rather than calling it, so the current step returns first and
     * the call stack doesn't grow over a long run.
     */
    protected synchronized void continueAt(int i, String mark){
        runCommandDelayed(i, mark, 5);
    }

    /**
     * Posting to the main looper moves steps scheduled from Bluetooth, REST or other callbacks
     * onto the UI thread.
     */
    protected synchronized void runCommandDelayed(final int index, final String command, int delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                executeCommand(index, command);
            }
        }, delay);
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

    /**
     * Factory for the controller dialog, overridable by subclasses.
     */
    protected ControllerReminder createControllerReminder() {
        return new ControllerReminder(this);
    }

	/**
	 * OK ends the run through stopLogic; Try again shows progress and repeats the download check.
	 */
	protected void showDownloadFailed(){
        DownloadFailedDialog dialog = new DownloadFailedDialog(this);
        dialog.setActionButtonOK(new BaseDialog.DialogActionButton() {
            @Override
            public void onActionClicked() {
                stopLogic();
            }
        });
        dialog.setActionButtonTryAgain(new BaseDialog.DialogActionButton() {
            @Override
            public void onActionClicked() {
                Utils.showProgress(MainActivity.this, "Connecting to project board");
                startBluetoothVerify();
            }
        });
        dialog.showNonCancelable();
    }

    /**
     * OK ends the run through stopLogic, which restarts the app.
     */
    protected void showDownloadCompleted(){
        DownloadCompletedDialog dialog = new DownloadCompletedDialog(this);
        dialog.setActionButtonOK(new BaseDialog.DialogActionButton() {
            @Override
            public void onActionClicked() {
                stopLogic();
            }
        });
        dialog.showNonCancelable();
    }

    /**
     * failed true shows the failed reminder; false shows the connected reminder, whose OK sends
     * "ok" and starts the program. Contact us uses request code 80, and that result calls
     * stopLogic.
     */
    protected void showVerifyResult(boolean failed){
        if (failed) {
            ControllerVerifyFailedReminder dialog = new ControllerVerifyFailedReminder(this);

            dialog.setActionButtonOK(new BaseDialog.DialogActionButton() {
                @Override
                public void onActionClicked() {
                    MainActivity.this.stopLogic();
                }
            });
            dialog.setActionButtonContactUs(new BaseDialog.DialogActionButton() {
                @Override
                public void onActionClicked() {
                    Intent newActivity = new Intent(MainActivity.this, ContactUsActivity.class);
                    MainActivity.this.startActivityForResult(newActivity, 80);
                }
            });
            dialog.setActionButtonTryAgain(new BaseDialog.DialogActionButton() {
                @Override
                public void onActionClicked() {
                    Utils.showProgress(MainActivity.this, "Connecting to project board");
                    MainActivity.this.verifyController();
                }
            });
            dialog.showNonCancelable();
        } else {
            ControllerConnectedReminder dialog = new ControllerConnectedReminder(this);
            dialog.setActionButtonOK(new BaseDialog.DialogActionButton() {
                @Override
                public void onActionClicked() {
                    onBluetoothConnected();
                }
            });
            dialog.showNonCancelable();
        }
    }

	/**
	 * Ends the run and restarts the app. "is_running" is cleared first, so queued steps become
	 * no-ops. The method then releases media, tells a connected controller "STOPC", unpairs the
	 * controller and stops GPS, sensors and SMS receivers. In the finally block the process is killed
	 * and StartupActivity is launched in a new task, which also resets all static state.
	 */
	protected void stopLogic() {
		Logger.debug("MainActivity", "--- START stopLogic function ---");
		try {
			AppSettings.putLogicBoolean(MainActivity.this, "is_running",
					Boolean.FALSE);
			AppSettings.putLogicString(MainActivity.this, "sms_buffer", "");
			AppSettings.putLogicString(MainActivity.this,
					"sms_sender_buffer", "");
			Logger.info("MainActivity", "Stop vibrate");
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).cancel();

			Logger.info("MainActivity", "Release MediaService");
			mediaService.releaseResources();
			// Only a connected link gets the stop command.
			if (bluetoothSpp.getServiceState() == BluetoothState.STATE_CONNECTED) {
				Logger.info("MainActivity", "Disconnect bluetooth device");
				sendBluetooth("STOPC");

				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						bluetoothSpp.disconnect();
					}
				}, 1000);
				// Nothing notifies this local object, so wait just pauses the calling thread for
				// 1.1 s after STOPC.
				Object lock = new Object();
				synchronized (lock) {
					lock.wait(1100);
				}

			}
			// Unpairing runs whether or not the link was connected.
			Set<BluetoothDevice> pairedDevices = BluetoothAdapter
					.getDefaultAdapter().getBondedDevices();
			if (pairedDevices != null && pairedDevices.size() > 0) {
				for (BluetoothDevice p_device : pairedDevices) {
					if (p_device.getAddress().equals(controllerAddress)) {
						DeviceListActivity.unpairDevice(p_device);
					}
				}
			}

			Logger.info("MainActivity", "Stop GPS");
			locationProvider.stopLocationUpdates();
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}


			if (sensorManager != null) {
				Logger.info("MainActivity", "Unregister sensor event listener");
				sensorManager.unregisterListener(this);
				sensorManager = null;
			}

            // The receivers are registered only in the official build, so only that build
            // unregisters them; a failure to unregister is logged and the stop goes on.
            if ("official".equals(Config.buildType) && smsReceiver != null) {
				Logger.info("MainActivity", "Unregister the SMS receiver");
				try {
					unregisterReceiver(smsReceiver);
					unregisterReceiver(smsSentReceiver);
					unregisterReceiver(smsDeliveredReceiver);
				} catch (Exception ex) {
					Logger.error("MainActivity",Utils.getStackTraceString(ex));
				}
			}

			Logger.info("MainActivity", "Reset buffer");
			bluetoothBuffer.reset();
			qrText = "";
			speechText = "";
			DatabaseCommands.initDefaults();
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Exception ex) {
			Logger.error("MainActivity",Utils.getStackTraceString(ex));
		} finally {
			try {
				// Stored before the restart, so the setting is already true when StartupActivity
				// starts; killing the process then drops all static state.
				AppSettings.putLogicBoolean(MainActivity.this, "IS_RESTART",
						Boolean.TRUE);
                Logger.info("MainActivity",
                        "Restarting application: " + getPackageName());
				Intent i = new Intent(this, StartupActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
                Logger.debug("MainActivity",
                        "killProcess: pid=" + android.os.Process.myPid());
				android.os.Process.killProcess(android.os.Process.myPid());
				finish();
			} catch (Exception ex) {
                Logger.error("MainActivity",Utils.getStackTraceString(ex));
				finish();
			}
		}
	}

	/**
	 * Runs DownloadCommandTask, which hands each data block to sendBluetoothBytes and reports the
	 * end or an error; both outcomes open a dialog that ends in stopLogic or a retry.
	 */
	protected void downloadCommands() {
		DownloadCommandTask task = new DownloadCommandTask(this);
		task.setCallback(new DownloadCommandTask.DownloadCallback() {
			@Override
			public void onError() {
                showDownloadFailed();
			}

			@Override
			public void sendData(byte[] data) {
                sendBluetoothBytes(data);
			}

			@Override
			public void onFinished() {
                showDownloadCompleted();
			}
		});

		task.execute(new String[0]);
	}

    /**
     * Starts the controller connection. If Bluetooth is off, the enable request's result opens the
     * device list; if it is on, the service starts and the device list opens. The chosen device
     * arrives in onActivityResult as REQUEST_CONNECT_DEVICE, and without Bluetooth only a toast
     * appears.
     */
    protected void connectBluetooth() {
        if (!bluetoothSpp.isBluetoothAvailable()) {
            Logger.error("MainActivity", "Bluetooth is not available");
            Toast.makeText(getApplicationContext(),
                    "Bluetooth is not available", Toast.LENGTH_SHORT).show();
        } else {
            if (!bluetoothSpp.isBluetoothEnabled()) {
                Logger.info("MainActivity", "request bluetooth turn on");
                Intent enableIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                Logger.info("MainActivity", "request connect to other device");
                bluetoothSpp.setupService();
                bluetoothSpp.startService(true);
                startActivityForResult(new Intent(getApplicationContext(),
                                DeviceListActivity.class),
                        REQUEST_CONNECT_DEVICE);
            }
        }
    }

    /**
     * Puts program state back to defaults. Static fields outlive an activity instance within a
     * process, so onCreate calls this before building views.
     */
    protected void resetState() {
        currentLogicIndex = -1;
        awaitingControllerReply = false;
        flashOn = false;
        vibrating = false;
        bluetoothBuffer.reset();
        qrText = "";
        lcdText = "";
        buttonA1Text = "A1";
        buttonA2Text = "A2";
        buttonA3Text = "A3";
        buttonB1Text = "B1";
        buttonB2Text = "B2";
        buttonB3Text = "B3";
        buttonC1Text = "C1";
        buttonC2Text = "C2";
        buttonC3Text = "C3";
        photoFileName = "";
        audioFileName = "";
        videoFileName = "";

        photoEnabled = false;
        audioPlayEnabled = false;
        audioRecordEnabled = false;
        videoPlayEnabled = false;
        videoPlayFullScreen = false;
        videoRecordEnabled = false;
        speechEnabled = false;
        speechToTextEnabled = false;
        qrEnabled = false;
        randomEnabled = false;
        gmailEnabled = false;
        smsEnabled = false;

        buttonA1Pressed = false;
        buttonA2Pressed = false;
        buttonA3Pressed = false;
        buttonB1Pressed = false;
        buttonB2Pressed = false;
        buttonB3Pressed = false;
        buttonC1Pressed = false;
        buttonC2Pressed = false;
        buttonC3Pressed = false;

        buttonA1Task = 1;
        buttonA2Task = 1;
        buttonA3Task = 1;
        buttonB1Task = 1;
        buttonB2Task = 1;
        buttonB3Task = 1;
        buttonC1Task = 1;
        buttonC2Task = 1;
        buttonC3Task = 1;
        buttonA1Count = 0;
        buttonA2Count = 0;
        buttonA3Count = 0;
        buttonB1Count = 0;
        buttonB2Count = 0;
        buttonB3Count = 0;
        buttonC1Count = 0;
        buttonC2Count = 0;
        buttonC3Count = 0;

        inpAccX = 0;
        inpAccY = 0;
        inpAccZ = 0;
        proximityValue = 0;
        randomMin = 1;
        randomMax = Integer.MAX_VALUE;
        noiseRetries = 0;
        gmailAccount = "";
        gmailPassword = "";
        gmailFrom = "Test";
        gmailTo = "";
        gmailSubject = "Subject";
        gmailOutText = "Text";
        gmailFile = "";
        smsOutText = "";
        smsTo = "";
    }

    /**
     * Returns a named value as a string, formatted by MathUtils.formatDecimal with 2 places when
     * Utils.isNumeric accepts it.
     */
    @Override
    public String expandVariables(String name) {
        String value = getValueByName(name);
        if (Utils.isNumeric(value)) {
            value = MathUtils.formatDecimal(value, 2);
        }

        return value;
    }

    /**
     * Resolves a name used in steps: literals, clock values, controller inputs, phone sensors, the
     * SMS buffer, location, battery, and finally registers named ValueN.
     */
    protected String getValueByName(String varName) {
        Logger.debug("MainActivity", "getValueByName: " + varName);
        // A leading "-" or digits only mark a literal, returned as given.
        if (varName.startsWith("-")) {
            return varName;
        } else if (TextUtils.isDigitsOnly(varName)) {
            return varName;
        } else {
            switch (varName) {
                // Day indexes day_arrays by Date.getDay, with Sunday as 0, the same order checkDay
                // relies on.
                case "Day":
                    Date date = new Date();
                    int day = date.getDay();
                    String[] items = getResources().getStringArray(R.array.day_arrays);
                    List<String> data = Arrays.asList(items);
                    return data.get(day);

                case "Date":
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                    return sdf.format(new Date());

                case "Time":
                    SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm:ss aa", Locale.US);
                    return sdf1.format(new Date());


                case "C_Ain1":
                    return bluetoothBuffer.getAin1();
                case "C_Ain2":
                    return bluetoothBuffer.getAin2();
                case "C_Ain3":
                    return bluetoothBuffer.getAin3();
                case "C_Ain4":
                    return bluetoothBuffer.getAin4();
                case "C_Ain5":
                    return bluetoothBuffer.getAin5();
                case "C_Ain6":
                    return bluetoothBuffer.getAin6();
                case "C_Ain7":
                    return bluetoothBuffer.getAin7();
                case "C_Ain8":
                    return bluetoothBuffer.getAin8();
                case "C_Ain9":
                    return bluetoothBuffer.getAin9();
                case "C_Din1":
                    return bluetoothBuffer.getDin1();
                case "C_Din2":
                    return bluetoothBuffer.getDin2();
                case "C_Din3":
                    return bluetoothBuffer.getDin3();
                case "C_Din4":
                    return bluetoothBuffer.getDin4();
                case "C_Din5":
                    return bluetoothBuffer.getDin5();
                case "C_Din6":
                    return bluetoothBuffer.getDin6();
                case "C_Din7":
                    return bluetoothBuffer.getDin7();
                case "C_Din8":
                    return bluetoothBuffer.getDin8();

                case "P_X":
                    return String.valueOf(inpAccX);
                case "P_Y":
                    return String.valueOf(inpAccY);
                case "P_Z":
                    return String.valueOf(inpAccZ);
                case "P_QR":
                    return qrText;
                case "P_Proximity":
                    if (proximityValue == 0)
                        return "1";
                    return "0";
                case "P_Compass":
                    return String.valueOf(compassValue);
                // P_Sound blocks the calling thread: up to ten worker threads, each sleeping 100
                // ms before one reading, are started and joined in turn until a positive level is
                // read, so this can take about a second. It returns "-1" when no reading was
                // positive.
                case "P_Sound":
                    mediaService.startAudioRecording(null);
                    noiseLevelValue = -1;

                    int tryCount = 10;

                    Runnable retrieveNoise = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Logger.debug("MainActivity", "getNoiseLevel");
                            int noiseLevel = mediaService.getNoiseLevel();
                            if (noiseLevel > 0) {
                                noiseLevelValue = noiseLevel;
                                mediaService.stopAudioRecording();
                            }
                        }
                    };

                    while (tryCount > 0) {
                        tryCount--;
                        Thread t = new Thread(retrieveNoise);
                        t.start();
                        try {
                            t.join();
                        } catch (InterruptedException e) {
                        }
                        if (noiseLevelValue != -1)
                            break;
                    }

                    Logger.debug("MainActivity", "noiseLevelValue = " + noiseLevelValue);
                    return noiseLevelValue + "";
                case "P_SMS_In":
                    return AppSettings.getLogicString(MainActivity.this,
                            "sms_buffer", "");
                case "P_Speed":
                    return String.valueOf(locationProvider.getSpeed());
                case "P_Latitude":
                    return String.valueOf(locationProvider.getLatitude());
                case "P_Longitude":
                    return String.valueOf(locationProvider.getLongitude());
                case "P_Battery":
                    return String.valueOf(getBatteryLevel());
                case "P_Speech_Text":
                    return speechText;
                case "P_Charge":
                    if (isCharging()) return "1";
                    return "0";
                // Any other name must be ValueN, or parseInt throws NumberFormatException; a
                // register returns double text such as "3.0".
                default:
                    int idx = Integer.parseInt(varName.replace("Value", ""));
                    return String.valueOf(valueRegisters[idx - 1]);
            }
        }
    }

    /**
     * Routes the results of the activities this class starts and resumes the program where the
     * launching step left off.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        Logger.debug("MainActivity", "onActivityResult: requestCode=" + requestCode + ";resultCode=" + resultCode);
        // Returning from the location settings starts the program.
        if (requestCode ==REQUEST_LOCATION_SETTINGS) {
            executeLogic();
        } else if (requestCode == REQUEST_SPEECH) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The first entry, the recognizer's best match, is kept; a cancel keeps the old
                // text, and the program continues either way.
                speechText = result.get(0);
                Logger.debug("MainActivity", "onActivityResult: speechTextBuffer="
                        + speechText);
            }
            continueAt(currentLogicIndex + 1, "");
        } else if (requestCode == REQUEST_CONNECT_DEVICE) {
            if (resultCode == Activity.RESULT_OK) {
                bluetoothSpp
                        .setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
                            @Override
                            public void onDataReceived(byte[] data, String message) {
                                try {
                                    String receivedStr = new String(data, "UTF-8");
                                    receivedStr = receivedStr.replace("\r\n", "");

                                    Logger.debug("MainActivity", "onActivityResult: receivedStr="
                                            + receivedStr);

                                    // A frame that BluetoothBuffer accepts updates the controller
                                    // values; if a Read_Controller is waiting, it also resumes the
                                    // program at the next step.
                                    if (bluetoothBuffer.setFrame(receivedStr)) {
                                        if (awaitingControllerReply) {
                                            awaitingControllerReply = false;
                                            continueAt(currentLogicIndex + 1, "");
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.error("MainActivity",Utils.getStackTraceString(e));
                                }
                            }
                        });

                bluetoothSpp.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
                    @Override
                    public void onDeviceConnected(String name, String address) {
                        // The address is kept for unpairing in stopLogic. After "ok", the check
                        // runs 5 ms later: the download check when runMode has flagFifth, the
                        // normal verification otherwise.
                        controllerAddress = address;
                        sendBluetooth("ok");

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if ((runMode & Constants.flagFifth) == Constants.flagFifth) {
                                    startBluetoothVerify();
                                } else {
                                    verifyController();
                                }
                            }
                        }, 5);
                    }

                    @Override
                    public void onDeviceConnectionFailed() {
                        // On failure the chosen device's bond is removed through the hidden
                        // removeBond method, found by reflection; then the user may close the
                        // activity or pick a device again.
                        Bundle extra = data.getExtras();
                        String address = extra.getString(BluetoothState.EXTRA_DEVICE_ADDRESS);
                        BluetoothAdapter btAdp = BluetoothAdapter.getDefaultAdapter();
                        BluetoothDevice btDevice = btAdp.getRemoteDevice(address);
                        try {
                            boolean result = (Boolean) Class.forName("android.bluetooth.BluetoothDevice")
                                    .getMethod("removeBond").invoke(btDevice);
                            Logger.debug("MainActivity", "removeBond result: " + result);
                        } catch (Exception e) {
                            Logger.error("MainActivity",Utils.getStackTraceString(e));
                        }

                        BluetoothConnectFailedDialog dialog = new BluetoothConnectFailedDialog(MainActivity.this);
                        dialog.setActionButtonClose(new BaseDialog.DialogActionButton() {
                            @Override
                            public void onActionClicked() {
                                finish();
                            }
                        });
                        dialog.setActionButtonTryAgain(new BaseDialog.DialogActionButton() {
                            @Override
                            public void onActionClicked() {
                                Intent i = new Intent(getApplicationContext(),
                                        DeviceListActivity.class);
                                MainActivity.this.startActivityForResult(i, REQUEST_CONNECT_DEVICE);
                            }
                        });
                        dialog.showNonCancelable();
                    }

                    // Any disconnect ends the run and restarts the app.
                    @Override
                    public void onDeviceDisconnected() {
                        Toast.makeText(getApplicationContext(),
                                "Disconnect with project board",
                                Toast.LENGTH_SHORT).show();
                        stopLogic();
                    }
                });

                // Cancelling the progress dialog drops the connection attempt.
                Utils.showProgressDialog(
                        MainActivity.this,
                        "Connecting to project board",
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                bluetoothSpp.disconnect();
                            }
                        });

                bluetoothSpp.connect(data);

            } else {
                // Leaving the device list without a choice closes the activity.
                finish();
            }

        } else if (requestCode == REQUEST_ENABLE_BT) {
            // With Bluetooth now on, the flow continues as in connectBluetooth's enabled branch.
            if (resultCode == Activity.RESULT_OK) {
                bluetoothSpp.setupService();

                bluetoothSpp.startService(true);

                startActivityForResult(new Intent(getApplicationContext(),
                        DeviceListActivity.class), REQUEST_CONNECT_DEVICE);
            } else {
                Toast.makeText(getApplicationContext(),
                        "Bluetooth is not enabled", Toast.LENGTH_SHORT).show();
                finish();
            }

        } else if (requestCode == REQUEST_PHOTO_CAMERA) {
            // After a photo the torch comes back if it was on, and the next step runs one second
            // later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (flashOn) {
                        mediaService.turnOnFlash();
                    }
                    executeCommand(currentLogicIndex + 1, "");
                }
            }, 1000);
        }

        else if (requestCode == REQUEST_VIDEO_CAMERA) {
            Logger.debug("MainActivity", "REQUEST_VIDEO_CAMERA");
            // Recording started without waiting, so its end only clears the flag.
            videoRecording = false;
        }

        else if (requestCode == REQUEST_SCAN) {
            // A scan result replaces qrText; the program already moved on when the scanner opened.
            if (resultCode == RESULT_OK) {
                String scanResult = data.getStringExtra("SCAN_RESULT");
                if (scanResult != null) {
                    qrText = scanResult;
                    Logger.debug("MainActivity", "onActivityResult: qrTextBuffer=" + qrText);
                }
            }
            qrScanning = false;
        }

        else if (requestCode == 300) {
        }

        else if (requestCode == 80) {
            // Code 80 is the contact screen opened from the failed-verification reminder; coming
            // back from it ends the run.
            stopLogic();
        } else if (requestCode == REQUEST_COLOR_PICKER) {
            colorPickerOpen = false;
            if (resultCode == RESULT_OK) {
                Logger.debug("MainActivity", "runningLogicIdx=" + currentLogicIndex);
                Logger.debug("MainActivity", "data=" + data.getStringExtra("pointsLocation"));
            }
            // The learn step waited for this result; the program continues one second later,
            // whatever the result.
            runCommandDelayed(currentLogicIndex + 1, "", 1000);
        } else if (requestCode == REQUEST_COMPARE_COLOR) {
            // The compare step continues on its own timer, so this only clears the flag.
            colorPickerOpen = false;
        }
    }


	/**
	 * Builds the activity and starts the run. A start without extras clears "is_running" and
	 * restarts through StartupActivity; otherwise runMode comes from the extras and is saved as
	 * "RUN_MODE".
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("MainActivity", "--- START onCreate function ---");
        super.onCreate(savedInstanceState);

        try {
            Bundle b = getIntent().getExtras();
            if (b == null) {
                try {
                    AppSettings.putLogicBoolean(this, "is_running", Boolean.FALSE);
                    Logger.info("MainActivity",
                            "Restarting application: " + getPackageName());
                    Intent i = new Intent(this, StartupActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    Logger.debug("MainActivity","killProcess: pid=" + android.os.Process.myPid());
                    android.os.Process.killProcess(android.os.Process.myPid());
                    finish();
                } catch (Exception ex) {
                    Logger.error("MainActivity", Utils.getStackTraceString(ex));
                    finish();
                }
            } else {
                runMode = b.getInt("runMode");
            }

            Logger.debug("MainActivity","runMode: " + runMode);
            AppSettings.putLogicInt(this, "RUN_MODE", runMode);
        } catch (Exception ex) {
            Logger.error("MainActivity",Utils.getStackTraceString(ex));
        }

        // The simulator layout must provide the same view ids, since initViews looks them up in
        // either layout.
        if ((runMode & Constants.flagFourth) == Constants.flagFourth) {
            setContentView(R.layout.activity_main_simulator);
        } else {
            setContentView(R.layout.activity_main);
        }

        // resetState runs before initViews and runLogic, so no value from an earlier instance in
        // this process carries into the new run.
        resetState();

        initViews();

        logicData = new LogicData(this);
        // The program is kept in the settings; a new process starts with an empty list.
        logicData.restoreState();

        // The same flag is handed to LogicUtils.includeDisabled before runLogic calls the
        // LogicUtils step checks.
        temporaryLogin = AppSettings.getEncryptedBoolean(this, "IS_TEMPORARY_LOGIN_RUN", Boolean.FALSE);
        LogicUtils.includeDisabled = temporaryLogin;

        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        if (LogicUtils.hasGpsCommand(MainActivity.this)) {
                            locationProvider.requestLocationUpdates();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                    }
                }).addApi(LocationServices.API).build();

        // These services must exist before runLogic, which reads sensorManager directly and
        // reaches the others through its steps.
        bluetoothSpp = new BluetoothSPP(this);
        mediaService = new MediaService(this);
        locationProvider = new LocationProviderApi(this, apiClient);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        boolean isAdsEnabled = AppSettings.getLogicBoolean(this, "GOOGLE_ADS_ENABLE", Boolean.FALSE);
        setAdsEnabled(isAdsEnabled);

        // With a popup image stored, the run waits until the user taps it; otherwise it starts
        // here.
        if ((runMode & Constants.flagDefault) == Constants.flagDefault) {
            String runoffline_popup_img = AppSettings.getLogicString(this, "RUNOFFLINE_POPUP_IMG", "");
            if (runoffline_popup_img == null || runoffline_popup_img.isEmpty() || runoffline_popup_img.equals("null")) {
                runLogic();
            } else {
                Logger.debug("MainActivity", "show popup content: length=" + runoffline_popup_img.length());
                Utils.showThumbnail(MainActivity.this, runoffline_popup_img,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.dismissDialog();
                                runLogic();
                            }
                        });
            }
        } else {
            runLogic();
        }
    }

	/**
	 * Updates the tilt, proximity and compass values that steps read.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			// Low-pass filter where each reading contributes 20%: from 0, a steady 9.6 reads 1.92
			// after one event.
			final float alpha = 0.8f;

			filteredAccel[0] = alpha * filteredAccel[0] + (1 - alpha) * event.values[0];
			filteredAccel[1] = alpha * filteredAccel[1] + (1 - alpha) * event.values[1];

			// The Z angle uses the raw readings: atan2 gives -180..180 degrees, shifted to 0..360,
			// and the stored value is 359 minus it, so x = 9.8 and y = 0 give 90 and a Z of 269.
			double angleX = Math.atan2(-event.values[0], -event.values[1])
					/ (Math.PI / 180) + 180;
			filteredAccel[2] = 359 - (int) angleX;

			// P_X comes from filtered axis 1 and P_Y from axis 0, with 9.6 taken as 90 degrees:
			// 4.8 gives 45, and 10.0 gives 93, clamped to 90.
			double angleX1 = filteredAccel[1] / 9.6 * 90;
			inpAccX = (int) angleX1;
			if (inpAccX > 90)
				inpAccX = 90;
			if (inpAccX < -90)
				inpAccX = -90;
			final double angleY = filteredAccel[0] / 9.6 * 90;
			inpAccY = (int) angleY;
			if (inpAccY > 90)
				inpAccY = 90;
			if (inpAccY < -90)
				inpAccY = -90;

			inpAccZ = (int) filteredAccel[2];

            Logger.debug("MainActivity", "onSensorChanged:TYPE_ACCELEROMETER - inp_accx=" + inpAccX + ";inp_accy=" + inpAccY + ";inp_accz=" + inpAccZ);
			break;

		case Sensor.TYPE_PROXIMITY:
			proximityValue = (int) event.values[0];
            Logger.debug("MainActivity",
                    "onSensorChanged:TYPE_PROXIMITY - " + proximityValue);
			break;

        case Sensor.TYPE_ORIENTATION:
            // TYPE_ORIENTATION's first value is the azimuth in degrees, read as P_Compass.
            compassValue = (int) event.values[0];

            Logger.debug("MainActivity", "onSensorChanged:TYPE_ORIENTATION - " + compassValue);
            break;
        }
	}

	/**
	 * Back keeps the run going: the task moves to the background and the wake lock is released.
	 */
	@Override
	public void onBackPressed() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        Toast.makeText(MainActivity.this,"Application is still running", Toast.LENGTH_SHORT).show();
        boolean success = moveTaskToBack(true);
        Logger.debug("MainActivity", "moveTaskToBack: " + success);
    }

    /**
     * Clearing "is_running" makes any step still queued stop in executeCommand.
     */
    @Override
    protected void onDestroy() {
        Logger.debug("MainActivity", "--- START onDestroy function ---");
        super.onDestroy();
        AppSettings.putLogicBoolean(MainActivity.this, "is_running", Boolean.FALSE);
    }

    /**
     * Stop ends the run through stopLogic; contact us opens ContactUsActivity without waiting for
     * a result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_stop) {
            stopLogic();
        } else if(id == R.id.action_export_image){
            exportImage();
        } else if (id == R.id.action_contact_us) {
            startActivity(new Intent(this, ContactUsActivity.class));
        }
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Must run after setContentView, because the views are looked up by id.
	 */
	protected void initViews(){
		setupToolbar();
		initLcd();

		setupButton(R.id.btnA1, "A1");
		setupButton(R.id.btnA2, "A2");
		setupButton(R.id.btnA3, "A3");
		setupButton(R.id.btnB1, "B1");
		setupButton(R.id.btnB2, "B2");
		setupButton(R.id.btnB3, "B3");
		setupButton(R.id.btnC1, "C1");
		setupButton(R.id.btnC2, "C2");
		setupButton(R.id.btnC3, "C3");
	}


	/**
	 * Pauses inline video and starts the application's delay timer, which onResume stops again.
	 */
	@Override
	public void onPause() {
		super.onPause();

		mediaService.pausePlayingVideo();
		((M4Application) this.getApplication()).startDelayTimer();

	}

	@Override
	public void onStop() {
		super.onStop();
		Utils.forceGc();

		apiClient.disconnect();
	}

	/**
	 * Connecting here lets location updates begin once the client reports it is connected.
	 */
	@Override
    public void onStart() {
        super.onStart();

        apiClient.connect();
    }

    /**
     * Resuming takes the wake lock again and registers the sensors runLogic selected.
     */
    @Override
    public void onResume() {
        Logger.debug("MainActivity", "--- START onResume function ---");
        super.onResume();
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MainActivity");
        }
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        registerSensors();
        mediaService.resumePlayingVideo();
		((M4Application) this.getApplication()).stopDelayTimer();
    }

    /**
     * Tells the controller "ok", then one second later starts the program and closes the progress
     * dialog.
     */
    protected void onBluetoothConnected(){
        sendBluetooth("ok");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                executeLogic();

                Utils.dismissProgressDialog();
            }
        }, 1000);

    }

    /**
     * Starts the run. With a GPS step and GPS off it returns without starting, and a
     * REQUEST_LOCATION_SETTINGS result calls it again; otherwise it sets "is_running", holds the
     * wake lock and runs step 0 directly.
     */
    protected void executeLogic(){
        Logger.debug("MainActivity", "--- START executeLogic function ---");
        if(LogicUtils.hasGpsCommand(this) && ! Utils.checkGpsEnabled(this)){
            return;
        }
        AppSettings.putLogicBoolean(MainActivity.this,
                "is_running", Boolean.TRUE);

		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
					"MainActivity");
		}
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}

        executeCommand(0, "");
    }

    /**
     * Logs whether a sent SMS part was delivered.
     */
    static class SmsDeliveredReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int resultCode = getResultCode();
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Logger.debug("SMSDeliverReceiver", "SMS delivered");
                    break;
                case Activity.RESULT_CANCELED:
                    Logger.debug("SMSDeliverReceiver", "SMS not delivered");
                    break;
            }
        }
    }

	/**
	 * Logs the send result of each SMS part; codes not listed are logged with their number.
	 */
	static class SmsSentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int resultCode = getResultCode();
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Logger.debug("SMSSentReceiver", "SMS Sent");
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Logger.debug("SMSSentReceiver", "Generic failure");
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    Logger.debug("SMSSentReceiver", "Radio off");
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Logger.debug("SMSSentReceiver", "Null PDU");
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Logger.debug("SMSSentReceiver", "No service");
                    break;
                default:
                    Logger.debug("SMSSentReceiver", "Send ERROR: code=" + getResultCode());
            }
        }
    }
}
