/*
 * Holds the key names used to read and write JSON fields for device identity, passwords, feedback
 * mail settings, remote feature flags, popup and ad settings, link records and login details. The
 * fields are public static but not final, so any code can reassign a key at runtime.
 */
package com.weltatia.ks.utils;

/**
 * JSON Constant Definitions
 */
public class JSONConstant {
    /**
     * The key string is all lowercase while the field name is camel case, so callers must use the
     * constant rather than the field name.
     */
    public static String deviceId = "deviceid";
    public static String deviceInfo = "deviceinfo";
    public static String currentPassword = "currentPassword";
    public static String newPassword = "newPassword";
    public static String code = "code";
    public static String appId = "appID";
    public static String buffer = "buffer";
    public static String bufferIdx = "bufferIdx";
    public static String logicAppVersion = "logicAppVersion";
    
    //for feedback
    public static String feedbackSmtpHost = "feedbackSMTPHost";
    public static String feedbackSmtpPort = "feedbackSMTPPort";
    public static String feedbackSenderAddress = "feedbackSenderAddr";
    public static String feedbackSenderPassword = "feedbackSenderPwd";
    public static String feedbackReceiverAddress = "feedbackReceiverAddr";    

    
    public static String piratedDetectionEnable = "piratedDetectionEnable";
    
    public static String status = "status";
    public static String message = "message";
    public static String value = "value";
    
    public static String ssoId =  "ssoId";
    public static String displayName =  "displayName";
    public static String token =  "token";
    public static String accountType =  "accountType";
    
    public static String isGoogleAdsEnable =  "isGoogleAdsEnable";
    public static String listCommandEnable =  "listCommandEnable";
    public static String listExampleEnable =  "listExampleEnable";
    public static String loginPopupDate =  "loginPopupDate";
    public static String runOfflinePopupDate =  "runOfflinePopupDate";
    /**
     * The key ends in upper-case "IMG", as tutorialUrl and galleryUrl end in "URL".
     */
    public static String loginPopupImg =  "loginPopupIMG";
    public static String runOfflinePopupImg =  "runOfflinePopupIMG";
    public static String tutorialUrl =  "tutorialURL";     
    public static String galleryUrl =  "galleryURL";     
    public static String listAds =  "listAds";  
    public static String listAdsDate =  "listAdsDate";  
    
    /**
     * A record's identifier is read under the plain key "id".
     */
    public static String recordId =  "id";
    public static String popupImg =  "popupIMG";
    public static String linkUrl =  "linkURL";
    public static String linkTitle =  "linkTitle";
    
    
    public static String accountProvider =  "accountProvider";
    
    public static String username =  "username";
    public static String email =  "email";
    public static String password =  "password";
    /**
     * The key is the short form "macaddr".
     */
    public static String macAddress =  "macaddr";
    
}
