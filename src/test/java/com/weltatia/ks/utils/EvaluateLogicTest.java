package com.weltatia.ks.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.data.CommandData;
import com.weltatia.ks.entity.CommandObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EvaluateLogicTest {

    /**
     * Every command the add screen offers parses to the key its help is filed under, and the
     * group key lists name the keys of their group's commands.
     */
    @Test
    public void everyOfferedCommandParsesToItsRegistryKey() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int[][] groups = {
                {R.array.logic_array_calculate, R.array.logic_array_calculate_name},
                {R.array.logic_array_controller_io, R.array.logic_array_controller_io_name},
                {R.array.logic_array_decide, R.array.logic_array_decide_name},
                {R.array.logic_array_graphic, R.array.logic_array_graphic_name},
                {R.array.logic_array_phone_io, R.array.logic_array_phone_io_name},
                {R.array.logic_array_other, 0}};
        Set<String> offered = new HashSet<>();
        for (int[] group : groups) {
            String[] commands = res.getStringArray(group[0]);
            String[] keys = group[1] == 0 ? null : res.getStringArray(group[1]);
            for (int i = 0; i < commands.length; i++) {
                String key = EvaluateLogic.getCommandKey(commands[i]);
                CommandObj registered = CommandData.get().get(key);
                assertTrue(commands[i] + " -> " + key, registered != null);
                assertEquals(registered.getCommand(), commands[i]);
                if (keys != null) {
                    assertEquals(key, keys[i]);
                }
                offered.add(commands[i]);
            }
        }
        assertEquals(CommandData.get().size(), offered.size());
    }

    @Test
    public void linesParseIntoKeyAndFields() {
        String[][] cases = {
                {"~Turn on", "note,Note,Turn on"},
                {"Value3 = 7", "value_modify,Value3,,,7"},
                {"Value1 = Value2 - 1.5", "value_custom,Value1,Value2,-,1.5"},
                {"Value1 = C_Ain2", "value_change,Value1,C_Ain2"},
                {"Servo2_Var = C_Ain1", "controller_var_servo,Servo2,C_Ain1"},
                {"If C_Ain1_Var >= Value5", "if_buffer_var,C_Ain1,>=,Value5"},
                {"If Time = 12:30:00 PM", "if_time,=,12,30,00,PM"},
                {"If P_QR X= a b", "if_qr,X=,a b"},
                {"If Cloud_Read_Text12 = on", "if_cloud_text,Text12,=,on"},
                {"ButtonB2_Show_Text = a b", "graphic_button_text,ButtonB2,a b"},
                {"LCD_Show_Image = p.jpg", "graphic_lcd_image,LCD_IMAGE,p.jpg"},
                {"Video_Play = Repeat", "video_play_state,2"},
                {"SMS_To = 123,456", "sms_to,123,456"},
                {"Data_Title_Front = Red", "data_view_title_front,Title,Red"},
                {"Data_Write_Var = P_Speed", "data_write_var,P_Speed"},
                {"Random_Range = -5,10", "random_range,-5,10"},
                {"Random_Range = 1,", "random_range,1,"},
                {"Dout13 = On", "nil"},
                {"value1 = 5", "nil"},
        };
        for (String[] c : cases) {
            assertEquals(c[0], c[1], EvaluateLogic.toCommandString(c[0]));
        }
    }

    /** Lines the board has no frame for give null instead of throwing. */
    @Test
    public void linesWithoutFrame() {
        assertNull(EvaluateLogic.toByteCommand("If C_Din3 > 0"));
        assertNull(EvaluateLogic.toByteCommand("If C_Din3_Var = Value1"));
        assertNull(EvaluateLogic.toByteCommand("Value1 = 1.5"));
        assertNull(EvaluateLogic.toByteCommand("Value1 = Value2 * 0.5"));
        assertNull(EvaluateLogic.toByteCommand("If Value1 > 2.5"));
    }
}
