/*
 * Translates one line of a text command script into two forms: a short byte frame for a
 * controller, and a comma-separated descriptor whose first field is a key. Both converters test
 * the line against regular-expression patterns in a fixed order, and the first branch that matches
 * decides the output. Lines that match nothing give null or "nil". getCommandKey and
 * isCloudCommand both work from the descriptor, and lines starting with "Data_" are passed to
 * DatabaseCommands. Every method is static and no state is kept, so calls may come in any order.
 */
package com.weltatia.ks.utils;

import com.weltatia.ks.command.DatabaseCommands;

/**
 * Parsing relies on tokens separated by single spaces, so each split(" ")[n] position follows the
 * layout of the pattern that just matched.
 */
public class EvaluateLogic {
    /**
     * Returns a short frame, mostly five bytes, built from the matched command. Returns null when
     * no pattern matches. Numbers are cast to byte, so only their low 8 bits are sent: "Goto =
     * 300" sends 300 & 0xFF = 44. Decimal literals and digital-input tests other than "= 0|1" have
     * no frame and give null.
     */
    public static byte[] toByteCommand(String command) {

        // Dout10 to Dout12 still match: when "1" leaves the following " = " unmatched, the regex
        // engine tries the later alternatives. For example, "Dout3 = On" splits into [Dout3, =,
        // On] and gives the frame D, X, 3, X, 1.
        if(Utils.matchesRegex("^Dout(1|2|3|4|5|6|7|8|9|10|11|12) = (On|Off)$",command)) {
            // Only the "Dout" prefix is removed, so parseInt receives just the channel digits.
            String controller = command.split(" ")[0].replace("Dout","");
            int state = command.split(" ")[2].equals("On") ? 1 : 0;

            // The layout is a letter code, an 'X' separator, the channel number, another 'X', then
            // the payload byte (1 for On, 0 for Off).
            return new byte[] {'D','X',(byte) Integer.parseInt(controller),'X',(byte)state};

        } else if(Utils.matchesRegex("^Pulse(1|2) = [0-9]*",command)) {
            String controller = command.split(" ")[0].replace("Pulse","");
            String time = command.split(" ")[2];

            // For example, "Pulse2 = 120" gives P, X, 2, X, 120.
            return new byte[] {'P','X',(byte) Integer.parseInt(controller),'X',(byte) Integer.parseInt(time)};
        } else if(Utils.matchesRegex("^Servo(12|11|10|[1-9]) = [0-9]*",command)) {
            String controller = command.split(" ")[0].replace("Servo","");
            String time = command.split(" ")[2];

            return new byte[] {'V','X',(byte) Integer.parseInt(controller),'X',(byte) Integer.parseInt(time)};
        } else if(Utils.matchesRegex("^Pulse(1|2)_Var = (Value30|Value[1-2][0-9]|Value[1-9]|C_Ain[1-9])$",command)) {
            // Both replace calls are needed. Removing only the prefix would leave "1_Var", and
            // parseInt would throw NumberFormatException.
            String controller = command.split(" ")[0].replace("Pulse","").replace("_Var","");
            String varTo = command.split(" ")[2];

            if(varTo.startsWith("Value")) {
                String value = varTo.replace("Value", "");
                return new byte[] {'Q','X',(byte) Integer.parseInt(controller),'V',(byte) Integer.parseInt(value)};
            } else if(varTo.startsWith("C_Ain")) {
                String value = varTo.replace("C_Ain", "");
                return new byte[] {'Q','X',(byte) Integer.parseInt(controller),'A',(byte) Integer.parseInt(value)};
            } else {
                return null;
            }
        } else if(Utils.matchesRegex("^Servo(12|11|10|[1-9])_Var = (Value30|Value[1-2][0-9]|Value[1-9]|C_Ain[1-9])$",command)) {
            String controller = command.split(" ")[0].replace("Servo","").replace("_Var","");
            String varTo = command.split(" ")[2];

            if(varTo.startsWith("Value")) {
                String value = varTo.replace("Value", "");
                return new byte[] {'R','X',(byte) Integer.parseInt(controller),'V',(byte) Integer.parseInt(value)};
            } else if(varTo.startsWith("C_Ain")) {
                String value = varTo.replace("C_Ain", "");
                return new byte[] {'R','X',(byte) Integer.parseInt(controller),'A',(byte) Integer.parseInt(value)};
            } else {
                return null;
            }
        } else if(Utils.matchesRegex("^Read_Controller$",command)) {
            return new byte[] {'Y','X','A','X','B'};
        } else if(Utils.matchesRegex("^Timer = [0-9]* (sec|msec)$",command)) {
            // A single contains("msec") test is enough. A "sec" line never contains "msec", while
            // every "msec" line also contains "sec", so testing "sec" first would treat
            // milliseconds as seconds.
            int unit =command.contains("msec") ? 'M' : 'S';
            // parseInt throws NumberFormatException for a digit string beyond the int range. A
            // value that fits is split into two bytes below.
            int second = Integer.parseInt(command.split(" ")[2]);
            // A duration above 65535 does not fit in two bytes. The frame is then cut to three
            // bytes and carries no duration at all.
            if(second > 65535) {
                return new byte[] {'T','X',(byte)unit};
            } else {
                // Bytes are in big-endian order. For example, "Timer = 1000 msec" gives T, X, 'M',
                // 0x03, 0xE8, because 1000 = 3 * 256 + 232.
                return new byte[] {'T','X',(byte)unit,highByte(second),lowByte(second)};
            }
        } else if(Utils.matchesRegex("^Goto = [0-9]*",command)) {
            String gotoLine = command.split(" ")[2];
            return new byte[] {'G','T','X',(byte)Integer.parseInt(gotoLine),'X'};
        } else if(Utils.matchesRegex("^(Value30|Value[1-2][0-9]|Value[1-9]) = -?\\d+$",command)) {
            String valueTo = command.split(" ")[0].replace("Value","");
            String value = command.split(" ")[2];
            // A value above 255 produces a four-byte frame with no value byte. Negative values
            // pass this check and are cast, so -1 is sent as 0xFF.
            if(Integer.parseInt(value)>255) {
                return new byte[] {'W','X',(byte)Integer.parseInt(valueTo),'A'};
            }
            return new byte[] {'W','X',(byte)Integer.parseInt(valueTo),'A',(byte) Integer.parseInt(value)};
        } else if(Utils.matchesRegex("^(Value30|Value[1-2][0-9]|Value[1-9]) = (Value30|Value[1-2][0-9]|Value[1-9]|C_Din[1-8]|C_Ain[1-9]|P_Sound|P_Battery|P_Charge|P_Compass|P_Proximity|P_X|P_Y|P_Z)$",command)) {
            String valueTo = command.split(" ")[0].replace("Value","");
            String valueFrom = command.split(" ")[2];

            if(valueFrom.startsWith("Value")) {
                String value = valueFrom.replace("Value", "");
                return new byte[] {'W','X',(byte) Integer.parseInt(valueTo),'B',(byte) Integer.parseInt(value)};
            } else if(valueFrom.startsWith("C_Ain")) {
                String value = valueFrom.replace("C_Ain", "");
                return new byte[] {'W','X',(byte) Integer.parseInt(valueTo),'C',(byte) Integer.parseInt(value)};
            } else if(valueFrom.startsWith("C_Din")) {
                String value = valueFrom.replace("C_Din", "");
                return new byte[] {'W','X',(byte) Integer.parseInt(valueTo),'D',(byte) Integer.parseInt(value)};
            } else {
                return null;
            }
        } else if(Utils.matchesRegex("^(Value30|Value[1-2][0-9]|Value[1-9]) = (Value30|Value[1-2][0-9]|Value[1-9]) (\\+|\\-|\\*|\\/) -?\\d+$",command)) {
            String valueTo = command.split(" ")[0].replace("Value","");
            String valueFrom = command.split(" ")[2].replace("Value","");
            String operator = command.split(" ")[3];
            String value = command.split(" ")[4];

            // Uses the same 255 cut-off as the plain assignment. A larger operand drops the last
            // byte, while a negative operand is sent through the byte cast.
            if(Integer.parseInt(value)>255) {
                return new byte[] {'E',(byte)Integer.parseInt(valueTo),(byte)Integer.parseInt(valueFrom),(byte)operator.charAt(0)};
            }

            return new byte[] {'E',(byte)Integer.parseInt(valueTo),(byte)Integer.parseInt(valueFrom),(byte)operator.charAt(0),(byte)Integer.parseInt(value)};
        } else if(Utils.matchesRegex("^(Value30|Value[1-2][0-9]|Value[1-9]) = (Value30|Value[1-2][0-9]|Value[1-9]) (\\+|\\-|\\*|\\/) (Value30|Value[1-2][0-9]|Value[1-9])$",command)) {
            String valueTo = command.split(" ")[0].replace("Value","");
            String valueFrom = command.split(" ")[2].replace("Value","");
            String operator = command.split(" ")[3];
            String value = command.split(" ")[4].replace("Value","");

            return new byte[] {'S',(byte)Integer.parseInt(valueTo),(byte)Integer.parseInt(valueFrom),(byte)operator.charAt(0),(byte)Integer.parseInt(value)};
        } else if(Utils.matchesRegex("^End If$",command)) {
            return new byte[] {'Y','X','C','X','D'};
        } else if(Utils.matchesRegex("^If C_Din[1-8] = (0|1)$",command)) {
            String buffer = command.split(" ")[1].replace("C_Din","");
            String logic = command.split(" ")[3];
            return new byte[] {'A','D',(byte)Integer.parseInt(buffer),'X',(byte)Integer.parseInt(logic)};
        } else if(Utils.matchesRegex("^If C_Ain[1-9] (=|>|<|>=|<=|X=) [0-9]*$",command)) {
            String buffer = command.split(" ")[1].replace("C_Ain","");
            String logic = command.split(" ")[2];
            String value = command.split(" ")[3];
            return new byte[] {'A','B',(byte)Integer.parseInt(buffer),(byte)operatorCode(logic),(byte)Integer.parseInt(value)};
        } else if(Utils.matchesRegex("^If C_Ain[1-9]_Var (=|>|<|>=|<=|X=) (Value30|Value[1-2][0-9]|Value[1-9]|C_Ain[1-9])$",command)) {
            String buffer = command.split(" ")[1].replace("C_Ain","").replace("_Var","");
            String logic = command.split(" ")[2];
            String value = command.split(" ")[3];

            if(value.startsWith("Value")) {
                String valueTo = value.replace("Value","");
                return new byte[] {'A','C',(byte)Integer.parseInt(buffer),(byte)operatorCode(logic),(byte)Integer.parseInt(valueTo)};
            } else if(value.startsWith("C_Ain")) {
                String valueTo = value.replace("C_Ain","");
                return new byte[] {'A','E',(byte)Integer.parseInt(buffer),(byte)operatorCode(logic),(byte)Integer.parseInt(valueTo)};
            } else {
                return null;
            }
        } else if(Utils.matchesRegex("^If (Value30|Value[1-2][0-9]|Value[1-9]) (=|>|<|>=|<=|X=) -?\\d+$",command)) {
            String value = command.split(" ")[1].replace("Value","");
            String logic = command.split(" ")[2];
            String compareValue = command.split(" ")[3];
            return new byte[] {'V','F',(byte)Integer.parseInt(value),(byte)operatorCode(logic),(byte)Integer.parseInt(compareValue)};
        } else if(Utils.matchesRegex("^If (Value30|Value[1-2][0-9]|Value[1-9]) (=|>|<|>=|<=|X=) (Value30|Value[1-2][0-9]|Value[1-9]|C_Din[1-8]|C_Ain[1-9]|P_Sound|P_Battery|P_Charge|P_Compass|P_Proximity|P_X|P_Y|P_Z)$",command)) {
            String value = command.split(" ")[1].replace("Value","");
            String logic = command.split(" ")[2];
            String compareValue = command.split(" ")[3];

            if(compareValue.startsWith("Value")) {
                String val = compareValue.replace("Value", "");
                return new byte[] {'V','G',(byte)Integer.parseInt(value),(byte)operatorCode(logic),(byte)Integer.parseInt(val)};
            } else if(compareValue.startsWith("C_Ain")) {
                String val = compareValue.replace("C_Ain", "");
                return new byte[] {'V','H',(byte)Integer.parseInt(value),(byte)operatorCode(logic),(byte)Integer.parseInt(val)};
            } else if(compareValue.startsWith("C_Din")) {
                String val = compareValue.replace("C_Din", "");
                return new byte[] {'V','K',(byte)Integer.parseInt(value),(byte)operatorCode(logic),(byte)Integer.parseInt(val)};
            } else {
                return null;
            }
        } else if(command.startsWith("~")) {
            return new byte[] {'Y','X','A','X','B'};
        }

        // Any other line, including an unknown keyword, gives null. A null result shows only that
        // no frame was built, not which part failed.
        return null;
    }

    /**
     * Returns the first comma-separated field of toCommandString's descriptor. A descriptor
     * without a comma, including "nil", is returned whole. For example, "Dout3 = On" becomes
     * "controller_dout,Dout3,On" and yields "controller_dout", while "SMS_Send" yields "sms_send".
     */
    public static String getCommandKey(String command) {
        String commandString = toCommandString(command);

        if("nil".equals(commandString)) {
            return commandString;
        }

        if(!commandString.contains(",")) {
            return commandString;
        }

        // Free text later in the descriptor may contain commas of its own. Only field 0 is taken,
        // so those commas never change the key.
        return commandString.split(",")[0];
    }

    /*
        형식 : (커맨드키),(타이틀),(다른 값)
     */
    public static String toCommandString(String command) {

        // Dispatch has two levels. A startsWith test picks a command family, then that family's
        // patterns are tried in order. Once a family is chosen no other family is tried, so a line
        // like "Value1 = abc" that fits none of the Value patterns ends at "nil" and never reaches
        // the final else.
        if(command.startsWith("~")) {
            // Everything after the tilde, commas included, becomes the third field. For example,
            // "~check wiring" gives "note,Note,check wiring".
            String note = command.substring(1,command.length());

            return "note,Note,"+ note ;
        } else if(command.startsWith("SMS")) { //SMS
            // The pattern limits the value to On or Off, so contains("On") alone decides the flag.
            if (Utils.matchesRegex("^SMS_Enable = (On|Off)$",command)) {
                String state = "";
                if(command.contains("On")) {
                    state = "1";
                } else {
                    state = "0";
                }
                return "sms_enable,"+state;
            } else if(Utils.matchesRegex("^SMS_Out_Text = (.*)",command)) {
                return "sms_out_text,"+ command.replace("SMS_Out_Text = ","");
            } else if(Utils.matchesRegex("^SMS_Add_Text = (.*)",command)) {
                return "sms_add_text,"+ command.replace("SMS_Add_Text = ","");
            } else if(Utils.matchesRegex("^SMS_Out_Var = (Time|Date|Day|Value30|Value[1-2][0-9]|Value[1-9]|C_Din[1-8]|C_Ain[1-9]|P_Sound|P_Battery|P_Charge|P_Compass|P_Proximity|P_X|P_Y|P_Z|P_Longitude|P_Latitude|P_Speed|P_QR|P_SMS_In|P_Speech_Text)$",command)) {
                String value = command.split(" ")[2];
                String title = "SMS";
                return "sms_out_var,"+ title + "," + value;
            } else if(Utils.matchesRegex("^SMS_Add_Var = (Time|Date|Day|Value30|Value[1-2][0-9]|Value[1-9]|C_Din[1-8]|C_Ain[1-9]|P_Sound|P_Battery|P_Charge|P_Compass|P_Proximity|P_X|P_Y|P_Z|P_Longitude|P_Latitude|P_Speed|P_QR|P_SMS_In|P_Speech_Text)$",command)) {
                String value = command.split(" ")[2];
                String title = "SMS";
                return "sms_add_var,"+ title + ","+ value;
            } else if(Utils.matchesRegex("^SMS_To = [0-9,]*",command)) {
                String phone = command.replace("SMS_To = ","");
                return "sms_to,"+ phone;
            } else if(Utils.matchesRegex("^SMS_Send$",command)) {
                return "sms_send";
            } else if(Utils.matchesRegex("^SMS_Clear$",command)) {
                return "sms_clear";
            }
        } else if(command.startsWith("End If")) {
            // "End If" does not start with "If", so it gets its own family with a single exact
            // pattern.
            if(Utils.matchesRegex("^End If$",command)) {
                return "end_if";
            }
        } else if(command.startsWith("If")) { //if
            // The sender and message tests keep the whole remainder after the prefix as one value,
            // so it may contain spaces or commas.
            if(Utils.matchesRegex("^If P_SMS_In = (.*)",command)) {
                String phone = command.replace("If P_SMS_In = ","");
                return "if_sms_in,"+ phone;
            } else if(Utils.matchesRegex("^If P_SMS_Sender = [0-9,+]*",command)) {
                String phone = command.replace("If P_SMS_Sender = ","");
                return "if_sms_sender,"+ phone;
            } else if(Utils.matchesRegex("^If Button[A-C][1-3] = Pressed$",command)) {
                String button = command.split(" ")[1];
                return "if_button_pressed,"+ button;
            } else if(Utils.matchesRegex("^If Button[A-C][1-3]_Count = [0-9]*",command)) {

                String button = command.split(" ")[1].replace("_Count","");
                String sign = command.split(" ")[2];
                String value = command.split(" ")[3];

                return "if_button_count,"+ button + "," + sign + "," + value;
            } else if(Utils.matchesRegex("^If C_Din[1-8] = (0|1)$",command)) {
                String key = command.split(" ")[1];
                String sign = command.split(" ")[2];
                String bool = command.split(" ")[3];

                return "if_buffer_state,"+ key + "," + sign + "," + bool;
            } else if(Utils.matchesRegex("^If (C_Din[1-8]|C_Ain[1-9]) (=|>|<|>=|<=|X=) [0-9]*$",command)) {
                String key = command.split(" ")[1];
                String sign = command.split(" ")[2];
                String value = command.split(" ")[3];

                return "if_buffer_value,"+ key + "," + sign + "," + value;
            } else if(Utils.matchesRegex("^If (C_Din[1-8]|C_Ain[1-9])_Var (=|>|<|>=|<=|X=) (Value30|Value[1-2][0-9]|Value[1-9]|C_Ain[1-9])$",command)) {
                String key = command.split(" ")[1].replace("_Var","");
                String sign = command.split(" ")[2];
                String value = command.split(" ")[3];

                return "if_buffer_var,"+ key + "," + sign + "," + value;
            } else if(Utils.matchesRegex("^If (P_Sound|P_Battery|P_Charge|P_Compass|P_Proximity|P_X|P_Y|P_Z|P_Longitude|P_Latitude|P_Speed) (=|>|<|>=|<=|X=) [-]?[0-9]*$",command)) {
                String key = command.split(" ")[1];
                String sign = command.split(" ")[2];
                String value = command.split(" ")[3];

                return "if_phone_io_value,"+ key + "," + sign + "," + value;
            } else if(Utils.matchesRegex("^If (Hour|Minute|Second) (=|>|<|>=|<=|X=) (Value30|Value[1-2][0-9]|Value[1-9])$",command)) {
                String key = command.split(" ")[1];
                String sign = command.split(" ")[2];
                String value = command.split(" ")[3];

                return "if_hour_value,"+ key + "," + sign + "," + value;
            } else if(Utils.matchesRegex("^If P_QR (=|X=) (.*)",command)) {
                String sign = command.split(" ")[2];
                String value = command.replace("If P_QR "+ sign + " ","");

                return "if_qr,"+ sign + "," + value;
            } else if(Utils.matchesRegex("^If P_Speech_Text (=|X=) (.*)",command)) {
                String sign = command.split(" ")[2];
                String value = command.replace("If P_Speech_Text "+ sign + " ","");

                return "if_speech,"+ sign + "," + value;
            } else if(Utils.matchesRegex("^If Time (=|>|<|>=|<=|X=) (.*)",command)) {
                String value = command.split(" ")[3];
                String sign = command.split(" ")[2];

                return "if_time,"+ sign + "," + (value.split(":")[0]) + "," + (value.split(":")[1]) + "," + (value.split(":")[2]) + "," + command.split(" ")[4];
            } else if(Utils.matchesRegex("^If Date (=|>|<|>=|<=|X=) (.*)",command)) {
                // Only the third token is kept, so anything after a further space is dropped. The
                // day branch below does the same.
                String value =  command.split(" ")[3];
                String sign = command.split(" ")[2];

                return "if_date,"+ sign + "," + value;
            } else if(Utils.matchesRegex("^If Day (=|>|<|>=|<=|X=) (.*)",command)) {
                String value =  command.split(" ")[3];
                String sign = command.split(" ")[2];

                return "if_day,"+ sign + "," + value;
            } else if(Utils.matchesRegex("^If (Value30|Value[1-2][0-9]|Value[1-9]) (=|>|<|>=|<=|X=) (Value30|Value[1-2][0-9]|Value[1-9]|C_Din[1-8]|C_Ain[1-9]|P_Sound|P_Battery|P_Charge|P_Compass|P_Proximity|P_X|P_Y|P_Z)$",command)) {
                String key = command.split(" ")[1];
                String sign = command.split(" ")[2];
                String value = command.split(" ")[3];

                return "if_value_change,"+ key + "," + sign + "," + value;
            } else if(Utils.matchesRegex("^If (Value30|Value[1-2][0-9]|Value[1-9]) (=|>|<|>=|<=|X=) -?\\d+(\\.\\d+)?$",command)) {
                String key = command.split(" ")[1];
                String sign = command.split(" ")[2];
                String value = command.split(" ")[3];

                return "if_value_modify,"+ key + "," + sign + "," + value;
            } else if(Utils.matchesRegex("^If RGB_P[1-6] = (Matched|Unmatched)$",command)) {
                String point = command.split(" ")[1];
                String sign = "=";
                String value = command.split(" ")[3];
                return "if_rgb_matched,"+ point + "," + sign + "," + value;
            } else if(Utils.matchesRegex("^If Cloud_Read_Text([1-9][0-4]?)? (=|X=) (.*)",command)) {
                String local = command.split(" ")[1].replace("Cloud_Read_","");
                String sign = command.split(" ")[2];
                String value = command.replace("If Cloud_Read_"+ local + " "+ sign + " ","");
                return "if_cloud_text,"+ local + "," + sign + "," + value;
            }
        } else if(command.startsWith("LCD")) { //LCD
            // Every LCD entry uses "LCD" as its title field, except the image entry, which uses
            // "LCD_IMAGE".
            if(Utils.matchesRegex("^LCD_Front = (White|Black|Red|Pink|Orange|Yellow|Purple|Blue|Green|Grey)$",command)) {
                String value = command.split(" ")[2];
                String title = "LCD";

                return "graphic_lcd_front,"+ title + "," + value;
            } else if(Utils.matchesRegex("^LCD_Back = (White|Black|Red|Pink|Orange|Yellow|Purple|Blue|Green|Grey|Transparent)$",command)) {
                String value = command.split(" ")[2];
                String title = "LCD";
                return "graphic_lcd_back,"+ title + "," + value;
            } else if(Utils.matchesRegex("^LCD_Align = (Left|Middle|Right)$",command)) {
                String value = command.split(" ")[2];
                String title = "LCD";
                return "graphic_lcd_align,"+ title + "," + value;
            } else if(Utils.matchesRegex("^LCD_Show_Text = (.|\\n)*",command)) {
                String value = command.substring(16);
                String title = "LCD";
                return "graphic_lcd_text,"+ title + "," + value;
            } else if(Utils.matchesRegex("^LCD_Add_Text = (.|\\n)*",command)) {
                // 15 is the length of "LCD_Add_Text = ", so only the text after it is kept.
                String value = command.substring(15);
                String title = "LCD";
                return "graphic_lcd_add_text,"+ title + "," + value;
            } else if(Utils.matchesRegex("^LCD_Show_Var = (Time|Date|Day|Value30|Value[1-2][0-9]|Value[1-9]|C_Din[1-8]|C_Ain[1-9]|P_Sound|P_Battery|P_Charge|P_Compass|P_Proximity|P_X|P_Y|P_Z|P_Longitude|P_Latitude|P_Speed|P_QR|P_SMS_In|P_Speech_Text)$",command)) {
                String value = command.split(" ")[2];
                String title = "LCD";
                return "graphic_lcd_var,"+ title + "," + value;
            } else if(Utils.matchesRegex("^LCD_Add_Var = (Time|Date|Day|Value30|Value[1-2][0-9]|Value[1-9]|C_Din[1-8]|C_Ain[1-9]|P_Sound|P_Battery|P_Charge|P_Compass|P_Proximity|P_X|P_Y|P_Z|P_Longitude|P_Latitude|P_Speed|P_QR|P_SMS_In|P_Speech_Text)$",command)) {
                String value = command.split(" ")[2];
                String title = "LCD";
                return "graphic_lcd_add_var,"+ title + "," + value;
            } else if(Utils.matchesRegex("^LCD_Show_Image = (.*)",command)) {
                String value = command.replace("LCD_Show_Image = ","");
                String type = "LCD_IMAGE";
                return "graphic_lcd_image,"+ type + "," + value;
            } else if(Utils.matchesRegex("^LCD_Clear$",command)) {
                String title = "LCD";
                return "graphic_lcd_clear,"+ title ;
            } else if(Utils.matchesRegex("^LCD_Update$",command)) {
                String title = "LCD";
                return "graphic_lcd_update,"+ title;
            } else if(Utils.matchesRegex("^LCD_Text_Size = [0-9]*",command)) {
                String value = command.split(" ")[2];
                String title = "LCD";

                return "graphic_lcd_size,"+ title + "," + value;
            } else if(Utils.matchesRegex("^LCD_Show = (On|Off)$",command)) {
                String value = command.split(" ")[2];
                String title = "LCD";

                return "graphic_lcd_show,"+ title + "," + value;
            }
        } else if(command.startsWith("Button")) { // Button
            // substring(0,8) keeps the button id, such as "ButtonC3". Given the [A-C][1-3]
            // pattern, that id is always eight characters.
            if(Utils.matchesRegex("^Button[A-C][1-3]_Front = (White|Black|Red|Pink|Orange|Yellow|Purple|Blue|Green|Grey)$",command)) {
                String button = command.split(" ")[0].substring(0,8);
                String value = command.split(" ")[2];
                return "graphic_button_front,"+ button + "," + value;
            } else if(Utils.matchesRegex("^Button[A-C][1-3]_Back = (White|Black|Red|Pink|Orange|Yellow|Purple|Blue|Green|Grey)$",command)) {
                String button = command.split(" ")[0].substring(0,8);
                String value = command.split(" ")[2];
                return "graphic_button_back,"+ button + "," + value;
            } else if(Utils.matchesRegex("^Button[A-C][1-3]_Show = (On|Off)$",command)) {
                String button = command.split(" ")[0].substring(0,8);
                String value = command.split(" ")[2];

                return "graphic_button_show,"+ button + "," + value;
            } else if(Utils.matchesRegex("^Button[A-C][1-3]_Task = [0-9]*",command)) {
                String button = command.split(" ")[0].substring(0,8);
                String value = command.split(" ")[2];

                return "graphic_button_task,"+ button + "," + value;
            } else if(Utils.matchesRegex("^Button[A-C][1-3]_Text_Size = [0-9]*",command)) {
                String button = command.split(" ")[0].substring(0,8);
                String value = command.split(" ")[2];

                return "graphic_button_size,"+ button + "," + value;
            } else if(Utils.matchesRegex("^Button[A-C][1-3]_Update$",command)) {
                String button = command.split(" ")[0].substring(0,8);

                return "graphic_button_update,"+ button;
            } else if(Utils.matchesRegex("^Button[A-C][1-3]_Clear$",command)) {
                String button = command.split(" ")[0].substring(0,8);

                return "graphic_button_clear,"+ button;
            } else if(Utils.matchesRegex("^Button[A-C][1-3]_Show_Text = (.*)",command)) {
                String button = command.split(" ")[0].substring(0,8);
                // 21 is the length of "ButtonA1_Show_Text = ". The kept text may include spaces
                // and commas.
                String value = command.substring(21);

                return "graphic_button_text,"+ button + "," + value;
            } else if(Utils.matchesRegex("^Button[A-C][1-3]_Add_Text = (.*)",command)) {
                String button = command.split(" ")[0].substring(0,8);
                // 20 is the length of "ButtonA1_Add_Text = ".
                String value = command.substring(20);

                return "graphic_button_add_text,"+ button + "," + value;
            } else if(Utils.matchesRegex("^Button[A-C][1-3]_Show_Var = (Time|Date|Day|Value30|Value[1-2][0-9]|Value[1-9]|C_Din[1-8]|C_Ain[1-9]|P_Sound|P_Battery|P_Charge|P_Compass|P_Proximity|P_X|P_Y|P_Z|P_Longitude|P_Latitude|P_Speed|P_QR|P_SMS_In|P_Speech_Text)$",command)) {
                String button = command.split(" ")[0].substring(0,8);
                String value = command.split(" ")[2];

                return "graphic_button_var,"+ button + "," + value;
            } else if(Utils.matchesRegex("^Button[A-C][1-3]_Add_Var = (Time|Date|Day|Value30|Value[1-2][0-9]|Value[1-9]|C_Din[1-8]|C_Ain[1-9]|P_Sound|P_Battery|P_Charge|P_Compass|P_Proximity|P_X|P_Y|P_Z|P_Longitude|P_Latitude|P_Speed|P_QR|P_SMS_In|P_Speech_Text)$",command)) {
                String button = command.split(" ")[0].substring(0,8);
                String value = command.split(" ")[2];

                return "graphic_button_add_var,"+ button + "," + value;
            }
        } else if(command.startsWith("Background")) { //Background
            // The title field is "Background", and the image value is the rest of the line after
            // the prefix.
            if(Utils.matchesRegex("^Background_Image = (.*)",command)) {
                String value = command.replace("Background_Image = ","");
                String type = "Background";

                return "graphic_background_image,"+ type + "," + value;
            } else if(Utils.matchesRegex("^Background_Color = (White|Black|Red|Pink|Orange|Yellow|Purple|Blue|Green|Grey)$",command)) {
                String value = command.split(" ")[2];
                String type = "Background";
                return "graphic_background_color,"+ type + "," + value;
            }
        } else if(command.startsWith("Title")) { //Title
            if(Utils.matchesRegex("^Title_Front = (White|Black|Red|Pink|Orange|Yellow|Purple|Blue|Green|Grey)$",command)) {
                String value = command.split(" ")[2];
                String type = "Title";
                return "graphic_title_front,"+ type + "," + value;
            } else if(Utils.matchesRegex("^Title_Back = (White|Black|Red|Pink|Orange|Yellow|Purple|Blue|Green|Grey)$",command)) {
                String value = command.split(" ")[2];
                String type = "Title";
                return "graphic_title_back,"+ type + "," + value;
            } else if(Utils.matchesRegex("^Title_Text = (.*)",command)) {
                // 13 is the length of "Title_Text = ".
                String value = command.substring(13);
                String type = "Title";

                return "graphic_title_text,"+ type + "," + value;
            }
        } else if(command.startsWith("Video")) { //Video
            // Video record codes are Front 1, Back 2, Off 0. Photo_Capture below uses Front 0,
            // Back 1, so the two mappings differ.
            if(Utils.matchesRegex("^Video_Record = (Front|Back|Off)$",command)) {
                if (command.contains("Front")) {
                    return "video_record_state,1";
                } else if (command.contains("Back")) {
                    return "video_record_state,2";
                } else if (command.contains("Off")) {
                    return "video_record_state,0";
                }
            } else if(Utils.matchesRegex("^Video_Record_Enable = (On|Off)$",command)) {
                if(command.contains("On")) {
                    return "video_record_enable,1";
                } else {
                    return "video_record_enable,0";
                }
            } else if(Utils.matchesRegex("^Video_Play = (On|Off|Repeat)$",command)){
                // Testing "On" first works here because neither "Off" nor "Repeat" contains that
                // substring. Play codes are On 1, Repeat 2, Off 0.
                if(command.contains("On")) {
                    return "video_play_state,1";
                } else if(command.contains("Repeat")) {
                    return "video_play_state,2";
                } else if(command.contains("Off")){
                    return "video_play_state,0";
                }
            } else if(Utils.matchesRegex("^Video_Play_Size = (Full|LCD)$",command)){
                // Full-screen playback is 1 and LCD-sized playback is 0.
                if(command.contains("Full")){
                    return "video_play_size,1";
                } else if(command.contains("LCD")){
                    return "video_play_size,0";
                }
            } else if(Utils.matchesRegex("^Video_Play_Enable = (On|Off)$",command)){
                if(command.contains("On")){
                    return "video_play_enable,1";
                } else {
                    return "video_play_enable,0";
                }
            } else if(Utils.matchesRegex("^Video_File = (.*)",command)) {
                String value = command.replace("Video_File = ","");

                return "video_file,"+ value;
            }
        } else if(command.startsWith("Audio")) { //Audio
            if(Utils.matchesRegex("^Audio_Record = (On|Off)$",command)){
                if(command.contains("On")){
                    return "audio_record_state,1";
                } else if(command.contains("Off")){
                    return "audio_record_state,0";
                }
            } else if(Utils.matchesRegex("^Audio_Record_Enable = (On|Off)$",command)){
                if(command.contains("On")){
                    return "audio_record_enable,1";
                } else {
                    return "audio_record_enable,0";
                }
            } else if(Utils.matchesRegex("^Audio_Play = (On|Off|Repeat)$",command)){
                if(command.contains("On")){
                    return "audio_play_state,1";
                } else if(command.contains("Off")){
                    return "audio_play_state,0";
                } else if(command.contains("Repeat")) {
                    return "audio_play_state,2";
                }
            } else if(Utils.matchesRegex("^Audio_Play_Enable = (On|Off)$",command)){
                if(command.contains("On")){
                    return "audio_play_enable,1";
                } else {
                    return "audio_play_enable,0";
                }
            } else if(Utils.matchesRegex("^Audio_File = (.*)",command)) {
                String value = command.replace("Audio_File = ","");

                return "audio_file,"+ value;
            }
        } else if(command.startsWith("Photo")) { //Photo
            if(Utils.matchesRegex("^Photo_Capture = (Front|Back)$",command)){
                if(command.contains("Front")){
                    return "photo_capture,0";
                } else if(command.contains("Back")){
                    return "photo_capture,1";
                }
            } else if(Utils.matchesRegex("^Photo_Enable = (On|Off)$",command)){
                if(command.contains("On")){
                    return "photo_enable,1";
                } else {
                    return "photo_enable,0";
                }
            } else if(Utils.matchesRegex("^Photo_File = (.*)",command)) {
                String value = command.replace("Photo_File = ","");

                return "photo_file,"+ value;
            } else if(Utils.matchesRegex("^Photo_Preview = [0-9]* sec$",command)) {
                return "photo_preview";
            }
        } else if(command.startsWith("Delete_File")) {
            if(Utils.matchesRegex("^Delete_File = (.*)",command)) {
                String value = command.replace("Delete_File = ","");

                return "file_delete,"+ value;
            }
        } else if(command.startsWith("Data_")) {
            // Data_ lines are converted entirely by DatabaseCommands, and its result is returned
            // as this method's result.
            return DatabaseCommands.toCommandString(command);
        } else if(command.startsWith("Value")) { //Value
            if(Utils.matchesRegex("^(Value30|Value[1-2][0-9]|Value[1-9]) = (Value30|Value[1-2][0-9]|Value[1-9]|C_Din[1-8]|C_Ain[1-9]|P_Sound|P_Battery|P_Charge|P_Compass|P_Proximity|P_X|P_Y|P_Z)$",command)) {
                // Both operands keep their full names. For example, "Value5 = C_Ain1" gives
                // "value_change,Value5,C_Ain1".
                return "value_change,"+ command.split(" ")[0] + "," + command.split(" ")[2];
            } else if(Utils.matchesRegex("^(Value30|Value[1-2][0-9]|Value[1-9]) = -?\\d+(\\.\\d+)?$",command)) {
                // The two empty fields put the literal in the same position as in value_custom.
                // For example, "Value3 = 7" gives "value_modify,Value3,,,7", so field 4 holds the
                // number in both.
                return "value_modify,"+ command.split(" ")[0] + "," + "," + "," + command.split(" ")[2];
            } else if(Utils.matchesRegex("^(Value30|Value[1-2][0-9]|Value[1-9]) = (Value30|Value[1-2][0-9]|Value[1-9]) (\\+|\\-|\\*|\\/) -?\\d+(\\.\\d+)?$",command)){
                // For example, "Value1 = Value2 - 0.5" gives "value_custom,Value1,Value2,-,0.5".
                return "value_custom,"+ command.split(" ")[0] + "," + command.split(" ")[2] + "," + command.split(" ")[3] + "," + command.split(" ")[4];
            }  else if(Utils.matchesRegex("^(Value30|Value[1-2][0-9]|Value[1-9]) = (Value30|Value[1-2][0-9]|Value[1-9]) (\\+|\\-|\\*|\\/) (Value30|Value[1-2][0-9]|Value[1-9])$",command)){
                return "set_value_value,"+ command.split(" ")[0] + "," + command.split(" ")[2] + "," + command.split(" ")[3] + "," + command.split(" ")[4];
            }
        } else if(command.startsWith("RGB")) { //RGB
            if(Utils.matchesRegex("^RGB_File = (.*)",command)) {
                String value = command.replace("RGB_File = ","");

                return "rgb_file,"+ value;
            } else if(Utils.matchesRegex("^RGB_Enable = (On|Off)$", command)) {
                String value = "0";
                if(command.contains("On")) {
                    value = "1";
                }

                return "rgb_enable,"+ value;
            } else if(Utils.matchesRegex("^RGB_Preview = (On|Off)$", command)) {
                String value = "0";
                if(command.contains("On")) {
                    value = "1";
                }

                return "rgb_preview,"+ value;
            } else if(Utils.matchesRegex("^RGB_Compare$", command)) {
                return "rgb_compare";
            } else if(Utils.matchesRegex("^RGB_Point = [1-6]$",command)) {
                String value = command.split(" ")[2];
                // The second field is left empty where other descriptors carry a title. For
                // example, "RGB_Point = 4" gives "rgb_point,,4".
                return "rgb_point,,"+value;
            } else if(Utils.matchesRegex("^RGB_Tolerance_[R|G|B][1-6] = [0-9]*", command)) {
                // The whole first token is the key, such as "RGB_Tolerance_G5".
                String key = command.split(" ")[0];
                String value = command.split(" ")[2];
                return "rgb_tolerance,"+key+","+value;
            } else if(Utils.matchesRegex("^RGB_Pick$",command)) {
                return "rgb_learn";
            }
        } else if(command.startsWith("Cloud")) { //Cloud
            // The sign token is always "=" here. For example, "Cloud_Write_Text3 = hi" gives
            // "cloud_write_text,Text3,=,hi".
            if(Utils.matchesRegex("^Cloud_Write_Text([1-9][0-4]?)? = (.*)",command)) {
                String local = command.split(" ")[0].replace("Cloud_Write_","");
                String sign = command.split(" ")[1];
                String value = command.replace("Cloud_Write_"+ local + " "+ sign + " ","");
                return "cloud_write_text,"+ local + "," + sign + "," + value;
            }
        } else {
            // This family takes lines with none of the earlier prefixes. Dout, Servo and Pulse
            // keep the full channel token, as in "controller_servo,Servo4,90".
            if(Utils.matchesRegex("^Dout(1|2|3|4|5|6|7|8|9|10|11|12) = (On|Off)$",command)) {
                return "controller_dout,"+ command.split(" ")[0] + "," + command.split(" ")[2];
            } else if(Utils.matchesRegex("^Servo(12|11|10|[1-9]) = [0-9]*",command)) {
                return "controller_servo,"+ command.split(" ")[0] + "," + command.split(" ")[2];
            } else if(Utils.matchesRegex("^Servo(12|11|10|[1-9])_Var = (Value30|Value[1-2][0-9]|Value[1-9]|C_Ain[1-9])$",command)) {
                // "_Var" is removed, so the fixed and variable forms name the channel the same
                // way.
                return "controller_var_servo,"+ command.split(" ")[0].replace("_Var","") + "," + command.split(" ")[2];
            } else if(Utils.matchesRegex("^Pulse(1|2) = [0-9]*",command)) {
                return "controller_light,"+ command.split(" ")[0] + "," + command.split(" ")[2];
            } else if(Utils.matchesRegex("^Pulse(1|2)_Var = (Value30|Value[1-2][0-9]|Value[1-9]|C_Ain[1-9])$",command)) {
                return "controller_var_light,"+ command.split(" ")[0].replace("_Var","") + "," + command.split(" ")[2];
            } else if(Utils.matchesRegex("^Read_Controller$",command)) {
                return "controller_read,Read_Controller";
            } else if(Utils.matchesRegex("^QR_Clear$",command)) {
                return "qr_clear";
            } else if(Utils.matchesRegex("^QR_Scan = (On|Off)$",command)) {
                if(command.contains("On")) {
                    return "qr_scan,1";
                } else if(command.contains("Off")) {
                    return "qr_scan,0";
                }
            } else if(Utils.matchesRegex("^QR_Enable = (On|Off)$",command)) {
                if(command.contains("On")) {
                    return "qr_enable,1";
                } else {
                    return "qr_enable,0";
                }
            } else if(Utils.matchesRegex("^Text_Speech_Var = (Value30|Value[1-2][0-9]|Value[1-9]|C_Din[1-8]|C_Ain[1-9])",command)) {
                // The variable name is taken from the third token as written.
                return "speech_var," + command.split(" ")[2];
            } else if(Utils.matchesRegex("^Speech_Text",command)) {
                return "speech_to_text";
            }
            else if(Utils.matchesRegex("^Speech_Text_Clear",command)) {
                return "speech_text_clear";
            }
            else if(Utils.matchesRegex("^Text_Speech_Text = (.*)",command)) {
                return "text_to_speech,"+command.replace("Text_Speech_Text = ","");
            }
            else if(Utils.matchesRegex("^Text_Speech_Enable = (On|Off)$",command)) {
                if(command.contains("On")) {
                    return "speech_enable,1";
                } else {
                    return "speech_enable,0";
                }
            }
            else if(Utils.matchesRegex("^Speech_Text_Enable = (On|Off)$",command)) {
                if(command.contains("On")) {
                    return "speech_text_enable,1";
                } else {
                    return "speech_text_enable,0";
                }
            } else if(Utils.matchesRegex("^Vibrate = (On|Off)$",command)) {
                if(command.contains("On")) {
                    return "vibrate,1";
                } else if(command.contains("Off")) {
                    return "vibrate,0";
                }
            } else if(Utils.matchesRegex("^Flash = (On|Off)$",command)) {
                if(command.contains("On")) {
                    return "flash,1";
                } else if(command.contains("Off")) {
                    return "flash,0";
                }
            } else if(Utils.matchesRegex("^Random_Enable = (On|Off)$",command)) {
                if(command.contains("On")) {
                    return "random_enable,1";
                } else {
                    return "random_enable,0";
                }
            } else if(Utils.matchesRegex("^Random_Range = [-]?[0-9]*,[-]?[0-9]*",command)) {
                // split with limit -1 keeps empty fields, so "Random_Range = -10," gives min "-10"
                // and an empty max instead of failing on index 1. "Random_Range = 1,6" gives
                // "random_range,1,6".
                String min = command.split(" ")[2].split(",", -1)[0];
                String max = command.split(" ")[2].split(",", -1)[1];
                return "random_range,"+min + ","+ max;
            } else if(Utils.matchesRegex("^Random = (Value30|Value[1-2][0-9]|Value[1-9])$",command)) {
                // Unlike other entries, the "Value" prefix is removed. For example, "Random =
                // Value7" gives "random_value,7".
                String value = command.split(" ")[2].replace("Value","");
                return "random_value,"+value;
            } else if(Utils.matchesRegex("^Timer = [0-9]* (sec|msec)$",command)) {
                // The duration and unit are not included here; only toByteCommand encodes them for
                // this line.
                return "timer_sec";
            } else if(Utils.matchesRegex("^Timer_Sec_Var = (Value30|Value[1-2][0-9]|Value[1-9]|C_Ain[1-9])$",command)) {
                // The first token is kept as the second field, as in
                // "set_timer_sec_var,Timer_Sec_Var,C_Ain2".
                return "set_timer_sec_var,"+command.split(" ")[0]+","+command.split(" ")[2];
            } else if(Utils.matchesRegex("^Timer_Msec_Var = (Value30|Value[1-2][0-9]|Value[1-9]|C_Ain[1-9])$",command)) {
                return "set_timer_msec_var,"+command.split(" ")[0]+","+command.split(" ")[2];
            }  else if(Utils.matchesRegex("^Goto = [0-9]*",command)) {
                // Only the key is returned; the target line number appears only in the byte frame.
                return "goto";
            }
        }

        // Reached when no family matches, or when the chosen family has no matching pattern.
        return "nil";
    }


    /**
     * This is a substring test on the key, so both "if_cloud_text" and "cloud_write_text" count. A
     * line that maps to "nil" gives false.
     */
    public static boolean isCloudCommand(String command) {
        String key = getCommandKey(command);
        if(key.contains("cloud")) {
            return true;
        }

        return false;
    }

    /**
     * Maps the six comparison spellings to 'A' through 'F' in the order =, >, <, >=, <=, X=; any
     * other string gives 'X'. Matching is exact, so ">=" never becomes ">".
     */
    private static char operatorCode(String logic) {
        switch (logic) {
            case "=":
                return 'A';
            case ">":
                return 'B';
            case "<":
                return 'C';
            case ">=":
                return 'D';
            case "<=":
                return 'E';
            case "X=":
                return 'F';
        }
        return 'X';
    }

    /**
     * Returns bits 0 to 7 of the value. For 1000 this is 0xE8, which Java holds as the byte -24.
     */
    private static byte lowByte(int wInput) {
        return (byte)((wInput >> 0) & 0xFF);
    }

    /**
     * Returns bits 8 to 15. For 1000 this is 3. Higher bits are dropped, so the timer branch sends
     * this byte only for values up to 65535.
     */
    private static byte highByte(int wInput) {
        return (byte)((wInput >> 8) & 0xFF);
    }
}
