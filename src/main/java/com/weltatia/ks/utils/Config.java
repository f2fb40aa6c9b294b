/*
 * Static settings for the build edition, the product and access codes, and the directory names for
 * data, logs and simulator files, built from File.separator segments.
 */
package com.weltatia.ks.utils;

import java.io.File;

public class Config {
    /**
     * The edition: "official" adds the SMS commands and examples and asks for All Files Access at
     * start.
     */
    public static String buildType = "official";
    public static String productCode = "M7";
    public static String accessCode = "387181";
    public static String smsFeatureKey = "includeSMSFeature";
    public static String dataDirName = File.separator + "mydata";
    public static String appDirName = File.separator + "ExampleStudio";
    /**
     * Builds separator, "mydata", separator, "log", which on Android is /mydata/log.
     */
    public static String logDirPath = dataDirName + File.separator + "log";
    public static String appLogDirName = appDirName + File.separator + "log";
    public static String simulatorDirPath = dataDirName + File.separator + "simulator";
    public static String appSimulatorDirName = appDirName + File.separator + "simulator";
    public static boolean debugFlag = false;
    public static boolean fileLogEnabled = true;
    public static int logRetentionDays = 1;
    public static String simulatorFileFormat = "SIMULATOR-FILE-FORMAT-V1";
    public static String simulatorFileExtension = ".sim";
}
