/*
 * Checks a stored logic program for companion commands it lacks, reports which sensor, controller,
 * cloud and messaging features it uses, flags commands a given microcontroller type cannot run,
 * and normalises the spelling of typed command lines. Most methods load the program afresh through
 * LogicData and skip entries that are not both enabled and active unless the shared
 * includeDisabled flag is set. getMissingLogicObjs works on the space-separated token string built
 * by getCommandNameList and tests it with substring searches, so the form of those tokens decides
 * which checks fire. readCommands runs each line through formatCommandNames before EvaluateLogic
 * decides whether to keep it.
 */
package com.weltatia.ks.utils;

import android.content.Context;

import com.weltatia.ks.data.LogicData;
import com.weltatia.ks.entity.LogicObj;
import com.weltatia.ks.entity.MissingLogicObj;
import com.weltatia.ks.simulator.components.BaseComponentMicroController;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members; its one piece of state is includeDisabled, read by every method that
 * filters stored entries.
 */
public class LogicUtils {
    /**
     * When false, the scans skip entries whose isEnabled and isActive are not both true; setting
     * it true makes every later call, from any caller, also scan disabled or inactive entries,
     * because the flag is static and shared.
     */
    public static boolean includeDisabled = false;

	/**
	 * Returns one MissingLogicObj per missing companion command, each pairing a label for the
	 * command to add with the name of a help page. Single-feature checks add their entries as they
	 * run, in feature order; the Goto, Read_Controller, Video_File and Audio_File entries are each
	 * gathered from several flags and added once at the end, so the list never holds two of any of
	 * those four labels. An empty program gives an empty string and an empty list.
	 */
	public static ArrayList<MissingLogicObj> getMissingLogicObjs(Context context) {
        // Tokens are separated and followed by single spaces, so a substring search for a name
        // also matches it inside longer tokens; later checks rely on this, for example finding
        // gmail_ inside a gmail_account token.
        String str = getCommandNameList(context);
        Logger.debug("LogicUtils", "commandNameList: " + str);

        ArrayList<MissingLogicObj> missingLogicObjs = new ArrayList<MissingLogicObj>();

        boolean ifGoto = false;
        int if_idx = str.indexOf("if_");
        Logger.debug("LogicUtils", "if_idx : " + if_idx);
        // ifGoto is set when no goto appears anywhere after the first if_ token, e.g. "if_x
        // end_if" sets it while "if_x goto end_if" does not; only the text after the first if_ is
        // searched.
        if (if_idx >= 0 && !str.substring(if_idx).contains("goto")) {
            ifGoto = true;
        }

        boolean endIf = false;
        boolean getIf = false;
        // Walks the tokens to find an if_ block left open. getIf marks an open block and endIf
        // marks that some other token has followed it; end_if clears both. Back-to-back if_ tokens
        // keep one block open, but an if_ arriving after a body token stops the scan with getIf
        // still true. Trace: "if_a goto if_b" breaks at if_b, while "if_a if_b goto end_if" ends
        // with getIf false.
        for (String cmd : str.split(" ")) {
            if (cmd.indexOf("if_") >= 0) {
                if (getIf && endIf) {
                    break;
                }
                getIf = true;
            } else if (cmd.indexOf("end_if") >= 0) {
                endIf = false;
                getIf = false;
            } else if (getIf) {
                endIf = true;
            }
        }
        // Reached with getIf true either when the scan broke on a second block or when the last
        // if_ block never met an end_if, as in "if_a goto".
        if (getIf) {
            missingLogicObjs.add(new MissingLogicObj("End If", "missing_logic_02.html"));
        }

        boolean missingValueEnd = false;
        int if_buffer_idx = str.indexOf("if_buffer_state");
        int if_buffer_value = str.indexOf("if_buffer_value");
        int if_buffer_var = str.indexOf("if_buffer_var");
        Logger.debug("LogicUtils", "if_buffer_idx : " + if_buffer_idx + "," + if_buffer_value + "," + if_buffer_var);
        // missingValueEnd ends up true only when some if_buffer_state, if_buffer_value or
        // if_buffer_var appears and no controller_read token does.
        if (!((if_buffer_idx >= 0 || if_buffer_value >= 0 || if_buffer_var >= 0)) || str.contains("controller_read")) {
            missingValueEnd = false;
        } else {
            missingValueEnd = true;
        }

        boolean readController = false;
        boolean missingReadController = false;
        int c_ain_idx = str.indexOf("C_Ain");
        int c_din_idx = str.indexOf("C_Din");
        Logger.debug("LogicUtils", "c_ain_idx : " + c_ain_idx + ", c_din_idx : " + c_din_idx);
        // C_Ain and C_Din can appear in the token string because value, var and compare entries
        // contribute their whole type string rather than just their name.
        if (c_ain_idx >= 0 || c_din_idx >= 0) {
            // indexOfFirst yields the earlier of the two positions while ignoring one that is -1,
            // so the goto search below starts at the first controller input in the program.
            int data_type_first_idx = indexOfFirst(c_ain_idx, c_din_idx);
            Logger.debug("LogicUtils", "data_type_first_idx : " + data_type_first_idx);
            if (!str.contains("controller_read")) {
                missingReadController = true;
            }
            // controller inputs used without a following goto
            if (!str.substring(data_type_first_idx).contains("goto")) {
                readController = true;
            }
        }

        int graphic_lcd_text_idx = str.indexOf("graphic_lcd_text");
        int graphic_lcd_var_idx = str.indexOf("graphic_lcd_var");
        int graphic_lcd_add_text_idx = str.indexOf("graphic_lcd_add_text");
        int graphic_lcd_add_var_idx = str.indexOf("graphic_lcd_add_var");
        // The four LCD text and variable commands share one check: if any of them appears, both
        // graphic_lcd_show and graphic_lcd_update must appear too, each reported with its own help
        // page.
        int graphic_lcd_idx = Utils.maxOf(graphic_lcd_text_idx, graphic_lcd_var_idx, graphic_lcd_add_text_idx, graphic_lcd_add_var_idx);
        if (graphic_lcd_idx >= 0) {
            if (!str.contains("graphic_lcd_show")) {
                missingLogicObjs.add(new MissingLogicObj("LCD_Show = On", "missing_logic_05.html"));
            }
            if (!str.contains("graphic_lcd_update")) {
                missingLogicObjs.add(new MissingLogicObj("LCD_Update", "missing_logic_04.html"));
            }
        }

        // Each of the nine button IDs is checked on its own, searching for tokens of the form
        // name,ButtonXY.
        String[] buttonIDs = {"A1", "A2", "A3", "B1", "B2", "B3", "C1", "C2", "C3"};
        for (String buttonID : buttonIDs) {
            // check show button => update button and count/task exist
            int if_button_pressed_idx = str.indexOf("if_button_pressed," + "Button" + buttonID);
            int if_button_count_idx = str.indexOf("if_button_count," + "Button" + buttonID);
            int graphic_button_task_idx = str.indexOf("graphic_button_task," + "Button" + buttonID);
            int graphic_button_text_idx = str.indexOf("graphic_button_text," + "Button" + buttonID);
            int graphic_button_var_idx = str.indexOf("graphic_button_var," + "Button" + buttonID);
            int graphic_button_add_text_idx = str.indexOf("graphic_button_add_text," + "Button" + buttonID);
            int graphic_button_add_var_idx = str.indexOf("graphic_button_add_var," + "Button" + buttonID);
            Logger.debug("LogicUtils", "buttonID:" + buttonID + " : " + graphic_button_text_idx + "," + graphic_button_var_idx + "," + graphic_button_add_text_idx + "," + graphic_button_add_var_idx + "," + if_button_pressed_idx);
            int graphic_button_idx = Utils.maxOf(graphic_button_text_idx, graphic_button_var_idx, graphic_button_add_text_idx, graphic_button_add_var_idx);
            // Showing text or a variable on a button needs a graphic_button_update for that same
            // button; e.g. graphic_button_text,ButtonA2 with no graphic_button_update,ButtonA2
            // adds ButtonA2_Update.
            if (graphic_button_idx >= 0 && !str.contains("graphic_button_update," + "Button" + buttonID)) {
                missingLogicObjs.add(new MissingLogicObj("Button" + buttonID + "_Update", "missing_logic_06.html"));
            }

            Logger.debug("LogicUtils", "buttonID:" + buttonID + " : " + if_button_count_idx + "," + graphic_button_task_idx);
            int graphic_button_count_task_idx = Utils.maxOf(if_button_count_idx, graphic_button_task_idx);
            // A button count test and a button task come as a pair: whichever of the two is
            // present, the absent one is reported, both on missing_logic_20.html.
            if (graphic_button_count_task_idx >= 0) {
                if (!str.contains("if_button_count," + "Button" + buttonID)) {
                    missingLogicObjs.add(new MissingLogicObj("If Button" + buttonID + "_Count = 1", "missing_logic_20.html"));
                }

                if (!str.contains("graphic_button_task," + "Button" + buttonID)) {
                    missingLogicObjs.add(new MissingLogicObj("Button" + buttonID + "_Task = 1", "missing_logic_20.html"));
                }
            }

            // Any use of the button, whether text, variable, pressed test, count or task, requires
            // graphic_button_show for that same button.
            int graphic_button_show_idx = Utils.maxOf(graphic_button_idx, if_button_pressed_idx, graphic_button_count_task_idx);
            if (graphic_button_show_idx >= 0 && !str.contains("graphic_button_show," + "Button" + buttonID)) {
                missingLogicObjs.add(new MissingLogicObj("Button" + buttonID + "_Show = On", "missing_logic_07.html"));
            }
        }

        // Set by the audio play check below and combined with the audio record flag when the
        // single Audio_File entry is chosen at the end.
        boolean missingAudioFile = false;

        int speech_idx = str.indexOf("text_to_speech");
        int speech_var_idx = str.indexOf("speech_var");
        Logger.debug("LogicUtils", "speech_idx : " + speech_idx + "," + speech_var_idx);
        // Either speech token requires the literal text speech_enable,1, so the enable entry must
        // contribute exactly that through its type string.
        if (speech_idx >= 0 || speech_var_idx >= 0) {
            if (!str.contains("speech_enable,1")) {
                missingLogicObjs.add(new MissingLogicObj("Text_Speech_Enable = On", "missing_logic_08.html"));
            }
        }

        int photo_capture_idx = str.indexOf("photo_capture");
        Logger.debug("LogicUtils", "photo_capture_idx : " + photo_capture_idx);
        // Photo capture needs photo_enable,1 and some photo_file token; each absent one becomes
        // its own entry on the same help page.
        if (photo_capture_idx >= 0) {
            if (!str.contains("photo_enable,1")) {
                missingLogicObjs.add(new MissingLogicObj("Photo_Enable = On", "missing_logic_09.html"));
            }
            if (!str.contains("photo_file")) {
                missingLogicObjs.add(new MissingLogicObj("Photo_File = Filename", "missing_logic_09.html"));
            }
        }

        boolean missingVideoRecordFile = false;
        int video_record_idx = str.indexOf("video_record_state");
        Logger.debug("LogicUtils", "video_record_idx : " + video_record_idx);
        // Record and play both need a video_file; instead of adding that entry here, a flag is set
        // so that one Video_File entry can be added at the end.
        if (video_record_idx >= 0) {
            if (!str.contains("video_record_enable,1")) {
                missingLogicObjs.add(new MissingLogicObj("Video_Record_Enable = On", "missing_logic_10.html"));
            }
            if (!str.contains("video_file")) {
                missingVideoRecordFile = true;
            }
        }

        boolean missingAudioRecordFile = false;
        int audio_record_idx = str.indexOf("audio_record_state");
        Logger.debug("LogicUtils", "audio_record_idx : " + audio_record_idx);
        // Audio recording follows the video record pattern: the enable entry is added now, while a
        // missing audio_file is only flagged.
        if (audio_record_idx >= 0) {
            if (!str.contains("audio_record_enable,1")) {
                missingLogicObjs.add(new MissingLogicObj("Audio_Record_Enable = On", "missing_logic_11.html"));
            }
            if (!str.contains("audio_file")) {
                missingAudioRecordFile = true;
            }
        }

        boolean missingVideoPlayFile = false;
        int video_play_idx = str.indexOf("video_play_state");
        Logger.debug("LogicUtils", "video_play_idx : " + video_play_idx);
        // The enable entry is reported here; the missing file only sets the play flag paired with
        // missingVideoRecordFile.
        if (video_play_idx >= 0) {
            if (!str.contains("video_play_enable,1")) {
                missingLogicObjs.add(new MissingLogicObj("Video_Play_Enable = On", "missing_logic_12.html"));
            }
            if (!str.contains("video_file")) {
                missingVideoPlayFile = true;
            }
        }

        int audio_play_idx = str.indexOf("audio_play_state");
        Logger.debug("LogicUtils", "audio_play_idx : " + audio_play_idx);
        // Audio play mirrors video play, setting missingAudioFile for the combined Audio_File
        // entry.
        if (audio_play_idx >= 0) {
            if (!str.contains("audio_play_enable,1")) {
                missingLogicObjs.add(new MissingLogicObj("Audio_Play_Enable = On", "missing_logic_13.html"));
            }
            if (!str.contains("audio_file")) {
                missingAudioFile = true;
            }
        }

        int qr_scan_idx = str.indexOf("qr_scan");
        Logger.debug("LogicUtils", "qr_scan_idx : " + qr_scan_idx);
        if (qr_scan_idx >= 0) {
            if (!str.contains("qr_enable,1")) {
                missingLogicObjs.add(new MissingLogicObj("QR_Enable = On", "missing_logic_14.html"));
            }
        }

        int speech_text_idx = str.indexOf("speech_to_text");
        Logger.debug("LogicUtils", "speech_idx : " + speech_text_idx);
        // speech_to_text needs speech_text_enable,1, which does not contain speech_enable,1 and is
        // not contained in it, so neither speech enable satisfies the other check.
        if (speech_text_idx >= 0) {
            if (!str.contains("speech_text_enable,1")) {
                missingLogicObjs.add(new MissingLogicObj("Speech_Text_Enable = On", "missing_logic_15.html"));
            }
        }

        // SMS sending is checked only when Config.buildType equals official; in any other build,
        // SMS commands produce no entries here.
        if ("official".equals(Config.buildType)) {
            // The trailing space keeps "if_sms_sender" from counting as a send.
            int sms_send_idx = str.indexOf("sms_send ");
            Logger.debug("LogicUtils", "sms_send_idx : " + sms_send_idx);
            if (sms_send_idx >= 0) {
                if (!str.contains("sms_enable,1")) {
                    missingLogicObjs.add(new MissingLogicObj("SMS_Enable", "missing_logic_16.html"));
                }
                if (!str.contains("sms_to")) {
                    missingLogicObjs.add(new MissingLogicObj("SMS_To = 123456789", "missing_logic_16.html"));
                }
            }
        }

        int gmail_send_idx = str.indexOf("gmail_send");
        Logger.debug("LogicUtils", "gmail_send_idx : " + gmail_send_idx);
        // A gmail_send needs the enable entry and five settings, each reported separately;
        // settings are found by name prefix, so any value given to them satisfies the check.
        if (gmail_send_idx >= 0) {
            if (!str.contains("gmail_enable,1")) {
                missingLogicObjs.add(new MissingLogicObj("Gmail_Enable = On", "missing_logic_17.html"));
            }
            if (!str.contains("gmail_account")) {
                missingLogicObjs.add(new MissingLogicObj("Gmail_Account = Name", "missing_logic_17.html"));
            }
            if (!str.contains("gmail_password")) {
                missingLogicObjs.add(new MissingLogicObj("Gmail_Password = 1234", "missing_logic_17.html"));
            }
            if (!str.contains("gmail_from")) {
                missingLogicObjs.add(new MissingLogicObj("Gmail_From = Me", "missing_logic_17.html"));
            }
            if (!str.contains("gmail_subject")) {
                missingLogicObjs.add(new MissingLogicObj("Gmail_Subject = Subject", "missing_logic_17.html"));
            }
            if (!str.contains("gmail_to")) {
                missingLogicObjs.add(new MissingLogicObj("Gmail_To = 123@abc.com", "missing_logic_17.html"));
            }
        } else {
            // Without a gmail_send, any token containing gmail_ means Gmail commands are present
            // with no send, so Gmail_Send itself is reported.
            if (str.contains("gmail_")) {
                missingLogicObjs.add(new MissingLogicObj("Gmail_Send", "missing_logic_17.html"));
            }
        }

        int rgb_learn_idx = str.indexOf("rgb_learn");
        Logger.debug("LogicUtils", "rgb_learn_idx : " + rgb_learn_idx);
        // Learning a colour needs rgb_enable,1, an rgb_file and an rgb_point.
        if (rgb_learn_idx >= 0) {
            if (!str.contains("rgb_enable,1")) {
                missingLogicObjs.add(new MissingLogicObj("RGB_Enable = On", "missing_logic_21.html"));
            }
            if (!str.contains("rgb_file")) {
                missingLogicObjs.add(new MissingLogicObj("RGB_File = Filename", "missing_logic_21.html"));
            }
            if (!str.contains("rgb_point")) {
                missingLogicObjs.add(new MissingLogicObj("RGB_Point = 1", "missing_logic_21.html"));
            }
        }

        int rgb_compare_idx = str.indexOf("rgb_compare");
        Logger.debug("LogicUtils", "rgb_compare_idx : " + rgb_compare_idx);
        // Comparing needs the same enable and file plus rgb_tolerance; when learn and compare both
        // appear without the enable, RGB_Enable is listed twice, once per help page.
        if (rgb_compare_idx >= 0) {
            if (!str.contains("rgb_enable,1")) {
                missingLogicObjs.add(new MissingLogicObj("RGB_Enable = On", "missing_logic_22.html"));
            }
            if (!str.contains("rgb_file")) {
                missingLogicObjs.add(new MissingLogicObj("RGB_File = Filename", "missing_logic_22.html"));
            }
            if (!str.contains("rgb_tolerance")) {
                missingLogicObjs.add(new MissingLogicObj("RGB_Tolerance_R1 = 50", "missing_logic_22.html"));
            }
        }

        int if_rgb_matched = str.indexOf("if_rgb_matched");
        Logger.debug("LogicUtils", "if_rgb_match_idx : " + if_rgb_matched);
        // An if_rgb_matched test needs an rgb_compare somewhere in the program. Being an if_
        // token, it also takes part in the goto and open-block checks above.
        if (if_rgb_matched >= 0) {
            if (!str.contains("rgb_compare")) {
                missingLogicObjs.add(new MissingLogicObj("RGB_Compare", "missing_logic_22.html"));
            }
        }

        // One Goto entry covers both reasons; when the if check and the controller-input check
        // both fire, the combined help page is used, otherwise the page for the single reason.
        String missing_goto_file_path = "missing_logic_01_19.html";
        if ((ifGoto) && readController) {
            missingLogicObjs.add(new MissingLogicObj("Goto = 1", missing_goto_file_path));
        } else if (ifGoto) {
            missingLogicObjs.add(new MissingLogicObj("Goto = 1", "missing_logic_01.html"));
        } else if (readController) {
            missingLogicObjs.add(new MissingLogicObj("Goto = 1", "missing_logic_19.html"));
        }

        String missing_read_controller_file_path = "missing_logic_03_18.html";
        // Both flags require controller_read to be absent, so the combined page is chosen when
        // buffer tests and controller inputs are both used without it.
        if ((missingValueEnd) && missingReadController) {
            missingLogicObjs.add(new MissingLogicObj("Read_Controller", missing_read_controller_file_path));
        } else if (missingValueEnd) {
            missingLogicObjs.add(new MissingLogicObj("Read_Controller", "missing_logic_03.html"));
        } else if (missingReadController) {
            missingLogicObjs.add(new MissingLogicObj("Read_Controller", "missing_logic_18.html"));
        }

        String missing_video_file_path = "missing_logic_10_12.html";
        // Video_File may be missing for recording, playing or both; the help page follows the same
        // single-or-combined rule.
        if (missingVideoRecordFile && missingVideoPlayFile) {
            missingLogicObjs.add(new MissingLogicObj("Video_File = Filename", missing_video_file_path));
        } else if (missingVideoRecordFile) {
            missingLogicObjs.add(new MissingLogicObj("Video_File = Filename", "missing_logic_10.html"));
        } else if (missingVideoPlayFile) {
            missingLogicObjs.add(new MissingLogicObj("Video_File = Filename", "missing_logic_12.html"));
        }

        String missing_audio_file_path = "missing_logic_11_13.html";
        // The audio flags follow the same rule, pairing record with play.
        if (missingAudioRecordFile && missingAudioFile) {
            missingLogicObjs.add(new MissingLogicObj("Audio_File = Filename", missing_audio_file_path));
        } else if (missingAudioRecordFile) {
            missingLogicObjs.add(new MissingLogicObj("Audio_File = Filename", "missing_logic_11.html"));
        } else if (missingAudioFile) {
            missingLogicObjs.add(new MissingLogicObj("Audio_File = Filename", "missing_logic_13.html"));
        }

		return missingLogicObjs;
	}

    /**
     * Starting from Utils.maxOf of the arguments, each non-negative argument below the current
     * value replaces it, so -1 entries are skipped and the smallest valid position wins; with 40
     * and 12 the result is 12, with 40 and -1 it is 40.
     */
    private static int indexOfFirst(int... argVs) {
        int maxV = Utils.maxOf(argVs);
        for (int v : argVs) {
            if ((v >= 0) && (v < maxV)) {
                maxV = v;
            }
        }
        return maxV;
    }

    /**
     * Builds the token string that getMissingLogicObjs searches: one token per kept entry in
     * stored order, each followed by a space. Names holding value_, enable, _var or _compare
     * contribute their full type string so their arguments, such as an enable value or a C_Ain
     * input, become searchable; button commands contribute the first two comma fields of their
     * type; all others contribute just their name.
     */
    public static String getCommandNameList(Context context) {
        StringBuilder text = new StringBuilder();
        LogicData logicData = new LogicData(context);
        for (LogicObj logicObj : logicData.getData()) {
            // Skip rule shared by every scan in this class: unless includeDisabled is true, an
            // entry must be both enabled and active.
            if (!includeDisabled && !(logicObj.isEnabled() && logicObj.isActive())) {
                continue;
            }
            String commandName = logicObj.getName();
            // Branch order matters: a name such as graphic_button_var also contains _var, so it
            // takes this branch and keeps its whole type, not the two-field form.
            if (commandName.contains("value_")
                    || commandName.contains("enable")
                    || commandName.contains("_var")
                    || commandName.contains("_compare")) {
                text.append(logicObj.getType() + " ");
            } else if (commandName.contains("graphic_button")
                    || commandName.contains("if_button")) {
                // getType must contain at least one comma here, or reading element 1 of the split
                // throws ArrayIndexOutOfBoundsException.
                text.append(logicObj.getType().split(",")[0] + "," + logicObj.getType().split(",")[1] + " ");
            } else {
                text.append(commandName + " ");
            }
        }
        return text.toString();
    }

    /**
     * Returns true at the first kept entry whose command reads P_X, P_Y or P_Z in an If test, on
     * the right side of a Value assignment, or as the value of a _Var output command; false when
     * none does, including for an empty program.
     */
    public static boolean hasAxisCommand(Context context) {
        LogicData logicData = new LogicData(context);
        for (LogicObj logicObj : logicData.getData()) {
            if (!includeDisabled && !(logicObj.isEnabled() && logicObj.isActive())) {
                continue;
            }
            String cmd = logicObj.getCommand();
            // The Value alternatives cover Value1 to Value30: Value30, then the two-digit Value10
            // to Value29, then single-digit Value1 to Value9; e.g. "Value12 = P_Y + 1" matches the
            // second pattern.
            if (Utils.matchesRegex("^If (P_X|P_Y|P_Z)(.*)", cmd)
                    || Utils.matchesRegex("^(Value30|Value[1-2][0-9]|Value[1-9]) = (.*)(P_X|P_Y|P_Z)(.*)", cmd)
                    || Utils.matchesRegex("^(Data_Write_Var|Text_Speech_Var|Gmail_Out_Var|Gmail_Add_Var|SMS_Out_Var|SMS_Add_Var|LCD_Show_Var|LCD_Add_Var|Button[A-C][1-3]_Show_Var|Button[A-C][1-3]_Add_Var) = (P_X|P_Y|P_Z)", cmd)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts as controller use any Read_Controller, Servo, Pulse or Dout command, and any read of
     * a C_ input in a Value assignment, an If test, a Value comparison or a _Var output command.
     */
    public static boolean hasControllerCommand(Context context) {
        LogicData logicData = new LogicData(context);
        for (LogicObj logicObj : logicData.getData()) {
            if (!includeDisabled && !(logicObj.isEnabled() && logicObj.isActive())) {
                continue;
            }
            String cmd = logicObj.getCommand();
            if (Utils.matchesRegex("^Read_Controller(.*)", cmd)
                    || Utils.matchesRegex("^Servo(.*)", cmd)
                    || Utils.matchesRegex("^Pulse(.*)", cmd)
                    || Utils.matchesRegex("^Dout(.*)", cmd)
                    || Utils.matchesRegex("^(Value30|Value[1-2][0-9]|Value[1-9]) = (.*)C_(.*)", cmd)
                    || Utils.matchesRegex("^If C_(.*)", cmd)
                    || Utils.matchesRegex("^If (Value30|Value[1-2][0-9]|Value[1-9]) = C_(.*)", cmd)
                    || Utils.matchesRegex("^(Data_Write_Var|Text_Speech_Var|Gmail_Out_Var|Gmail_Add_Var|SMS_Out_Var|SMS_Add_Var|LCD_Show_Var|LCD_Add_Var|Button[A-C][1-3]_Show_Var|Button[A-C][1-3]_Add_Var) = C_(.*)", cmd)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only If tests on Cloud_Read_Text and Cloud_Write_Text assignments count.
     */
    public static boolean hasCloudCommand(Context context) {
        LogicData logicData = new LogicData(context);
        for (LogicObj logicObj : logicData.getData()) {
            if (!includeDisabled && !(logicObj.isEnabled() && logicObj.isActive())) {
                continue;
            }
            String cmd = logicObj.getCommand();
            if (Utils.matchesRegex("^If (Cloud_Read_Text)(.*)", cmd)
                    || Utils.matchesRegex("^(Cloud_Write_Text) = (.*)", cmd)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for longitude, latitude or speed in If tests or as a _Var output value; Value
     * assignments are not checked here, unlike the axis and compass scans.
     */
    public static boolean hasGpsCommand(Context context) {
        LogicData logicData = new LogicData(context);
        for (LogicObj logicObj : logicData.getData()) {
            if (!includeDisabled && !(logicObj.isEnabled() && logicObj.isActive())) {
                continue;
            }
            String cmd = logicObj.getCommand();
            if (Utils.matchesRegex("^If (P_Longitude|P_Latitude|P_Speed)(.*)", cmd)
                    || Utils.matchesRegex("^(Data_Write_Var|Text_Speech_Var|Gmail_Out_Var|Gmail_Add_Var|SMS_Out_Var|SMS_Add_Var|LCD_Show_Var|LCD_Add_Var|Button[A-C][1-3]_Show_Var|Button[A-C][1-3]_Add_Var) = (P_Longitude|P_Latitude|P_Speed)", cmd)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same three pattern kinds as hasAxisCommand, for P_Compass.
     */
    public static boolean hasCompassCommand(Context context) {
        LogicData logicData = new LogicData(context);
        for (LogicObj logicObj : logicData.getData()) {
            if (!includeDisabled && !(logicObj.isEnabled() && logicObj.isActive())) {
                continue;
            }
            String cmd = logicObj.getCommand();
            if (Utils.matchesRegex("^If (P_Compass)(.*)", cmd)
                    || Utils.matchesRegex("^(Value30|Value[1-2][0-9]|Value[1-9]) = (.*)(P_Compass)(.*)", cmd)
                    || Utils.matchesRegex("^(Data_Write_Var|Text_Speech_Var|Gmail_Out_Var|Gmail_Add_Var|SMS_Out_Var|SMS_Add_Var|LCD_Show_Var|LCD_Add_Var|Button[A-C][1-3]_Show_Var|Button[A-C][1-3]_Add_Var) = (P_Compass)", cmd)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same three pattern kinds, for P_Proximity.
     */
    public static boolean hasProximityCommand(Context context) {
        LogicData logicData = new LogicData(context);
        for (LogicObj logicObj : logicData.getData()) {
            if (!includeDisabled && !(logicObj.isEnabled() && logicObj.isActive())) {
                continue;
            }
            String cmd = logicObj.getCommand();
            if (Utils.matchesRegex("^If P_Proximity(.*)", cmd)
                    || Utils.matchesRegex("^(Value30|Value[1-2][0-9]|Value[1-9]) = (.*)P_Proximity(.*)", cmd)
                    || Utils.matchesRegex("^(Data_Write_Var|Text_Speech_Var|Gmail_Out_Var|Gmail_Add_Var|SMS_Out_Var|SMS_Add_Var|LCD_Show_Var|LCD_Add_Var|Button[A-C][1-3]_Show_Var|Button[A-C][1-3]_Add_Var) = P_Proximity", cmd)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSmsInCommand(Context context) {
        LogicData logicData = new LogicData(context);
        for (LogicObj logicObj : logicData.getData()) {
            if (!includeDisabled && !(logicObj.isEnabled() && logicObj.isActive())) {
                continue;
            }
            String cmd = logicObj.getCommand();
            // Any command starting with SMS_ counts, so SMS_Send or SMS_To also make this true, as
            // do If tests on P_SMS_In or P_SMS_Sender.
            if (Utils.matchesRegex("^SMS_(.*)", cmd)
                    || Utils.matchesRegex("^If (P_SMS_In|P_SMS_Sender)(.*)", cmd)
                    || Utils.matchesRegex("^(Data_Write_Var|Text_Speech_Var|Gmail_Out_Var|Gmail_Add_Var|SMS_Out_Var|SMS_Add_Var|LCD_Show_Var|LCD_Add_Var|Button[A-C][1-3]_Show_Var|Button[A-C][1-3]_Add_Var) = P_SMS_In", cmd)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a command that is exactly SMS_Send, with nothing before or after it.
     */
    public static boolean hasSmsSendCommand(Context context) {
        LogicData logicData = new LogicData(context);
        for (LogicObj logicObj : logicData.getData()) {
            if (!includeDisabled && !(logicObj.isEnabled() && logicObj.isActive())) {
                continue;
            }
            String cmd = logicObj.getCommand();
            if (Utils.matchesRegex("^SMS_Send$", cmd)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a program, one command per line, and adds each line that still parses after
     * formatCommandNames to commands; the lines read before an error stay added.
     */
    public static void readCommands(BufferedReader reader, List<String> commands) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            // EvaluateLogic receives, and the list stores, the normalised line rather than the raw
            // one.
            line = formatCommandNames(line);
            // The constant comes first, so a null result from toCommandString is not equal to nil
            // and the line is kept.
            if (!"nil".equals(EvaluateLogic.toCommandString(line))) {
                commands.add(line);
            }
        }
    }

    /**
     * Rewrites a command line into canonical spelling: each command-name word is capitalised per
     * underscore part, with RGB, QR, LCD and SMS upper-cased, while free-text arguments keep their
     * original case. For example "lcd_show_text Hello world" becomes "LCD_Show_Text Hello world",
     * and "if p_sms_in = Hi" becomes "If P_SMS_In = Hi". Lines starting with ~ are returned
     * trimmed and otherwise untouched.
     */
    public static String formatCommandNames(String commandNames) {
        StringBuffer sb = new StringBuffer();
        // Splits the untrimmed input, so leading spaces give empty tokens that still advance index
        // and shift the positions the free-text rules count.
        String[] commands = commandNames.split(" ");
        int index = 0;
        String commandString = commandNames.trim();
        if (commandString.startsWith("~")) {
            return commandString;
        }
        // Lower-casing here only drives the prefix tests; each converted token is lower-cased
        // again on its own, and free-text tokens come from the untouched split.
        commandString = commandString.toLowerCase();
        // If lines whose value is free text keep the value as typed after "If Name =".
        boolean ifFreeText = commandString.startsWith("if p_qr")
                || commandString.startsWith("if p_speech_text")
                || commandString.startsWith("if p_sms_in")
                || commandString.startsWith("if cloud_read_text")
                || commandString.startsWith("if time")
                || commandString.startsWith("if date");
        for (String command : commands) {
            // free-text arguments after the command name are kept as typed
            if ((commandString.startsWith("lcd_show_text")
                    || commandString.startsWith("lcd_add_text")
                    || commandString.startsWith("lcd_show_image")
                    || commandString.startsWith("background_image")
                    || commandString.startsWith("speech_text")
                    || commandString.startsWith("title_text")
                    || commandString.startsWith("timer")
                    || commandString.startsWith("video_file")
                    || commandString.startsWith("audio_file")
                    || commandString.startsWith("photo_file")
                    || commandString.startsWith("gmail_account")
                    || commandString.startsWith("gmail_password")
                    || commandString.startsWith("gmail_from")
                    || commandString.startsWith("gmail_to")
                    || commandString.startsWith("gmail_subject")
                    || commandString.startsWith("gmail_text")
                    || commandString.startsWith("gmail_add_text")
                    || commandString.startsWith("gmail_file")
                    || commandString.startsWith("sms_out_text")
                    || commandString.startsWith("sms_add_text")
                    || commandString.startsWith("sms_to")
                    || ((commandString.startsWith("button") && commandString.contains("text")))
                    || commandString.startsWith("data_write_text")
                    || commandString.startsWith("data_title_text")
                    || commandString.startsWith("data_file")
                    || commandString.startsWith("delete_file")
                    || commandString.startsWith("text_speech_text")
                    || commandString.startsWith("cloud_write_text")
                    || commandString.startsWith("photo_preview")
                    || commandString.startsWith("rgb_file")) && index > 0
                    || ifFreeText && index > 2) {
                // Tokens reaching here are copied with their original case. The button rule looks
                // for text anywhere in the lowered line, so a button line mentioning text only in
                // an argument is treated the same way.
                sb.append(command);
                sb.append(" ");
            } else if (command.isEmpty()) {
                // Empty tokens from repeated spaces are kept, so a run of spaces inside free text
                // is rebuilt with the same count, e.g. "a  b" stays "a  b".
                sb.append(command);
                sb.append(" ");
            } else {
                // A word between underscores must be non-empty: a token such as a__b or _x yields
                // an empty word, and nameChars[0] then throws ArrayIndexOutOfBoundsException.
                String[] lowerNames = command.trim().toLowerCase().split("_");
                String convertedStr = new String();
                for (String lowerName : lowerNames) {
                    char[] nameChars = lowerName.toCharArray();
                    // Each underscore-separated word is capitalised. A word starting with "button"
                    // also gets its seventh character raised, so "buttona1" becomes "ButtonA1".
                    nameChars[0] = Character.toUpperCase(nameChars[0]);
                    if (lowerName.startsWith("button") && nameChars.length > 6) {
                        nameChars[6] = Character.toUpperCase(nameChars[6]);
                    }
                    convertedStr += String.valueOf(nameChars) + "_";
                }
                // Drops the final underscore appended after the last word.
                convertedStr = convertedStr.substring(0, convertedStr.length() - 1);
                // Replacements run on the joined name, so a word starting with rgb, qr, lcd or sms
                // gains the upper-case form, e.g. "qr_enable" becomes "QR_Enable" and "sms_to"
                // becomes "SMS_To".
                convertedStr = convertedStr.replace("Rgb", "RGB");
                convertedStr = convertedStr.replace("Qr", "QR");
                convertedStr = convertedStr.replace("Lcd", "LCD");
                convertedStr = convertedStr.replace("Sms_in", "SMS_In");
                convertedStr = convertedStr.replace("Sms", "SMS");
                sb.append(convertedStr);
                sb.append(" ");
            }
            index++;
        }
        // The final trim removes the space after the last token and any spaces from leading empty
        // tokens.
        String convertedStr = sb.toString().trim();
        Logger.debug("LogicUtils", "convertedStr: " + convertedStr);
        return convertedStr;
    }

    /**
     * Maps 1-based positions in the full stored list to commands the given microcontroller type
     * cannot run, in program order because of LinkedHashMap. Positions count skipped entries too,
     * since i advances over every entry, so a key matches the entry's place in the whole list.
     */
    public static Map<Integer, LogicObj> getUnsupportedCommands(Context context, BaseComponentMicroController componentMCUDevice) {
        ArrayList<LogicObj> logicObjs = new LogicData(context).getData();
        Map<Integer, LogicObj> unsupportedCommandMap = new LinkedHashMap<Integer, LogicObj>();
        for (int i = 0; i < logicObjs.size(); i++) {
            LogicObj logicObj = logicObjs.get(i);
            if (!includeDisabled && !(logicObj.isEnabled() && logicObj.isActive())) {
                continue;
            }
            // Only types 6 and 24 have rules; for any other type no entry is added and the map
            // comes back empty.
            switch (componentMCUDevice.getType()) {
                case 6:
                    // A command is flagged when it names a numbered Servo, Pulse, Dout, C_Ain or
                    // C_Din outside this type's ranges: Servo 1-2, Pulse 1-2, Dout 1-6, C_Ain 1-5,
                    // C_Din 1-4. For instance "Servo3 = 90" matches ^Servo(.*) but not
                    // ^Servo[1-2]..., so it is reported.
                    if ((Utils.matchesRegex("^Servo(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("^Servo[1-2][ = |_Var = ](.*)", logicObj.getCommand())))
                            || (Utils.matchesRegex("^Pulse(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("^Pulse[1-2][ = |_Var = ](.*)", logicObj.getCommand())))
                            || (Utils.matchesRegex("^Dout(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("^Dout[1-6][ = |_Var = ](.*)", logicObj.getCommand())))
                            || (Utils.matchesRegex("^(Value30|Value[1-2][0-9]|Value[1-9]) = (.*)C_Ain(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("(.*)C_Ain[1-5]", logicObj.getCommand())))
                            || (Utils.matchesRegex("^(Value30|Value[1-2][0-9]|Value[1-9]) = (.*)C_Din(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("(.*)C_Din[1-4]", logicObj.getCommand())))
                            || (Utils.matchesRegex("^If C_Ain(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("(.*)C_Ain[1-5][ = |_Var = ](.*)", logicObj.getCommand())))
                            || (Utils.matchesRegex("^If C_Din(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("(.*)C_Din[1-4][ = |_Var = ](.*)", logicObj.getCommand())))
                            || (Utils.matchesRegex("^If (Value30|Value[1-2][0-9]|Value[1-9]) = C_Ain(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("(.*)C_Ain[1-5]", logicObj.getCommand())))
                            || (Utils.matchesRegex("^If (Value30|Value[1-2][0-9]|Value[1-9]) = C_Din(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("(.*)C_Din[1-4]", logicObj.getCommand())))
                            || (Utils.matchesRegex("^(Data_Write_Var|Text_Speech_Var|Gmail_Out_Var|Gmail_Add_Var|SMS_Out_Var|SMS_Add_Var|LCD_Show_Var|LCD_Add_Var|Button[A-C][1-3]_Show_Var|Button[A-C][1-3]_Add_Var) = C_Ain(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("(.*)C_Ain[1-5]", logicObj.getCommand())))
                            || (Utils.matchesRegex("^(Data_Write_Var|Text_Speech_Var|Gmail_Out_Var|Gmail_Add_Var|SMS_Out_Var|SMS_Add_Var|LCD_Show_Var|LCD_Add_Var|Button[A-C][1-3]_Show_Var|Button[A-C][1-3]_Add_Var) = C_Din(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("(.*)C_Din[1-4]", logicObj.getCommand())))) {
                        // The key is i + 1, so the first stored entry is reported as 1.
                        unsupportedCommandMap.put(i + 1, logicObj);
                    }
                    break;
                case 24:
                    // Type 24 differs only in its ranges: Servo 1-4, Pulse 1-2, Dout 1-8, C_Ain
                    // 1-4, C_Din 1-4; e.g. "Servo3 = 90" passes here, while "Dout9 = 1" is still
                    // flagged.
                    if ((Utils.matchesRegex("^Servo(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("^Servo[1-4][ = |_Var = ](.*)", logicObj.getCommand())))
                            || (Utils.matchesRegex("^Pulse(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("^Pulse[1-2][ = |_Var = ](.*)", logicObj.getCommand())))
                            || (Utils.matchesRegex("^Dout(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("^Dout[1-8][ = |_Var = ](.*)", logicObj.getCommand())))
                            || (Utils.matchesRegex("^(Value30|Value[1-2][0-9]|Value[1-9]) = (.*)C_Ain(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("(.*)C_Ain[1-4]", logicObj.getCommand())))
                            || (Utils.matchesRegex("^(Value30|Value[1-2][0-9]|Value[1-9]) = (.*)C_Din(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("(.*)C_Din[1-4]", logicObj.getCommand())))
                            || (Utils.matchesRegex("^If C_Ain(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("(.*)C_Ain[1-4][ = |_Var = ](.*)", logicObj.getCommand())))
                            || (Utils.matchesRegex("^If C_Din(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("(.*)C_Din[1-4][ = |_Var = ](.*)", logicObj.getCommand())))
                            || (Utils.matchesRegex("^If (Value30|Value[1-2][0-9]|Value[1-9]) = C_Ain(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("(.*)C_Ain[1-4]", logicObj.getCommand())))
                            || (Utils.matchesRegex("^If (Value30|Value[1-2][0-9]|Value[1-9]) = C_Din(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("(.*)C_Din[1-4]", logicObj.getCommand())))
                            || (Utils.matchesRegex("^(Data_Write_Var|Text_Speech_Var|Gmail_Out_Var|Gmail_Add_Var|SMS_Out_Var|SMS_Add_Var|LCD_Show_Var|LCD_Add_Var|Button[A-C][1-3]_Show_Var|Button[A-C][1-3]_Add_Var) = C_Ain(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("(.*)C_Ain[1-4]", logicObj.getCommand())))
                            || (Utils.matchesRegex("^(Data_Write_Var|Text_Speech_Var|Gmail_Out_Var|Gmail_Add_Var|SMS_Out_Var|SMS_Add_Var|LCD_Show_Var|LCD_Add_Var|Button[A-C][1-3]_Show_Var|Button[A-C][1-3]_Add_Var) = C_Din(.*)", logicObj.getCommand()) && (!Utils.matchesRegex("(.*)C_Din[1-4]", logicObj.getCommand())))) {
                        unsupportedCommandMap.put(i + 1, logicObj);
                    }
                    break;
            }
        }
        return unsupportedCommandMap;
    }

    /**
     * Returns exactly what hasControllerCommand returns, under the same includeDisabled filtering.
     */
    public static boolean hasControllerInput(Context context) {
        return hasControllerCommand(context);
    }
}
