/*
 * Shared constants: colour strings in #RRGGBB form, a sentinel for unset values, distance factors,
 * bit flags, progress and error messages, and sizes for icons, thumbnails and download lines.
 */
package com.weltatia.ks.utils;

public class Constants {
    /**
     * These strings can be parsed with android.graphics.Color.parseColor. colorSteelBlue and
     * colorSteelBlueSecondary hold the same value.
     */
    public static String colorSteelBlue = "#B0C4DE";
    public static String colorPaleYellow = "#ffffb2";
    public static String colorSteelBlueSecondary = "#B0C4DE";
    public static String colorLavender = "#E6E6FA";
    public static String colorSkyBlue = "#00a2e8";
    public static String colorLightBlue = "#4dbeef";
    public static String colorWhite = "#FFFFFF";
    public static String colorBlack = "#000000";
    public static String colorRed = "#FF0000";
    public static String colorPink = "#FF99CC";
    public static String colorOrange = "#FFA500";
    public static String colorYellow = "#FFFF00";
    public static String colorPurple = "#7030A0";
    public static String colorBlue = "#548DD4";
    public static String colorGreen = "#00B050";
    public static String colorLightGray = "#D3D3D3";

    public static int unsetValue = -99;

    /**
     * The two entries are the number of kilometres and the number of miles in one metre.
     */
    public static final double[] distanceUnitFactors = {0.001, 0.000621371192};

    /**
     * Each non-zero flag is a distinct power of two, so flags can be ORed into one int and tested
     * with &. For example, flagFirst | flagThird is 5, and flagDefault is the same bit as
     * flagFirst.
     */
    public static int flagNone = 0;
    public static int flagFirst = 1;
    public static int flagDefault = flagFirst;
    public static int flagSecond = 2;
    public static int flagThird = 4;
    public static int flagFourth = 8;
    public static int flagFifth = 16;

    public static String messageVerifyingAccount = "Verifying Account...";
    public static String messageActivating = "Activating...";
    public static String messageLoggingOut = "Logging out...";
    public static String messageLogin = "Login...";
    public static String messageRequesting = "Requesting...";
    public static String messageCreatingAccount = "Creating Account...";
    public static String messageSendingEmail = "Sending email...";
    public static String messageInternetRequired = "Please turn on internet services to update your account.";

    public static int iconSizeLarge = 120;
    public static int iconSizeSmall = 30;

    public static int thumbnailWidth = 150;
    public static int maxDownloadLines = 50;
}
