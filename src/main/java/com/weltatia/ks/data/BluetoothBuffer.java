package com.weltatia.ks.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Last input values read from the project board: digital inputs C_Din1..8 ("0" or "1") and analog
 * inputs C_Ain1..9 (whole numbers as text). The board sends them as one line in answer to
 * "RECTR", for example "IN,10000000,512,0,0,0,0,0,0,0,1023": "IN", then the eight digital inputs
 * from C_Din1 on, then the nine analog values from C_Ain1 on, comma-separated.
 */
public class BluetoothBuffer {

    /**
     * An exact shape: "IN", eight 0/1 characters, then nine values of one to four digits each,
     * with no signs or spaces between fields. Any other length is refused.
     */
    private static final Pattern FRAME = Pattern.compile("^IN,([01]{8})((?:,\\d{1,4}){9})$");

    private static final BluetoothBuffer instance = new BluetoothBuffer();

    private final String[] din = new String[8];
    private final String[] ain = new String[9];

    /**
     * All inputs read "0" until the first frame arrives.
     */
    private BluetoothBuffer() {
        reset();
    }

    public static BluetoothBuffer getInstance() {
        return instance;
    }

    /**
     * Builds the line a board sends in answer to "RECTR"; din holds eight '0'/'1' characters.
     */
    public static String toFrame(String din, int[] ain) {
        // No count check here; setFrame accepts the result only with eight bits and nine values of
        // 0..9999.
        StringBuilder frame = new StringBuilder("IN,").append(din);
        for (int value : ain) {
            frame.append(',').append(value);
        }
        return frame.toString();
    }

    /**
     * Takes a line from the board. Only a complete input frame is accepted; it replaces all
     * values and gives true. Anything else leaves the values as they were.
     */
    public synchronized boolean setFrame(String line) {
        // null is refused like any other line that is not a frame.
        if (line == null) {
            return false;
        }
        // trim drops a trailing "\r\n" or spaces before matching.
        Matcher matcher = FRAME.matcher(line.trim());
        if (!matcher.matches()) {
            return false;
        }
        String bits = matcher.group(1);
        for (int i = 0; i < din.length; i++) {
            din[i] = String.valueOf(bits.charAt(i));
        }
        // Group 2 starts with a comma, so substring(1) drops it before the split: ",512,0" becomes
        // "512" and "0".
        String[] values = matcher.group(2).substring(1).split(",");
        for (int i = 0; i < ain.length; i++) {
            // Parsing normalises leading zeros, so "0042" is stored as "42". At most four digits
            // cannot overflow an int.
            ain[i] = String.valueOf(Integer.parseInt(values[i]));
        }
        return true;
    }

    public synchronized void reset() {
        for (int i = 0; i < din.length; i++) {
            din[i] = "0";
        }
        for (int i = 0; i < ain.length; i++) {
            ain[i] = "0";
        }
    }

    /**
     * Each getter locks on its own call, so reading several values in a row can mix values from
     * two frames.
     */
    public synchronized String getDin1() { return din[0]; }
    public synchronized String getDin2() { return din[1]; }
    public synchronized String getDin3() { return din[2]; }
    public synchronized String getDin4() { return din[3]; }
    public synchronized String getDin5() { return din[4]; }
    public synchronized String getDin6() { return din[5]; }
    public synchronized String getDin7() { return din[6]; }
    public synchronized String getDin8() { return din[7]; }

    public synchronized String getAin1() { return ain[0]; }
    public synchronized String getAin2() { return ain[1]; }
    public synchronized String getAin3() { return ain[2]; }
    public synchronized String getAin4() { return ain[3]; }
    public synchronized String getAin5() { return ain[4]; }
    public synchronized String getAin6() { return ain[5]; }
    public synchronized String getAin7() { return ain[6]; }
    public synchronized String getAin8() { return ain[7]; }
    public synchronized String getAin9() { return ain[8]; }

    public synchronized void setDin1(String value) { din[0] = value; }
    public synchronized void setDin2(String value) { din[1] = value; }
    public synchronized void setDin3(String value) { din[2] = value; }
    public synchronized void setDin4(String value) { din[3] = value; }

    public synchronized void setAin1(String value) { ain[0] = value; }
    public synchronized void setAin2(String value) { ain[1] = value; }
    public synchronized void setAin3(String value) { ain[2] = value; }
    public synchronized void setAin4(String value) { ain[3] = value; }
    public synchronized void setAin5(String value) { ain[4] = value; }
}
