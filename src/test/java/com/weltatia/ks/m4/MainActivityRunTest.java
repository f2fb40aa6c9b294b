/*
 * Runs programs on MainActivity and checks what happens on screen: the LCD text, buttons, the
 * title, the background, vibration and the torch, along with data-file output, cloud text and the
 * contact form. Most tests build the program with RunScreen.run and advance the main looper with
 * RunScreen.idle or idleUntil. The cloud and mail tests first start local servers and sign in,
 * because the program's lines depend on a signed-in user.
 */
package com.weltatia.ks.m4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.m4.authenticate.AuthTestSupport;
import com.weltatia.ks.m4.dataview.CSVDataViewerActivity;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;

/** The run screen and the language on the phone, run through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRunTest {

    @Test
    public void homeScreenRunShowsTheResultAndStopRestartsTheApp() {
        // The program is saved rather than run, so the home screen's Run menu item is what starts
        // MainActivity.
        RunScreen.save("Value1 = 3", "Value2 = Value1 + 2", "If Value2 = 5", "LCD_Show_Text = yes",
                "LCD_Update", "LCD_Show = On", "End If");
        LogicActivity home = org.robolectric.Robolectric.setupActivity(LogicActivity.class);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_run_logic));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // Starts MainActivity with exactly the intent the home screen produced.
        RunScreen screen = RunScreen.startWith(started);
        RunScreen.idle(500);
        assertEquals("yes", screen.lcd());
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.textViewLCD).getVisibility());

        screen.activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_stop));
        Context context = RuntimeEnvironment.getApplication();
        // The default of true means the check fails unless Stop really stored false.
        assertFalse(AppSettings.getLogicBoolean(context, "is_running", true));
        // Stop restarts StartupActivity with FLAG_ACTIVITY_CLEAR_TASK and finishes the run screen.
        Intent restart = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void buttonsTitleBackgroundVibrateFlashAndPressCountsDriveTheScreen() {
        Context context = RuntimeEnvironment.getApplication();
        android.hardware.camera2.CameraCharacteristics back =
                org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
        // A camera that reports a flash unit, so that Flash = On can turn on the torch of camera
        // "0".
        shadowOf(back).set(android.hardware.camera2.CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        android.hardware.camera2.CameraManager cameras =
                (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", back);
        // Goto = 10 loops on the count check, so each click is seen on a later pass through the
        // loop.
        RunScreen screen = RunScreen.run("Flash = On", "ButtonA1_Show_Text = Go", "ButtonA1_Update", "ButtonA1_Back = Red",
                "ButtonA1_Show = On", "ButtonA1_Task = 3", "Title_Text = Counter", "Background_Color = Blue",
                "Vibrate = On",
                "If ButtonA1_Count = 2", "LCD_Show_Text = two", "LCD_Update", "End If", "Goto = 10");
        Button a1 = screen.activity.findViewById(R.id.btnA1);
        assertEquals("Go", a1.getText().toString());
        assertEquals(View.VISIBLE, a1.getVisibility());
        // ButtonA1_Back = Red is expected to set the button background's drawable level to 2.
        assertEquals(2, a1.getBackground().getLevel());
        assertEquals("Counter", ((Toolbar) screen.activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(Color.parseColor("#548DD4"),
                ((ColorDrawable) screen.activity.findViewById(R.id.mainPage).getBackground()).getColor());
        Vibrator vibrator = (Vibrator) screen.activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        a1.performClick();
        RunScreen.idle(200);
        // After one click the count is 1 and nothing shows; the second click brings it to 2 and
        // shows "two".
        assertEquals("", screen.lcd());
        a1.performClick();
        RunScreen.idle(200);
        assertEquals("two", screen.lcd());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundImageFileThatIsNoPictureIsSkippedAndTheProgramGoesOn() throws Exception {
        File notes = new File(FileUtils.getHomeDir(), "notes.jpg");
        notes.getParentFile().mkdirs();
        // With native graphics, decoding these text bytes really fails. The program is expected to
        // skip the image and still show "after".
        Files.write(notes.toPath(), "not a picture".getBytes("UTF-8"));
        RunScreen screen = RunScreen.run("Background_Image = notes.jpg", "LCD_Show_Text = after", "LCD_Update");
        assertEquals("after", screen.lcd());
    }

    @Test
    public void randomRangeWithAnEmptyBoundKeepsTheProgramRunning() {
        // The upper bound after the comma is empty, and the next lines must still run.
        RunScreen screen = RunScreen.run("Random_Range = 1,", "LCD_Show_Text = after", "LCD_Update");
        assertEquals("after", screen.lcd());
    }

    @Test
    public void dataLinesWriteTheFileCountItAndShowItInTheViewer() throws Exception {
        RunScreen screen = RunScreen.run("Data_File = log", "Data_Write_Enable = On", "Value1 = 7",
                "Data_Write_Text = a", "Data_Add_Column", "Data_Write_Var = Value1", "Data_Add_Row",
                "Data_Write_Text = b", "Data_Total_Row = Value2", "Data_Total_Column = Value3",
                "Data_Column_Name = On", "Data_Title_Text = Log", "Data_View = On",
                "LCD_Show_Var = Value3", "LCD_Update");
        File file = new File(FileUtils.getHomeDir(), "log.csv");
        // Columns are separated by a tab and rows by a newline. Value1 is written as 7 in row one,
        // and "b" starts row two.
        assertEquals("a\t7\nb", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        ActivityController<CSVDataViewerActivity> viewer = screen.startedForResult(CSVDataViewerActivity.class, 300);
        assertEquals("Log", viewer.get().getTitle().toString());
        TableLayout table = viewer.get().findViewById(R.id.data_table);
        // Three table rows are expected: the column-name row, whose second cell is "B", followed
        // by the two data rows.
        assertEquals(3, table.getChildCount());
        assertEquals("B", ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("7", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(1)).getText().toString());

        // Data_Total_Column stored 2 in Value3. The LCD shows it once the program gets past
        // Data_View.
        RunScreen.idleUntil(() -> "2".equals(screen.lcd()));
        assertEquals("2", screen.lcd());
    }

    @Test
    public void cloudTextIsWrittenToTheServerAndReadBackInAnIfLine() throws Exception {
        logicwebadmin.LogicWebAdminServer server = logicwebadmin.LogicWebAdminServer.start();
        server.reset();
        com.weltatia.ks.connection.HttpsTrustManager.installTrustSettings();
        final Context context = RuntimeEnvironment.getApplication();
        // A one-element array, so the anonymous callback can set a flag that the test's wait
        // condition reads.
        final boolean[] signedIn = {false};
        // Signed in as the sign-in screen does it: the reply's user and token are kept.
        com.weltatia.ks.service.RestAPI.cloudLogin(context,
                new org.json.JSONObject().put("username", "amy").put("password", "pw").toString(),
                new com.weltatia.ks.service.RestAPI.APIInterface() {
                    @Override
                    public void onSuccess(Object reply) {
                        try {
                            org.json.JSONObject json = new org.json.JSONObject(reply.toString());
                            // Stores the reply's ssoId as USERNAME, which is why the server's
                            // buffer is looked up under "amy".
                            AppSettings.putLogicString(context, "USERNAME", json.getString("ssoId"));
                            AppSettings.putLogicString(context, "TOKEN", json.getString("token"));
                            signedIn[0] = true;
                        } catch (org.json.JSONException e) {
                            throw new AssertionError(e);
                        }
                    }

                    @Override
                    public void onFailure(Object status) {
                    }

                    @Override
                    public void onWarning(Object status) {
                    }
                });
        // Waits on the looper until the sign-in reply has been handled.
        RunScreen.idleUntil(() -> signedIn[0]);
        assertTrue(signedIn[0]);

        RunScreen screen = RunScreen.run("Cloud_Write_Text2 = lights, on", "If Cloud_Read_Text2 = lights, on",
                "LCD_Show_Text = read", "LCD_Update", "End If", "If Cloud_Read_Text3 X= lights, on",
                "LCD_Add_Text = +", "LCD_Update", "End If");
        // Text buffer 2 reads back what was written, so "read" shows. The X= line on buffer 3,
        // which nothing wrote after the server reset, also holds and adds the "+".
        RunScreen.idleUntil(() -> "read+".equals(screen.lcd()));
        assertEquals("read+", screen.lcd());
        assertEquals("lights, on", server.getBuffer("amy", 2));
    }

    @Test
    public void contactUsFromTheMenuSendsTheFormToTheSmtpHostOfTheSignIn() throws Exception {
        com.icegreen.greenmail.util.GreenMail mail = new com.icegreen.greenmail.util.GreenMail(
                com.icegreen.greenmail.util.ServerSetupTest.SMTP);
        mail.start();
        String[][] settings = {{"feedbackSMTPHost", "localhost"},
                {"feedbackSMTPPort", String.valueOf(com.icegreen.greenmail.util.ServerSetupTest.SMTP.getPort())},
                {"feedbackSenderAddr", "feedback@example.com"}, {"feedbackSenderPwd", "secret"},
                {"feedbackReceiverAddr", "support@example.com"}};
        try {
            mail.setUser("feedback@example.com", "feedback@example.com", "secret");
            // The mail settings are passed to the sign-in server as system properties. The finally
            // block clears them again.
            for (String[] setting : settings) System.setProperty("logicwebadmin." + setting[0], setting[1]);
            // The sign-in screen keeps the mail settings of the server's reply.
            AuthTestSupport.server();
            // Signing in with a password stores the mail settings from the server's reply, which
            // the contact form then uses.
            AuthTestSupport.waitForStart(AuthTestSupport.passwordLogin("amy", "secret1"), LogicActivity.class);

            RunScreen screen = RunScreen.run("LCD_Show_Text = hi");
            screen.activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_contact_us));
            Intent started = shadowOf(screen.activity).getNextStartedActivity();
            ContactUsActivity contact = org.robolectric.Robolectric
                    .buildActivity(ContactUsActivity.class, started).setup().get();
            ((TextView) contact.findViewById(R.id.input_subject)).setText("Board");
            ((TextView) contact.findViewById(R.id.input_message)).setText("It <works>");
            ((TextView) contact.findViewById(R.id.input_my_phone)).setText("555");
            ((TextView) contact.findViewById(R.id.input_company)).setText("School");
            shadowOf(contact).setCurrentFocus(contact.findViewById(R.id.input_company));
            contact.findViewById(R.id.btn_send).performClick();

            // Waits up to 5 seconds for one message. The body must contain the message with its
            // angle brackets escaped as HTML entities.
            assertTrue(mail.waitForIncomingEmail(5000, 1));
            jakarta.mail.internet.MimeMessage received = mail.getReceivedMessages()[0];
            assertEquals("Board", received.getSubject());
            assertEquals("support@example.com", received.getAllRecipients()[0].toString());
            assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getBody(received).contains("It &lt;works&gt;"));
            RunScreen.idleUntil(contact::isFinishing);
            assertTrue(contact.isFinishing());
        } finally {
            // Stops the SMTP server and clears the properties even when a check fails, so they do
            // not carry over into other tests.
            mail.stop();
            for (String[] setting : settings) System.clearProperty("logicwebadmin." + setting[0]);
        }
    }
}
