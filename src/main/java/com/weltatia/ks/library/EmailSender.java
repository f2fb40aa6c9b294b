/*
 * Builds a JavaMail message from the given SMTP settings and sends it on a new background thread,
 * then reports the outcome on the main thread. Both public methods funnel into send, which opens a
 * progress dialog when asked, runs Transport.send on a thread named "EmailSender" and posts
 * finished to the main looper, so the dialog, toast and callbacks all run there. sendEmail uses
 * the caller's server and an HTML body; sendEmailWithAttachments uses the fixed Gmail server and
 * plain text, with an optional file from the home folder. Each call starts its own thread and
 * shares only the constructor's settings.
 */
package com.weltatia.ks.library;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.weltatia.ks.utils.Constants;
import com.weltatia.ks.utils.FileUtils;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

import java.io.File;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail over SMTP with JavaMail, off the main thread. The outcome is shown in a toast and
 * handed to the success or failure action on the main thread.
 */
public class EmailSender {
    /** Mail server of the Gmail_* lines: Gmail's SMTP over SSL. */
    private static final String GMAIL_SMTP_HOST = "smtp.gmail.com";
    /**
     * Kept as a string because JavaMail properties take strings; buildMessage switches to SSL from
     * the first byte for exactly this value.
     */
    private static final String GMAIL_SMTP_PORT = "465";

    private final Context context;
    /**
     * Governs both ends: the dialog opens in send before the thread starts and is dismissed in
     * finished.
     */
    private final boolean showProgress;
    /**
     * Either callback may be null; finished runs only the one matching the result, on the main
     * thread.
     */
    private final Runnable onSuccess;
    private final Runnable onFailure;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public EmailSender(Context context) {
        // No progress dialog and no callbacks, so only the toast reports the outcome.
        this(context, false, null, null);
    }

    public EmailSender(Context context, boolean showProgress, Runnable onSuccess, Runnable onFailure) {
        this.context = context;
        this.showProgress = showProgress;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    /**
     * Sends an HTML message from the login account, shown under senderName, to one or more
     * comma-separated addresses.
     */
    public void sendEmail(String smtpHost, String smtpPort, final String login, final String password,
                          final String senderName, final String to, final String subject, final String htmlBody) {
        // A null attachment makes buildMessage set the body as the whole message content rather
        // than a multipart.
        send(smtpHost, smtpPort, login, password, senderName, to, subject, htmlBody, "text/html; charset=utf-8", null);
    }

    /**
     * Sends a text message through a Gmail account, with the named file of the home folder
     * attached when the name is not empty.
     */
    public void sendEmailWithAttachments(String account, String password, String from, String to,
                                         String subject, String body, String attachmentName) {
        File attachment = null;
        // A null or empty name sends without an attachment; the resolved file is not checked here.
        if (!TextUtils.isEmpty(attachmentName)) {
            attachment = new File(FileUtils.getHomeDir(), attachmentName);
        }
        // The from argument becomes only the display name; the account is both the login and the
        // From address.
        send(GMAIL_SMTP_HOST, GMAIL_SMTP_PORT, account, password, from, to, subject, body,
                "text/plain; charset=utf-8", attachment);
    }

    private void send(final String host, final String port, final String login, final String password,
                      final String senderName, final String to, final String subject, final String body,
                      final String contentType, final File attachment) {
        if (showProgress) {
            Utils.showProgress(context, Constants.messageSendingEmail);
        }
        // The network work runs off the main thread, where Android refuses network I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent;
                try {
                    Transport.send(buildMessage(host, port, login, password, senderName, to, subject,
                            body, contentType, attachment));
                    sent = true;
                } catch (Exception e) {
                    Logger.error("EmailSender", Utils.getStackTraceString(e));
                    sent = false;
                }
                // Copied into a final local because sent is assigned on two paths and the inner
                // Runnable can only capture a final value.
                final boolean success = sent;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finished(success);
                    }
                });
            }
        }, "EmailSender").start();
    }

    private void finished(boolean success) {
        if (showProgress) {
            Utils.dismissProgressDialog();
        }
        // The toast is skipped only for an Activity that is finishing; the matching callback below
        // still runs either way.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            Toast.makeText(context, success ? "Email sent" : "Email could not be sent",
                    Toast.LENGTH_SHORT).show();
        }
        Runnable action = success ? onSuccess : onFailure;
        if (action != null) {
            action.run();
        }
    }

    private static Message buildMessage(String host, String port, final String login, final String password,
                                        String senderName, String to, String subject, String body,
                                        String contentType, File attachment) throws Exception {
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.auth", "true");
        // Both limits are 20000 ms, so an unreachable or silent server ends as a failure after
        // about 20 seconds instead of holding the thread.
        props.put("mail.smtp.connectiontimeout", "20000");
        props.put("mail.smtp.timeout", "20000");
        // "465" uses SSL from the start; any other port, for example "587", upgrades the plain
        // connection with STARTTLS.
        if ("465".equals(port)) {
            props.put("mail.smtp.ssl.enable", "true");
        } else {
            props.put("mail.smtp.starttls.enable", "true");
        }
        // With mail.smtp.auth set, JavaMail asks this authenticator for the login and password.
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(login, password);
            }
        });

        MimeMessage message = new MimeMessage(session);
        // The sender name is the personal part of the address, encoded as UTF-8.
        message.setFrom(new InternetAddress(login, senderName, "UTF-8"));
        // parse splits a comma-separated list; a malformed address throws and the send is reported
        // as failed.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject, "UTF-8");
        if (attachment == null) {
            message.setContent(body, contentType);
        } else {
            // With a file, the message becomes a multipart: the text part with the given content
            // type first, then the file under its own name.
            MimeBodyPart text = new MimeBodyPart();
            text.setContent(body, contentType);
            MimeBodyPart file = new MimeBodyPart();
            file.setDataHandler(new DataHandler(new FileDataSource(attachment)));
            file.setFileName(attachment.getName());
            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(text);
            multipart.addBodyPart(file);
            message.setContent(multipart);
        }
        return message;
    }
}
