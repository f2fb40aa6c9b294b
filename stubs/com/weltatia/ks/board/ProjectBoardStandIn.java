/*
 * Stand-in for the project board, a device: it reads what the app sends over a byte stream (the
 * Bluetooth socket or the USB serial line) and answers as the board does. It answers the
 * authenticity challenges ("QC"/"DL" over Bluetooth, "RT"/"DT" over USB) by computing the check
 * code from the challenge, keeps the state that Dout/Servo lines set, answers "RECTR" with
 * its inputs as a BluetoothBuffer frame, stops on "STOPC", and stores the frames of a download
 * ("MABCD" ... "NABCD", each frame followed by CR LF). A board made with genuine = false computes a
 * wrong check code, as a board the app must refuse.
 */
package com.weltatia.ks.board;

import com.weltatia.ks.data.BluetoothBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProjectBoardStandIn {

    private final InputStream fromApp;
    private final OutputStream toApp;
    private final boolean genuine;

    private final List<String> lines = new ArrayList<>();
    private final List<byte[]> downloadedFrames = new ArrayList<>();
    private final boolean[] dout = new boolean[12];
    private final int[] servo = new int[12];
    private final char[] din = "00000000".toCharArray();
    private final int[] ain = new int[9];
    private boolean stopped;
    private boolean downloadComplete;


    public ProjectBoardStandIn(InputStream fromApp, OutputStream toApp, boolean genuine) {
        this.fromApp = fromApp;
        this.toApp = toApp;
        this.genuine = genuine;
    }

    /** Starts reading; the board then runs for as long as the program does. */
    public void start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "ProjectBoardStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void setDin(int n, boolean on) {
        din[n - 1] = on ? '1' : '0';
    }

    public synchronized void setAin(int n, int value) {
        ain[n - 1] = value;
    }

    public synchronized boolean isDoutOn(int n) {
        return dout[n - 1];
    }

    public synchronized int getServo(int n) {
        return servo[n - 1];
    }

    public synchronized boolean isStopped() {
        return stopped;
    }

    /** Every text line received, in order. */
    public synchronized List<String> getLines() {
        return new ArrayList<>(lines);
    }

    /** The frames of the last download, without MABCD/NABCD and line ends. */
    public synchronized List<byte[]> getDownloadedFrames() {
        return new ArrayList<>(downloadedFrames);
    }

    public synchronized boolean isDownloadComplete() {
        return downloadComplete;
    }

    private void readLoop() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        boolean downloading = false;
        while (true) {
            int b;
            try {
                b = fromApp.read();
            } catch (IOException e) {
                // A pipe reports its writing thread's end; a later writer carries on.
                pause();
                continue;
            }
            if (b < 0) {
                pause();
                continue;
            }
            buffer.write(b);
            byte[] bytes = buffer.toByteArray();
            int n = bytes.length;
            if (downloading) {
                if (n >= 7 && bytes[n - 2] == 0x0D && bytes[n - 1] == 0x0A) {
                    byte[] frame = Arrays.copyOf(bytes, n - 2);
                    buffer.reset();
                    synchronized (this) {
                        if ("NABCD".equals(new String(frame))) {
                            downloading = false;
                            downloadComplete = true;
                        } else {
                            downloadedFrames.add(frame);
                        }
                    }
                }
            } else if (b == 0x0A) {
                String line = new String(bytes, 0, n - 1).replace("\r", "");
                buffer.reset();
                if ("MABCD".equals(line)) {
                    downloading = true;
                    synchronized (this) {
                        downloadedFrames.clear();
                        downloadComplete = false;
                    }
                }
                handleLine(line);
            }
        }
    }

    private void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // nothing stops the board
        }
    }

    private void handleLine(String line) {
        String reply = null;
        synchronized (this) {
            lines.add(line);
            if (line.matches("(QC|DL|RT|DT)\\d{11}")) {
                String prefix = line.startsWith("QC") ? "PA" : line.startsWith("DL") ? "QB"
                        : line.startsWith("RT") ? "ZK" : "ZM";
                int check = line.startsWith("QC") || line.startsWith("DL") ? checkCode(line) : checkCodeUsb(line);
                reply = prefix + (genuine ? check : check + 1);
            } else if (line.matches("D[1-9A-C](111|000)")) {
                dout[Character.digit(line.charAt(1), 16) - 1] = line.endsWith("111");
            } else if (line.matches("S[A-L]\\d{3}")) {
                servo[line.charAt(1) - 'A'] = Integer.parseInt(line.substring(2));
            } else if (line.equals("RECTR")) {
                reply = BluetoothBuffer.toFrame(new String(din), ain);
            } else if (line.equals("STOPC")) {
                stopped = true;
                Arrays.fill(dout, false);
            }
        }
        if (reply != null) {
            try {
                toApp.write((reply + "\r\n").getBytes());
                toApp.flush();
            } catch (IOException e) {
                // The app has gone; the next line will tell.
            }
        }
    }

    /** Check code of a Bluetooth challenge: digits A, MM, B, mm, Q, CC from position 4 on. */
    private static int checkCode(String id) {
        int a = digits(id, 4, 5), mm2 = digits(id, 5, 7), b = digits(id, 7, 8);
        int mm = digits(id, 8, 10), q = digits(id, 10, 11), cc = digits(id, 11, 13);
        if (cc <= 12) {
            return 3 * a + q * cc;
        } else if (cc <= 16) {
            return 2 * mm2 + mm + b;
        }
        return 3 * q + mm + a * b;
    }

    /** Check code of a USB challenge: digits MM, B, mm, A, Q, CC from position 4 on. */
    private static int checkCodeUsb(String id) {
        int mm2 = digits(id, 4, 6), b = digits(id, 6, 7), mm = digits(id, 7, 9);
        int a = digits(id, 9, 10), q = digits(id, 10, 11), cc = digits(id, 11, 13);
        if (cc <= 22) {
            return 2 * mm2 + mm + b;
        } else if (cc <= 51) {
            return mm + a * b + 3 * q;
        }
        return q * cc + 3 * a;
    }

    private static int digits(String id, int from, int to) {
        return Integer.parseInt(id.substring(from, to));
    }
}
