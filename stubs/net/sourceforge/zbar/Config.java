/*
 * Stand-in for ZBar's Java binding (net.sourceforge.zbar), whose decoder is native code that is not
 * served here. Only the members the app calls; the decoding is handed on to zxing core.
 */
package net.sourceforge.zbar;

/** Scanner configuration keys, with the values of ZBar's zbar_config_t. */
public class Config {
    public static final int ENABLE = 0;
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
