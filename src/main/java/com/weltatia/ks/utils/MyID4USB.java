/*
 * Builds time-stamped IDs with the prefixes "DT" and "RT", and computes a check code from fixed
 * digit positions of such an ID. buildIdFromDate lays out the current day, hour, month, minutes
 * and seconds-derived digits as a 13-character string, and buildCheckedId reads its fields back
 * from positions 4 to 12 of that same layout.
 */
package com.weltatia.ks.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyID4USB {

    /**
     * deviceId needs at least 13 characters with digits at positions 4 to 12, or substring or
     * parsing throws. On "DT19033306322" it reads MM=3, B=3, mm=30, A=6, Q=3, CC=22; since CC is
     * at most 22 the code is 2*3+30+3=39, giving prefix+"39".
     */
    public static String buildCheckedId(String prefix, String deviceId) {
        int MM = Integer.valueOf(deviceId.substring(4,6));
        int B = Integer.valueOf(deviceId.substring(6,7));
        int mm = Integer.valueOf(deviceId.substring(7,9));
        int A = Integer.valueOf(deviceId.substring(9,10));
        int Q = Integer.valueOf(deviceId.substring(10,11));
        int CC = Integer.valueOf(deviceId.substring(11,13));
        
        Logger.debug("MyID4USB", "[A="+A+"],[MM="+MM+"],[B="+B+"],[mm="+mm+"],[Q="+Q+"],[CC="+CC+"]");

        /*
         * calculate check code for device id
         * 
            if CC <= 22
                C = 2*MM + mm + B
            else if 22 < CC <= 51
                C = mm + A*B + 3*Q
            else
                C = 3*A+Q*CC
        * 
         */
        int checkCode;
        if (CC <= 22 ) {
            checkCode = 2*MM + mm + B;
        } else if (CC > 22 && CC <= 51) {
            checkCode = mm + A*B + 3*Q;                
        } else {
            checkCode = CC*Q + A*3;
        }
        
        // The check code is appended unpadded, so its length varies.
        return prefix + checkCode;
    }

    public static String generateDtId() {
        SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.US);
        String deviceString = dt.format(new Date());

        // The time comes from the device clock in the default time zone, so two calls within the
        // same second give the same ID.
        return buildIdFromDate("DT", deviceString);
    }
    
    public static String generateRtId() {
        SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.US);
        String deviceString = dt.format(new Date());

        return buildIdFromDate("RT", deviceString);
    }

    /*
     * deviceString has the form "dd/MM/yy HH:mm:ss"
     */
    public static String buildIdFromDate(String prefix, String deviceString) {
        String date = deviceString.split(" ")[0];
        String time = deviceString.split(" ")[1];
        int DD = Integer.valueOf(date.split("/")[0]);
        int d2 = Integer.valueOf(date.split("/")[1]);
        Integer.valueOf(date.split("/")[2]).intValue(); // year is parsed but not used
        int SS = Integer.valueOf(time.split(":")[0]);
        int mm2 = Integer.valueOf(time.split(":")[1]);
        int ss = Integer.valueOf(time.split(":")[2]);
        
        // two digits chosen by the seconds
        int ddd;
        int B;
        if (ss < 18) {
            ddd = 3;
            B = 2;
        } else if (ss >= 18 && ss < 36) {
            ddd = 2;
            B = 1;
        } else {
            ddd = 6;
            B = 3;
        }

        // one digit chosen by the minutes
        int A;
        if (mm2 < 9) {
            A = 4;
        } else if (mm2 >= 9 && mm2 < 22 || mm2 < 22 || mm2 >= 51) {
            A = 2;
        } else {
            A = 3;
        }   

        // Worked example "05/03/24 14:30:40": seconds 40 give ddd=6 and B=3, minutes 30 give A=3,
        // so CC=3*6+4=22 and the result is "DT19033306322", where 19 is day 5 plus hour 14.
        int CC = A*ddd + 4;

        // prefix, day+hour, month, B, minutes, ddd, A, CC
        return String.format("%s%02d%02d%1d%02d%1d%1d%02d", prefix, DD+SS, d2, B, mm2, ddd, A, CC);        
    }    
    
}
