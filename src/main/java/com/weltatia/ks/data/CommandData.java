/*
 * Builds, once when the class is first initialised, a lookup table from string keys to CommandObj
 * entries, each holding a sample command line, a help sentence and an anchored regular expression
 * that lists tokens such as D40, P61, C1, Data1 or Cloud3. The static block fills one shared
 * HashMap in a single pass and reads Config.buildType at two points to decide whether the
 * SMS-related entries are added. get hands every caller that same map. Nothing else in the class
 * writes to it, so its contents are fixed before any caller can reach get, unless a caller changes
 * the returned map itself.
 */
package com.weltatia.ks.data;

import com.weltatia.ks.entity.CommandObj;
import com.weltatia.ks.utils.Config;

import java.util.HashMap;

/**
 * Holds no instance state: every member is static, so all users share one table through get, and
 * Config.buildType is read only while the static block runs, so changing it afterwards does not
 * add or remove entries.
 */
public class CommandData {

    /**
     * The single table behind get. Java runs static initializers in textual order, so this
     * initializer runs before the static block below and the block always puts into an existing,
     * empty map. Keys are the lookup ids, and the CommandObj values carry the data. HashMap keeps
     * no insertion order, so iterating the map does not follow the order of the puts. No key is
     * put twice, so no entry replaces another, and reordering the puts changes nothing in the
     * finished map.
     */
    private static HashMap<String, CommandObj> commands = new HashMap<String, CommandObj>();

    static{

        /**
         * BEGIN ==============================
         * Define commands
         * ====================================
         */

        /**
         * Commands list
         */
        commands.put("controller_dout", new CommandObj("Dout1 = On", "Turn on or  off DOUT output on the project board.", "^(D40|D41|D42|D44|P61|P63|C1|C2|C3|C4|C5|C6|C12|C13|C14|C15|C16|C22|C23|C47|C48|Cloud3)$"));
        // Every entry has one shape, CommandObj(sample text, description, pattern), where the
        // pattern wraps an alternation of tokens in ^( and )$. Because of the anchors, a
        // whole-string match succeeds only when one alternative covers the entire input. In the
        // controller_dout list above, C12 matches. C10 fails: C1 matches only its first two
        // characters, $ then fails, and no C10 alternative exists to backtrack into.
        commands.put("controller_light", new CommandObj("Pulse1 = 0", "Control output strength of the PWM output pins (e.g. Pulse1, Pulse2) from 0% to 100%.", "^(C33|C34|C35|C36|C37)$"));
        // The variable form sits beside the fixed-value controller_light entry but uses a disjoint
        // token list: C43 and C44 here, against C33 to C37 there. No token matches both patterns.
        commands.put("controller_var_light", new CommandObj("Pulse1_Var = Value1", "Control output strength of the pulse output (e.g. Pulse1) by using a variable (e.g. Value1, C_Ain1).", "^(C43|C44)$"));
        // Tokens are not owned by one entry. C12 to C16 appear both here and in controller_dout,
        // so a given token can match the patterns of several entries, and removing a token from
        // one list leaves the others untouched.
        commands.put("controller_read", new CommandObj("Read_Controller", "Read all digital and analog input pins from the project board.", "^(C7|C8|C9|C10|C11|C12|C13|C14|C15|C16|C17|C18|C19|C20|C21|C22|C23|C24|C25|C26|C27|C28|C29|C30|C31|C32|C36|C37|C41|C42|C44|C46|C47|C48|Data1|Data2|Data3|Data4|Data5|Data6|Data7|Data8|Data9|Data10|Cloud1|Cloud5|Cloud6)$"));
        // The servo list mixes C tokens with Cloud4, so a pattern is not limited to one token
        // prefix. Cloud4 matches here, while Cloud40 would not, because of the closing anchor.
        commands.put("controller_servo", new CommandObj("Servo1 = 0", "Control servo motor (e.g. Servo1) angle on the project board.", "^(C38|C39|C40|C41|C42|Cloud4)$"));
        commands.put("controller_var_servo", new CommandObj("Servo1_Var = Value1", "Control servo motor (e.g. Servo1) angle by using a variable (e.g. Value1, C_Ain1).", "^(C45|C46)$"));
        // This list is long and shares many tokens with the if_ entries below. For example, D20
        // also appears in if_button_pressed and V10 in if_value_change. Adding a token to an if_
        // entry does not add it here, so each list has to be edited on its own.
        commands.put("end_if", new CommandObj("End If", "Terminate any 'if' command.", "^(D20|D21|D23|D24|D25|D26|D27|D28|D29|D30|D31|D32|D33|D34|D35|D36|D39|D40|D41|D42|D43|D44|V3|V5|V7|V9|V10|V11|V12|P2|P3|P9|P13|P14|P19|P29|P30|P31|P32|P37|P39|P40|P41|P42|P43|P44|P45|P46|P60|P61|P62|P63|C3|C4|C5|C6|C9|C10|C11|C12|C13|C14|C15|C16|C17|C18|C19|C20|C21|C22|C23|C28|C29|C30|C31|C32|C35|C36|C37|C39|C40|C41|C42|C43|C44|C45|C46|C47|C48|Data3|Data4|Data5|Data7|Data8|Data9|Data10|Cloud1|Cloud2|Cloud3|Cloud4|Cloud5|Cloud6|Cloud7)$"));
        commands.put("if_button_pressed", new CommandObj("If ButtonA1 = Pressed", "If a specific button (e.g. ButtonA1) is pressed.", "^(D20|D21|D23|D24|D25|D26|D27|D28|D29|D30|D31|D32|V3|V11|P2|P9|P13|P14|P19|P32|P37|P46|C3|C4|C21|C35|C40|Data4|Data5|Data9|Data10|Cloud2)$"));
        // Its token list, D39 to D44, is identical to the one for graphic_button_task further
        // down, so both patterns accept exactly the same six tokens.
        commands.put("if_button_count", new CommandObj("If ButtonA1_Count = 1", "Detect the current counter number of a specific button.", "^(D39|D40|D41|D42|D43|D44)$"));
        commands.put("if_buffer_value", new CommandObj("If C_Ain1 = 0", "If a specific analog sensor value (e.g. C_Ain1) on the project board matches with a specific condition (e.g. = 0, <= 5).", "^(C28|C29|C30|C31|C32|C37|C42|C44|C46|Data8)$"));
        commands.put("if_buffer_var", new CommandObj("If C_Ain1_Var = Value1", "If a specific analog sensor value (e.g. C_Ain1) on the project board matches with a variable (e.g. Value1, C_Ain1).", "^(C47|C48)$"));
        commands.put("if_buffer_state", new CommandObj("If C_Din1 = 1", "If a specific digital sensor value (e.g. C_Din1) on the project board matches with a specific condition (e.g. 1).", "^(C9|C10|C11|C12|C13|C14|C15|C16|C17|C18|C19|C20|C21|C22|C23|C36|C41|Data3|Data7|Cloud1|Cloud5|Cloud6)$"));
        // The reading side of cloud text uses Cloud3, Cloud4 and Cloud7, while cloud_write_text
        // below uses Cloud1, Cloud2, Cloud5 and Cloud6. The two lists share no token.
        commands.put("if_cloud_text", new CommandObj("If Cloud_Read_Text1 = Text", "Read and compare a specific string in the account's cloud storage (using Wifi or dataplan). This function is only available to members who have logged in with a registered account. Only users with the same login account can share (read/write) cloud data.", "^(Cloud3|Cloud4|Cloud7)$"));
        // A one-token pattern such as ^(D33)$ still keeps the group and the anchors, so it matches
        // the string D33 alone and rejects longer strings such as D330 or D33x.
        commands.put("if_date", new CommandObj("If Date = 1-Jan-2016", "If the device date matches wit a specific date (e.g. = 1-Jan-2016, >= 25-May-2016).", "^(D33)$"));
        // Another single-token entry: ^(D34)$ accepts only D34, and the neighbouring if_date and
        // if_hour_value entries take D33 and D35, so these three date and time conditions do not
        // overlap.
        commands.put("if_day", new CommandObj("If Day = Sunday", "If the device day matches wit a specific day (e.g. = Sunday, < Thursday).", "^(D34)$"));
        commands.put("if_hour_value", new CommandObj("If Hour = Value1", "If the device 'Hour', 'Minute' or 'Second' matches with a specific condition (e.g. = Value1, > Value2).", "^(D35)$"));
        commands.put("if_qr", new CommandObj("If P_QR = Text", "If the scanning result of the 'QR_Scan = On' command matches with a specific keyword (e.g. Hello).", "^(P29|P30|P31|P32)$"));
        // Constant-first equals never throws when Config.buildType is null; a null or any other
        // edition leaves both SMS condition keys out of the map, so lookups of them return null.
        if("official".equals(Config.buildType)) {
            commands.put("if_sms_in", new CommandObj("If P_SMS_In = Text", "If the device receives a SMS which matches with a specific keyword (e.g. Hello).", "^(P39|P40|P41|P42|P44)$"));
            // P44 is the only token shared with if_sms_in above, whose list runs P39, P40, P41,
            // P42, P44. This entry takes P43 and P44.
            commands.put("if_sms_sender", new CommandObj("If P_SMS_Sender = 123456789", "If the device receives a SMS from a specific sender (e.g. 123456789).", "^(P43|P44)$"));
        }
        // From here on the puts are unconditional again. Where a put sits inside or outside the
        // build check has no effect on other entries, because HashMap keys are independent.
        commands.put("if_phone_io_value", new CommandObj("If P_Sound = 0", "If the device sensor value (e.g. P_Sound) matches with a specific condition (e.g. = 0, > 80).", "^(D36)$"));
        commands.put("if_speech", new CommandObj("If P_Speech_Text = Text", "If result of the 'Speech_Text' command matches with a specific keyword (e.g. Text).", "^(P45|P46)$"));
        commands.put("if_time", new CommandObj("If Time = 12:00:00 PM", "If the device time matches wit a specific time (e.g. = 12:00:00 PM).", "^(P3|C5|C6|C39)$"));
        commands.put("if_value_modify", new CommandObj("If Value1 = 1", "If the variable (e.g. Value1) matches with a specific integer condition (e.g = 1).", "^(D25|D27|D30|D31|V5|V7|V9|V11|V12|C18|C19|C20|C21|C22|C23|C32|C43|C45|Data3)$"));
        commands.put("if_value_change", new CommandObj("If Value1 = Value2", "If the variable (e.g. Value1) matches with a specific variable condition (e.g = Value2, > Value3).", "^(V10)$"));
        // P60 to P63 here are the same four tokens used by rgb_tolerance, rgb_preview and
        // rgb_compare further down. rgb_file and rgb_enable accept these plus P58 and P59.
        commands.put("if_rgb_matched", new CommandObj("If RGB_P1 = Matched", "Check if the current RGB detected at a point is within the acceptable tolerance from the reference RGB value stored in the file name.", "^(P60|P61|P62|P63)$"));
        // Lists may mix prefixes freely. This one holds D1, D2, D39 and P60, so P60 matches here
        // as well as in the RGB entries.
        commands.put("graphic_background_color", new CommandObj("Background_Color = White", "Set user interface background with a specific color (e.g. White).", "^(D1|D2|D39|P60)$"));
        commands.put("graphic_background_image", new CommandObj("Background_Image = Filename", "Set user interface background with a specific image (e.g. abc.jpg). The image file is extracted from the 'mydata' folder (located in the device's internal storage).", "^(D3|P7|P55)$"));
        commands.put("graphic_button_add_text", new CommandObj("ButtonA1_Add_Text = Text", "Add a text (e.g. Text) in the memory of a specific button (e.g. ButtonA1). Use '#' symbol to skip a line. Use 'ButtonA1_Update' command to display the text .", "^(D37)$"));
        commands.put("graphic_button_add_var", new CommandObj("ButtonA1_Add_Var = Time", "Add a variable (e.g. Time) in the memory of a specific button (e.g. ButtonA1). Use 'ButtonA1_Update' command to display the variable.", "^(D19|D38)$"));
        // Besides D tokens this list holds Cloud2 and Cloud7. Cloud7 also appears in
        // if_cloud_text, so one token can link entries from different groups.
        commands.put("graphic_button_back", new CommandObj("ButtonA1_Back = Red", "Set background color (e.g. Red) of a specific button (e.g. ButtonA1).", "^(D16|D20|Cloud2|Cloud7)$"));
        commands.put("graphic_button_front", new CommandObj("ButtonA1_Front = Black", "Set text color (e.g. Black) of a specific button (e.g. ButtonA1).", "^(D16)$"));
        // This is the broadest of the button patterns. Most tokens used by the other
        // graphic_button entries, for example D16, D22 and D37, also appear here, but that overlap
        // is kept only by the literal lists, not by any shared constant.
        commands.put("graphic_button_show", new CommandObj("ButtonA1_Show = On", "Show a specific button (e.g. ButtonA1) on the user interface.", "^(D14|D15|D16|D17|D18|D19|D20|D21|D22|D23|D24|D25|D26|D27|D28|D29|D30|D31|D32|D36|D37|D38|D39|D40|D41|D42|D43|D44|V3|V11|P2|P9|P13|P14|P19|P32|P37|P46|C3|C4|C21|C35|C40|Data4|Data5|Data9|Data10|Cloud2|Cloud7)$"));
        commands.put("graphic_button_text", new CommandObj("ButtonA1_Show_Text = Text", "Clear and save new text (e.g. Text) in the memory of a specific button (e.g. ButtonA1). Use '#' symbol to skip a line. Use 'ButtonA1_Update' command to display the text.", "^(D17|D19|D22|D24|D25|D26|D27|D28|D29|D30|D31|D32|D37|D38|V3|V11|P13|P14|P19|P32|C3|C4|C21|C35|C40)$"));
        commands.put("graphic_button_var", new CommandObj("ButtonA1_Show_Var = Time", "Clear and display a new variable (e.g. Time) in a specific button (e.g. ButtonA1). Use 'ButtonA1_Update' command to display the variable.", "^(D18)$"));
        commands.put("graphic_button_size", new CommandObj("ButtonA1_Text_Size = 20", "Set text size (e.g. 20) in a specific button (e.g. ButtonA1).", "^(D17|D18|D19)$"));
        // The maximum-counter setting and if_button_count use the identical D39 to D44 list, as
        // noted at that entry.
        commands.put("graphic_button_task", new CommandObj("ButtonA1_Task = 1", "Set maximum counter number for a specific button (e.g. ButtonA1).", "^(D39|D40|D41|D42|D43|D44)$"));
        commands.put("graphic_button_update", new CommandObj("ButtonA1_Update", "Display the memory content of a specific button.", "^(D17|D18|D19|D22|D24|D25|D26|D27|D28|D29|D30|D31|D32|D37|D38|V3|P32|C3|C4|C21|C35|C40)$"));
        commands.put("graphic_button_clear", new CommandObj("ButtonA1_Clear", "Clear the memory content of a specific button and delete the text on the button.", "^(D22)$"));
        commands.put("graphic_lcd_add_text", new CommandObj("LCD_Add_Text = Text", "Add a text (e.g. Text) in the memory of LCD. Use '#' symbol to skip a line. Use 'LCD_Update' command to display the text.", "^(D8|D9|D13|V2|V8|V11|V12|P47|P52|P53|P54|C8|C25|C27|C29|C48|Data6)$"));
        commands.put("graphic_lcd_add_var", new CommandObj("LCD_Add_Var = Time", "Add a variable (e.g. Time) in the memory of LCD. Use 'LCD_Update' command to display the variable.", "^(D12|D13|V2|V3|V8|V13|P28|P47|P52|P53|P54|C8|C25|C27|C48|Data6)$"));
        commands.put("graphic_lcd_align", new CommandObj("LCD_Align = Middle", "Set the alignment of the LCD content (e.g. Middle).", "^(D6|D21|D24|D25|D26|D27|D28|D31)$"));
        commands.put("graphic_lcd_back", new CommandObj("LCD_Back = Red", "Set LCD background with a specific color (e.g. Red).", "^(D5|D23|D30|D31|P31|P32|P41|P44|P45|P46|C9|C10|C28|C30)$"));
        // Only D7 and D8 match here. Both also appear in graphic_lcd_show and graphic_lcd_update,
        // whose lists are far longer.
        commands.put("graphic_lcd_clear", new CommandObj("LCD_Clear", "Clear the memory content of the LCD and delete the text and image on the LCD.", "^(D7|D8)$"));
        commands.put("graphic_lcd_front", new CommandObj("LCD_Front = Black", "Set LCD text with a specific color (e.g. Black).", "^(D5|D23)$"));
        // One of the longest lists, spanning D, V, P, C and Data tokens. Editing it means keeping
        // the ^( prefix, the )$ suffix and the | separators intact, since a stray separator would
        // add an empty alternative that matches the empty string.
        commands.put("graphic_lcd_show", new CommandObj("LCD_Show = On", "Show the LCD on the user interface.", "^(D4|D5|D6|D7|D8|D9|D10|D11|D12|D13|D21|D23|D24|D25|D26|D27|D28|D29|D30|D31|D32|D33|D34|D35|D36|D43|V1|V2|V3|V4|V5|V6|V7|V8|V9|V10|V11|V12|V13|P8|P9|P28|P29|P30|P31|P32|P38|P39|P40|P41|P43|P44|P45|P46|P47|P48|P49|P50|P51|P52|P53|P54|P62|C5|C6|C7|C8|C9|C10|C17|C18|C19|C20|C21|C22|C23|C24|C25|C26|C27|C28|C29|C30|C31|C32|C36|C37|C39|C40|C41|C42|C48|Data6)$"));
        commands.put("graphic_lcd_image", new CommandObj("LCD_Show_Image = Filename", "Display a specific image file (.jpg) on the LCD. The image file is extracted from the 'mydata' folder (located in the device's internal storage).", "^(D10|D32|P8|P9)$"));
        commands.put("graphic_lcd_text", new CommandObj("LCD_Show_Text = Text", "Clear and save new text (e.g. Text) in the memory of LCD. Use '#' symbol to skip a line. Use 'LCD_Update' command to display the text.", "^(D5|D6|D7|D8|D9|D12|D13|D21|D23|V3|V8|V9|V10|V13|P28|P29|P30|P43|P52|P53|P54|P62|C8|C10|C25|C27|C29|C36|C39|C40|C41|C42)$"));
        commands.put("graphic_lcd_var", new CommandObj("LCD_Show_Var = Time", "Clear and save new variable (e.g. Time) in the memory of LCD. Use 'LCD_Update' command to display the variable.", "^(D11|D24|D25|D26|D27|D28|D29|D30|D31|D36|V1|V2|V4|V5|V6|V7|V11|V12|P38|P47|P48|P49|P50|P51|C5|C6|C7|C17|C18|C19|C20|C21|C22|C23|C24|C26|C28|C30|C31|C32|C37|C48|Data6)$"));
        commands.put("graphic_lcd_size", new CommandObj("LCD_Text_Size = 30", "Set text size (e.g. 30) on the LCD.", "^(D6|D7|D8|D11|D12|D13|P28|P62)$"));
        commands.put("graphic_lcd_update", new CommandObj("LCD_Update", "Display the memory content of the LCD.", "^(D6|D7|D8|D9|D11|D12|D13|D21|D23|D24|D25|D26|D27|D28|D29|D30|D31|D36|V1|V2|V3|V4|V5|V6|V7|V8|V9|V10|V11|V12|P28|P29|P30|P31|P62|P63|C5|C6|C7|C8|C10|C17|C18|C19|C20|C21|C22|C23|C24|C25|C26|C27|C28|C29|C30|C31|C32|C36|C37|C39|C40|C41|C42|C48|Data6)$"));
        commands.put("graphic_title_back", new CommandObj("Title_Back = Blue", "Set title bar background with a specific color (e.g. Blue).", "^(D1)$"));
        commands.put("graphic_title_front", new CommandObj("Title_Front = Black", "Set title bar text with a specific color (e.g. Black).", "^(D1)$"));
        commands.put("graphic_title_text", new CommandObj("Title_Text = Title", "Clear and display text (e.g. Text) on the title bar.", "^(D1)$"));
        // This pattern lists every C token from C1 to C48, Data1 to Data10 and Cloud1 to Cloud7,
        // but not every D token. For example, C33 matches, while D1, D3, D6, D17 and D37 do not.
        commands.put("goto", new CommandObj("Goto = 1", "Jump to a specific line (e.g. line 1).", "^(D2|D4|D5|D7|D8|D9|D10|D11|D12|D13|D14|D15|D16|D18|D19|D20|D21|D22|D23|D24|D25|D26|D27|D28|D29|D30|D31|D32|D33|D34|D35|D36|D38|D39|D40|D41|D42|D43|D44|V1|V2|V3|V4|V5|V6|V7|V11|V12|P1|P2|P3|P4|P5|P6|P9|P13|P14|P19|P28|P29|P30|P31|P32|P37|P38|P39|P40|P41|P42|P43|P44|P46|P47|P48|P49|P50|P51|P52|P53|P54|P60|P61|P62|P63|C1|C2|C3|C4|C5|C6|C7|C8|C9|C10|C11|C12|C13|C14|C15|C16|C17|C18|C19|C20|C21|C22|C23|C24|C25|C26|C27|C28|C29|C30|C31|C32|C33|C34|C35|C36|C37|C38|C39|C40|C41|C42|C43|C44|C45|C46|C47|C48|Data1|Data2|Data3|Data4|Data5|Data6|Data7|Data8|Data9|Data10|Cloud1|Cloud2|Cloud3|Cloud4|Cloud5|Cloud6|Cloud7)$"));
        commands.put("timer_sec", new CommandObj("Timer = 1 sec", "Pause the program for a specific duration of time (e.g. 1 sec, 200 msec).", "^(D2|D4|D5|D7|D8|D9|D10|D14|D15|D16|D22|D38|D43|D44|V1|V2|V4|V5|V6|V7|V12|P1|P4|P5|P6|P7|P8|P9|P10|P11|P12|P14|P15|P16|P17|P18|P19|P39|P40|P55|P60|P61|P62|P63|C1|C2|C17|C18|C31|C33|C34|C38|C43|C45|Data1|Data2|Data4|Data5|Data6|Data8|Data9|Data10)$"));
        // Unlike goto, this list has no C token below C43. C1 therefore matches goto's pattern but
        // not this one, and D22 and D37, which goto's list includes or excludes differently, are
        // also missing here.
        commands.put("note", new CommandObj("~Note", "Add a comment or a reminder note in the program.", "^(D1|D2|D3|D4|D5|D6|D7|D8|D9|D10|D11|D12|D13|D14|D15|D16|D17|D18|D19|D20|D21|D23|D24|D25|D26|D27|D28|D29|D30|D31|D32|D33|D34|D35|D36|D38|D39|D40|D41|D42|D43|D44|V1|V2|V3|V4|V5|V6|V7|V8|V9|V10|V11|V12|P1|P2|P3|P4|P5|P6|P7|P8|P9|P10|P11|P12|P13|P14|P15|P16|P17|P18|P19|P28|P29|P30|P31|P32|P33|P34|P35|P36|P37|P38|P39|P40|P41|P42|P43|P44|P45|P46|P47|P48|P49|P50|P51|P52|P53|P54|P55|P57|P58|P59|P60|P61|P62|P63|C43|C44|C45|C46|C47|C48|Data1|Data2|Data3|Data4|Data5|Data6|Data7|Data8|Data9|Data10|Cloud1|Cloud2|Cloud3|Cloud4|Cloud5|Cloud6|Cloud7)$"));
        // The five audio entries share P14: audio_file takes P10 to P14, the play entries P11 to
        // P14, and the record entries P10 and P14. So P14 matches all five patterns, while P10
        // matches only the file and record ones.
        commands.put("audio_file", new CommandObj("Audio_File = Filename", "Set an audio file name (mp3 file) for playing (using 'Audio_Play = On' command) or recording (using 'Audio_Record = On' command) purpose. Extension file name (.mp3) is not required.", "^(P10|P11|P12|P13|P14)$"));
        commands.put("audio_play_state", new CommandObj("Audio_Play = On", "Start or stop playing an audio file (mp3) specified by the 'Audio_File = Filename' command. The audio file is extracted from the 'mydata' folder (located in the device's internal storage).", "^(P11|P12|P13|P14)$"));
        commands.put("audio_play_enable", new CommandObj("Audio_Play_Enable = On", "Enable or disable the 'Audio_Play = On' command.", "^(P11|P12|P13|P14)$"));
        commands.put("audio_record_state", new CommandObj("Audio_Record = On", "Record an audio file (mp3) specified by the 'Audio_File = Filename' command. The recorded audio file will be saved in the 'mydata' folder (located in the device's internal storage).", "^(P10|P14)$"));
        commands.put("audio_record_enable", new CommandObj("Audio_Record_Enable = On", "Enable or disable the 'Audio_Record = On' command.", "^(P10|P14)$"));
        commands.put("cloud_write_text", new CommandObj("Cloud_Write_Text1 = Text", "Store a string in the account's cloud storage (using Wifi or dataplan). This function is only available to members who have logged in with a registered account.Only users with the same login account can share (read/write) cloud data.", "^(Cloud1|Cloud2|Cloud5|Cloud6)$"));
        // The two add entries, data_file, data_write_enable and data_write_var all accept exactly
        // Data1 to Data10. The view, read and write-text entries below accept narrower subsets of
        // these.
        commands.put("data_write_add_col", new CommandObj("Data_Add_Column", "Add a new column in the data file to save data.", "^(Data1|Data2|Data3|Data4|Data5|Data6|Data7|Data8|Data9|Data10)$"));
        commands.put("data_write_add_row", new CommandObj("Data_Add_Row", "Add a new row in the data file to save data.", "^(Data1|Data2|Data3|Data4|Data5|Data6|Data7|Data8|Data9|Data10)$"));
        commands.put("data_file", new CommandObj("Data_File = Filename", "Set a file name (csv file) in 'mydata' folder to read or write data. Extension file name (.csv) is not required. ", "^(Data1|Data2|Data3|Data4|Data5|Data6|Data7|Data8|Data9|Data10)$"));
        // Column naming matches Data9 and Data10, and the row-naming entry after it matches Data10
        // only. Data10 is therefore the one token that matches both.
        commands.put("data_view_col_name_enable", new CommandObj("Data_Column_Name = On", "Lock the first cell of each column as its column's name when viewing a report", "^(Data9|Data10)$"));
        commands.put("data_view_row_name_enable", new CommandObj("Data_Row_Name = On", "Lock the first cell of each row as its row's name when viewing a report", "^(Data10)$"));
        commands.put("data_view_title_text", new CommandObj("Data_Title_Text = Report", "Clear and display text (e.g. Text) on the report title bar.", "^(Data5)$"));
        commands.put("data_view_title_front", new CommandObj("Data_Title_Front = Black", "Set report title bar text with a specific color (e.g. Black).", "^(Data5)$"));
        commands.put("data_view_title_back", new CommandObj("Data_Title_Back = Blue", "Set report title bar background with a specific color (e.g. Blue).", "^(Data5)$"));
        commands.put("data_read_total_col", new CommandObj("Data_Total_Column = Value1", "Count the total data columns in the current file and save the result in a variable (e.g. Value1).", "^(Data6)$"));
        commands.put("data_read_total_row", new CommandObj("Data_Total_Row = Value1", "Count the total data rows in the current file and save the result in a variable (e.g. Value1).", "^(Data6)$"));
        commands.put("data_view_enable", new CommandObj("Data_View = On", "Display the content of a specific file (set by 'Data_File' command) in the report.", "^(Data4|Data5|Data9|Data10)$"));
        commands.put("data_write_enable", new CommandObj("Data_Write_Enable = On", "Enable or disable the 'Data_Write_Text', 'Data_Write_Var', 'Data_Add_Row' and 'Data_Add_Col' commands.", "^(Data1|Data2|Data3|Data4|Data5|Data6|Data7|Data8|Data9|Data10)$"));
        commands.put("data_write_text", new CommandObj("Data_Write_Text = Text", "Save a text in the current cell.", "^(Data7|Data8|Data9|Data10)$"));
        commands.put("data_write_var", new CommandObj("Data_Write_Var = Time", "Save a variable in the current cell.", "^(Data1|Data2|Data3|Data4|Data5|Data6|Data7|Data8|Data9|Data10)$"));
        // P55 here also appears in graphic_background_image and the photo entries, and Data6 to
        // Data10 link it to the data group.
        commands.put("file_delete", new CommandObj("Delete_File = Filename", "Delete a specific file in 'mydata' folder.", "^(P55|Data6|Data7|Data8|Data9|Data10)$"));
        commands.put("flash", new CommandObj("Flash = On", "Turn on or off the device camera's LED.", "^(P4)$"));
        // The capture, enable and file entries for photos share P7, P8, P9, P55 and P57, while
        // photo_preview below narrows to P57 alone.
        commands.put("photo_capture", new CommandObj("Photo_Capture = Front", "Use front or back camera to start capturing a photo file (jpg). The file name is specified by the 'Photo_File = Filename' command. The photo file will be saved in the 'mydata' folder (located in the device's internal storage).", "^(P7|P8|P9|P55|P57)$"));
        commands.put("photo_enable", new CommandObj("Photo_Enable = On", "Enable or disable the 'Photo_Capture = Front' command.", "^(P7|P8|P9|P55|P57)$"));
        commands.put("photo_file", new CommandObj("Photo_File = Filename", "Set a photo file name (jpg file)to capture photo using the 'Photo_Capture = Front' command. Extension file name (.jpg) is not required.", "^(P7|P8|P9|P55|P57)$"));
        commands.put("photo_preview", new CommandObj("Photo_Preview = 5 sec", "Set timer to open and hold the camera preview screen before capturing a photo", "^(P57)$"));
        // The three QR entries and if_qr centre on P29 to P32. qr_enable and qr_scan add P28, so
        // P28 matches those two but not qr_clear or if_qr.
        commands.put("qr_clear", new CommandObj("QR_Clear", "Clear content of the 'P_QR' variable.", "^(P29|P30|P31|P32)$"));
        commands.put("qr_enable", new CommandObj("QR_Enable = On", "Enable or disable the 'QR_Scan = On' command.", "^(P28|P29|P30|P31|P32)$"));
        commands.put("qr_scan", new CommandObj("QR_Scan = On", "Turn on or off the QR code or barcode scanner. The result will be saved in the 'P_QR' variable.", "^(P28|P29|P30|P31|P32)$"));
        // Same constant-first check as the earlier one, so a null build type again skips the
        // block. Between the two checks, an official build holds 122 entries and any other build
        // holds 112, since ten SMS keys are added only under this condition.
        if("official".equals(Config.buildType)) {
            commands.put("sms_add_text", new CommandObj("SMS_Add_Text = Text", "Add text (e.g. Text) to send SMS. Use '#' symbol to skip a line.", "^(P36)$"));
            commands.put("sms_add_var", new CommandObj("SMS_Add_Var = Time", "Add variable (e.g. Time) to send SMS.", "^(P36|P42)$"));
            // sms_clear accepts P38 to P44, a range that overlaps the if_sms entries rather than
            // the P33 to P37 tokens used by sms_enable.
            commands.put("sms_clear", new CommandObj("SMS_Clear", "Clear content of the 'P_SMS_In' and 'P_SMS_Sender' variables.", "^(P38|P39|P40|P41|P42|P43|P44)$"));
            commands.put("sms_enable", new CommandObj("SMS_Enable = On", "Enable or disable the 'SMS_Send' command.", "^(P33|P34|P35|P36|P37)$"));
            commands.put("sms_out_text", new CommandObj("SMS_Out_Text = Text", "Clear and set new text (e.g. Text) to send SMS. Use '#' symbol to skip a line.", "^(P33|P34|P36|P37|P42)$"));
            commands.put("sms_out_var", new CommandObj("SMS_Out_Var = Time", "Clear and set a new variable (e.g. Time) to send SMS.", "^(P35)$"));
            commands.put("sms_send", new CommandObj("SMS_Send", "Send a preset SMS to a destination number. SIM card with SMS credit is required while executing this command.", "^(P33|P34|P35|P36|P37|P42|P43|P44)$"));
            // The sample sets one number, while the description allows several numbers joined by
            // commas. This file stores only that text and does not parse or check numbers.
            commands.put("sms_to", new CommandObj("SMS_To = 123456789", "Set destination number(s) to send SMS. Use ',' to add multiple destination numbers e.g. SMS_To = 123456789,1122334455", "^(P33|P34|P35|P36|P37|P42)$"));
        }
        // The three speech-to-text entries share the list P45 and P46, which is also the token set
        // of if_speech above.
        commands.put("speech_to_text", new CommandObj("Speech_Text", "Turn on speech to text converter and save the result in memory. Internet connection is required while executing this command.", "^(P45|P46)$"));
        commands.put("speech_text_clear", new CommandObj("Speech_Text_Clear", "Clear content of the 'P_Speech_Text' variable.", "^(P45|P46)$"));
        commands.put("speech_text_enable", new CommandObj("Speech_Text_Enable = On", "Enable or disable the 'Speech_Text' command.", "^(P45|P46)$"));
        // The key and the sample text need not share a name: speech_enable holds the
        // Text_Speech_Enable sample, and rgb_learn further down holds RGB_Pick. Lookups go by the
        // key, so renaming a sample leaves every key valid.
        commands.put("speech_enable", new CommandObj("Text_Speech_Enable = On", "Enable or disable the 'Text_Speech_Text' and 'Text_Speech_Var' commands.", "^(P5|P6)$"));
        commands.put("text_to_speech", new CommandObj("Text_Speech_Text = Text", "Convert a specific text (e.g. Hello) to a speech. Please turn on the loudspeaker.", "^(P5)$"));
        commands.put("speech_var", new CommandObj("Text_Speech_Var = Value1", "Convert a specific variable (e.g. Value1) to a speech. Please turn on the loudspeaker.", "^(P6)$"));
        commands.put("vibrate", new CommandObj("Vibrate = On", "Turn on or off the device vibrator.", "^(P1|P2|P3|C11)$"));
        commands.put("video_file", new CommandObj("Video_File = Filename", "Set a video file name (mp4 file) for playing (using 'Video_Play = On' command) or recording (using 'Video_Record = On' command) purpose. Extension file name (.mp4) is not required.", "^(P15|P16|P17|P18|P19)$"));
        // All four play entries accept P16 to P19, and the record entries accept only P15 and P19.
        // So P19 matches every video entry, while P15 matches video_file and the record entries
        // only.
        commands.put("video_play_state", new CommandObj("Video_Play = On", "Start or stop playing a video file (mp4) specified by the 'Video_File = Filename' command. The video file is extracted from the 'mydata' folder (located in the device's internal storage). Please turn on the loudspeaker.", "^(P16|P17|P18|P19)$"));
        commands.put("video_play_enable", new CommandObj("Video_Play_Enable = On", "Enable or disable the 'Video_Play = On' command.", "^(P16|P17|P18|P19)$"));
        commands.put("video_play_size", new CommandObj("Video_Play_Size = Full", "Set the screen size to play a video file (mp4).", "^(P16|P17|P18|P19)$"));
        commands.put("video_record_state", new CommandObj("Video_Record = Front", "Use the front or back camera to start or stop recording a video file (mp4). The file name is specified by the 'Video_File = Filename' command. The video file will be saved in the 'mydata' folder (located in the device's internal storage).", "^(P15|P19)$"));
        commands.put("video_record_enable", new CommandObj("Video_Record_Enable = On", "Enable or disable the 'Video_Record = On' command.", "^(P15|P19)$"));
        // The description is built from two string literals joined with +. Java folds this into
        // one constant at compile time, so the stored description is a single string with no
        // runtime cost.
        commands.put("rgb_file", new CommandObj("RGB_File = Filename", "Set a file name for the RGB picking mode (write RGB value into the file) or RGB compare mode (read RGB value from the file). Extension file name (.dat) is not required." +
                "Set a file name to store results from the RGB picker mode.", "^(P58|P59|P60|P61|P62|P63)$"));
        commands.put("rgb_enable", new CommandObj("RGB_Enable = On", "Enable or disable 'RGB_Learn' and 'RGB_Compare' commands. ", "^(P58|P59|P60|P61|P62|P63)$"));
        // The 1 to 6 bound on points appears only in the help text. This file stores the string
        // and enforces no range on any value.
        commands.put("rgb_point", new CommandObj("RGB_Point = 1", "Set total number of RGB detection points (from 1 to 6) for the RGB picker mode. ", "^(P58|P59)$"));
        // The 0 to 255 bound and the tolerance example live only in the description string.
        // Nothing in this class checks a tolerance value, so any range rule must be applied
        // wherever the command is read.
        commands.put("rgb_tolerance", new CommandObj("RGB_Tolerance_R1 = 50", "Set RGB tolerance value for a RGB detection point (from 0 to 255) under the RGB compare mode. The smaller the tolerance value, the more sensitive RGB detection is. For example, if R1 value (i.e. R value at point 1 stored in filename) is 100 and RGB tolerance vaue is 50, any value in the range of 50 to 150 is considered matching with the reference value.", "^(P60|P61|P62|P63)$"));
        commands.put("rgb_learn", new CommandObj("RGB_Pick", "Start RGB picker mode to detect RGB at predefined locations using the back (main) camera. ", "^(P58|P59)$"));
        commands.put("rgb_preview", new CommandObj("RGB_Preview = Off", "Turn on or off the RGB preview screen under the RGB compare mode.", "^(P60|P61|P62|P63)$"));
        commands.put("rgb_compare", new CommandObj("RGB_Compare", "Start RGB compare mode to compare current RGB detected at predefined locations with those stored in the file name. ", "^(P60|P61|P62|P63)$"));
        commands.put("random_value", new CommandObj("Random = Value1", "Generate a random value and save it in a variable (e.g. Value1).", "^(V1|V2|V3|V12)$"));
        commands.put("random_enable", new CommandObj("Random_Enable = On", "Enable or disable the 'Random = Value1' command.", "^(V1|V2|V3|V12)$"));
        // The upper bound in the sample, 2147483647, is Integer.MAX_VALUE, the largest int value,
        // so the sample range spans every positive int.
        commands.put("random_range", new CommandObj("Random_Range = 1,2147483647", "Set random value range (e.g. From 1 to 2147483647) for the 'Random = Value1'", "^(V1|V2|V3|V12)$"));
        // The pattern argument continues on the next line. It is still a single literal, so it
        // forms one regular expression like the others.
        commands.put("value_modify", new CommandObj("Value1 = 0", "Set variable value (e.g. Value1) with an integer (e.g. 0)",
                "^(D24|D25|D26|D27|D29|D30|D31|D35|V4|V5|V6|V7|V8|V9|V10|V11|V12|V13|P6|C17|C18|C19|C20|C21|C22|C23|C32|C43|C45|C47|Data3)$"));
        commands.put("value_change", new CommandObj("Value1 = Value2", "Set variable value (e.g. Value1) with a variable (e.g. Value2)", "^(V10|V13|C26)$"));
        // As with value_modify, the pattern is passed on the following line. Its list includes
        // C26, which value_change also accepts, while value_modify does not list it.
        commands.put("value_custom", new CommandObj("Value1 = Value2 + 1", "Set the first variable value (e.g. Value1) with calculation result of the the second variable value and an integer (e.g. Value2 + 1, Value3 - 9).",
                "^(D24|D25|D26|D27|D28|D29|D30|D31|V4|V5|V6|V7|V11|V13|P6|C17|C18|C19|C20|C21|C22|C23|C26|C31|C32|C43|C45)$"));
        // The only token here is V8, which also appears in graphic_lcd_add_text,
        // graphic_lcd_add_var and graphic_lcd_show. So V8 matches several entries even though only
        // this one sets a variable from two variables.
        commands.put("set_value_value", new CommandObj("Value1 = Value2 + Value3", "Set the first variable value (e.g. Value1) with calculation result of the the second variable value and third variable value (e.g. Value2 + Value3, Value5 * Value8).", "^(V8)$"));

        // Unlike every other entry, this one and the next pass empty strings for both the
        // description and the pattern, instead of a help sentence and an anchored token list.
        commands.put("set_timer_sec_var", new CommandObj("Timer_Sec_Var = Value1", "", ""));
        commands.put("set_timer_msec_var", new CommandObj("Timer_Msec_Var = Value1", "", ""));

        /**
         * END =================================
         * Define commands
         * ====================================
         */
    }

    /**
     * Returns the field itself, not a copy, so every caller sees and can change the same map. Any
     * put or remove through the result affects all later callers. HashMap is not synchronised, so
     * concurrent changes need outside locking. A key that was never put, including the SMS keys in
     * a non-official build, gives null from HashMap.get.
     */
    public static HashMap<String, CommandObj> get(){
        return commands;
    }
}
