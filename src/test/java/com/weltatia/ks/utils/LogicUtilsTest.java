package com.weltatia.ks.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weltatia.ks.custom.dialog.InCompatibleCommandReminder;
import com.weltatia.ks.customizabletasks.R;

import com.weltatia.ks.data.ExampleData;
import com.weltatia.ks.data.LogicData;
import com.weltatia.ks.entity.ExampleObj;
import com.weltatia.ks.entity.LogicObj;
import com.weltatia.ks.entity.MissingLogicObj;
import com.weltatia.ks.m4.LogicActivity;
import com.weltatia.ks.simulator.components.BaseComponentMicroController;
import com.weltatia.ks.simulator.constant.ComponentType;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LogicUtilsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        LogicUtils.includeDisabled = false;
    }

    /** Opens the lines as the program, with every command in the account's list. */
    private void program(String... lines) {
        JSONArray keys = new JSONArray();
        for (String line : lines) {
            keys.put(line);
        }
        AppSettings.putEncryptedString(context, "LIST_COMMAND_ENABLE", keys.toString());
        new LogicData(context).openProject(new ArrayList<>(Arrays.asList(lines)), "");
    }

    private String missing() {
        StringBuilder found = new StringBuilder();
        for (MissingLogicObj obj : LogicUtils.getMissingLogicObjs(context)) {
            found.append(obj.getCommand()).append('|').append(obj.getExampleFile()).append(';');
        }
        return found.toString();
    }

    @Test
    public void normalizeLineFixesNameCaseAndKeepsFreeText() {
        assertEquals("LCD_Show_Text = Hello you", LogicUtils.formatCommandNames("lcd_show_text = Hello you"));
        assertEquals("ButtonA1_Show = On", LogicUtils.formatCommandNames("buttona1_show = on"));
        assertEquals("If P_QR = hello", LogicUtils.formatCommandNames("if p_qr = hello"));
        assertEquals("If Time = 12:00:00 PM", LogicUtils.formatCommandNames("If Time = 12:00:00 PM"));
        assertEquals("Text_Speech_Text = good day", LogicUtils.formatCommandNames("text_speech_text = good day"));
        assertEquals("Data_Title_Text = my report", LogicUtils.formatCommandNames("Data_Title_Text = my report"));
        assertEquals("Cloud_Write_Text1 = open", LogicUtils.formatCommandNames("cloud_write_text1 = open"));
        assertEquals("Delete_File = photo.jpg", LogicUtils.formatCommandNames("Delete_File = photo.jpg"));
        assertEquals("If Value1 = Button", LogicUtils.formatCommandNames("if value1 = button"));
    }

    /** Each example asset exists, and each of its lines parses and is left as it is. */
    @Test
    public void everyExampleLineIsKeptByNormalizeLineAndParses() throws Exception {
        for (ExampleObj example : ExampleData.get()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(example.getId() + ".txt")));
            int count = 0;
            for (String line; (line = reader.readLine()) != null; count++) {
                assertEquals(example.getId(), line, LogicUtils.formatCommandNames(line));
                assertNotEquals(example.getId() + ": " + line, "nil", EvaluateLogic.toCommandString(line));
            }
            reader.close();
            assertTrue(example.getId(), count > 1);
        }
    }

    @Test
    public void missingCommandChecks() throws Exception {
        program("LCD_Show_Text = Hi", "ButtonB2_Show_Text = Go", "If ButtonB2 = Pressed", "Vibrate = On");
        assertEquals("End If|missing_logic_02.html;LCD_Show = On|missing_logic_05.html;"
                + "LCD_Update|missing_logic_04.html;ButtonB2_Update|missing_logic_06.html;"
                + "ButtonB2_Show = On|missing_logic_07.html;Goto = 1|missing_logic_01.html;", missing());

        program("If C_Din1 = 1", "Dout1 = On", "End If");
        assertEquals("Goto = 1|missing_logic_01.html;Read_Controller|missing_logic_03.html;", missing());

        program("Read_Controller", "Value1 = C_Ain1", "Goto = 1", "ButtonA1_Task = 2");
        assertEquals("If ButtonA1_Count = 1|missing_logic_20.html;ButtonA1_Show = On|missing_logic_07.html;", missing());

        program("If P_SMS_Sender = 123", "Vibrate = On", "End If", "Goto = 1");
        assertEquals("", missing());

        program("SMS_Send");
        assertEquals("SMS_Enable|missing_logic_16.html;SMS_To = 123456789|missing_logic_16.html;", missing());

        // A disabled line is not counted.
        program("LCD_Update", "LCD_Show_Text = Hi");
        new LogicData(context).toggleEnabled(1);
        assertEquals("", missing());
    }

    @Test
    public void incompatibleCommandsOfBoardType6AreListed() {
        program("Dout6 = On", "Dout7 = On", "Servo3 = 90", "If C_Ain5 > 3", "If C_Ain6 > 3", "Value1 = C_Din4");
        Map<Integer, LogicObj> found = LogicUtils.getUnsupportedCommands(context,
                (BaseComponentMicroController) ComponentType.create(context, 6));
        assertEquals(Arrays.asList(2, 3, 5), new ArrayList<>(found.keySet()));
        assertEquals("Servo3 = 90", found.get(3).getCommand());

        InCompatibleCommandReminder reminder = new InCompatibleCommandReminder(
                Robolectric.setupActivity(LogicActivity.class), found);
        reminder.showCancelable();
        ListView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.lvInCompatibleLogic);
        assertEquals("2. Dout7 = On", list.getAdapter().getItem(0));
    }
}
