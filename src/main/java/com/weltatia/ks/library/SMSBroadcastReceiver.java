package com.weltatia.ks.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.Logger;

/**
 * Keeps the last incoming SMS for the running program: its text in "sms_buffer" (P_SMS_In) and
 * its sender's number in "sms_sender_buffer" (P_SMS_Sender). A message that came in several parts
 * is joined into one text.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcasts that reach this receiver are ignored.
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0) {
            return;
        }
        // Parts are joined in array order into one text.
        StringBuilder body = new StringBuilder();
        // Stays empty when no part carries an address.
        String sender = "";
        for (SmsMessage message : messages) {
            if (message == null) {
                continue;
            }
            if (message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
            if (message.getOriginatingAddress() != null) {
                // The last part with an address wins.
                sender = message.getOriginatingAddress();
            }
        }
        Logger.debug("SMSBroadcastReceiver", "SMS from " + sender + ": " + body);
        // Overwrites the previous message; only the latest is kept.
        AppSettings.putLogicString(context, "sms_buffer", body.toString());
        AppSettings.putLogicString(context, "sms_sender_buffer", sender);
    }
}
