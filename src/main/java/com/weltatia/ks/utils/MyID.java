package com.weltatia.ks.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyID {

    /**
     * Build Checked ID based on MyID formula
     * @return prefix followed by the check code computed from deviceId
     */
    public static String buildCheckedId(String prefix, String deviceId) {
        // deviceId needs at least 13 characters. Characters 4 to 12 must all be digits, otherwise
        // Integer.valueOf throws.
        int A = Integer.valueOf(deviceId.substring(4,5));
        int MM = Integer.valueOf(deviceId.substring(5,7));
        int B = Integer.valueOf(deviceId.substring(7,8));
        int mm = Integer.valueOf(deviceId.substring(8,10));
        int Q = Integer.valueOf(deviceId.substring(10,11));
        int CC = Integer.valueOf(deviceId.substring(11,13));
        
        Logger.debug("MyID", "[A="+A+"],[MM="+MM+"],[B="+B+"],[mm="+mm+"],[Q="+Q+"],[CC="+CC+"]");
        /*
         * calculate check code for device id
            if CC <= 12
                C = 3*A + Q*CC
            else if 12 < CC <= 16
                C = 2*MM + mm + B
            else
                C = 3*Q + (mm + A*B)
         */
        int checkCode;
        // Rule for the check code. For example, with A=1 and Q=2, CC=10 gives 3 + 20 = 23.
        if (CC <= 12 ) {
            checkCode = A*3 + CC*Q;
        } else if (CC > 12 && CC <= 16) {
            checkCode = 2*MM + mm + B;                
        } else {
            checkCode = A*B + mm + Q * 3;
        }
        
        // The check code has no padding, so its length varies.
        return prefix + checkCode;
    }

    /* 
     * Build a "DL" id from the current date and time
     */ 
    public static String generateDlId() {
        SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.US);
        String deviceString = dt.format(new Date());

        return buildIdFromDate("DL", deviceString);
    }

    /*
     * Build a "QC" id from the current date and time
     */
    public static String generateQcId() {
        SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.US);
        String deviceString = dt.format(new Date());

        return buildIdFromDate("QC", deviceString);
    }

    /*
     * deviceString has the form "dd/MM/yy HH:mm:ss"
     */
    public static String buildIdFromDate(String prefix, String deviceString) {
        String date = deviceString.split(" ")[0];
        String time = deviceString.split(" ")[1];
        int DD = Integer.valueOf(date.split("/")[0]);
        int dd = Integer.valueOf(date.split("/")[1]);
        Integer.valueOf(date.split("/")[2]).intValue(); // year is parsed but not used
        int SS = Integer.valueOf(time.split(":")[0]);
        int ss = Integer.valueOf(time.split(":")[1]);        
        int sss = Integer.valueOf(time.split(":")[2]);
        
        // two digits chosen by the seconds
        int ddd;
        int Q;
        // The seconds pick the pair (ddd, Q): under 10 gives (1,3), 10 to 29 gives (2,... no — 10
        // to 29 gives (4,2), and 30 or more gives (2,4).
        if (sss < 10) {
            ddd = 1;
            Q = 3; 
        } else if (sss >= 10 && sss < 30) {
            ddd = 4;
            Q = 2; 
        } else {
            ddd = 2;
            Q = 4; 
        }

        // one digit chosen by the minutes
        int MM;
        if (ss < 23) {
            MM = 3;
        } else if (ss >= 23 && ss < 45) {
            MM = 5;
        } else {
            MM = 2;
        }    

        // CC ranges from 10 (Q=2, MM=2) to 26 (Q=4, MM=5).
        int CC = Q*MM + 6;

        // prefix, day+hour, ddd, month, Q, minutes, MM, CC
        return String.format("%s%02d%1d%02d%1d%02d%1d%02d", prefix, DD+SS, ddd, dd, Q, ss, MM, CC);        
    }
}
