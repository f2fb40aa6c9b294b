/*
 * A bound service that relays serial connection events to a listener on the main thread. The
 * connection calls its SerialListener methods from any thread; each call is wrapped as an Event
 * and posted, and when it runs it goes to the current listener or, while connected with none
 * attached, into pending. attach replays pending ahead of other queued work; connect and
 * disconnect decide whether events are accepted, and disconnect and onDestroy drop what was kept.
 */
package com.weltatia.ks.library.pl2303;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.weltatia.ks.utils.Logger;

import java.util.ArrayList;

/**
 * Keeps the serial connection's events while the activity that uses it is away: the socket
 * reports to this service, which passes each event on the main thread to the attached listener,
 * or keeps it until a listener attaches again.
 */
public class SerialService extends Service implements SerialListener {

    /**
     * Returned by onBind so a bound client can call getService and use this instance directly.
     */
    public class SerialBinder extends Binder {
        public SerialService getService() {
            return SerialService.this;
        }
    }

    private interface Event {
        void deliver(SerialListener listener);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IBinder binder = new SerialBinder();
    /**
     * Events kept while no listener was attached, oldest first; every access holds this list's
     * lock.
     */
    private final ArrayList<Event> pending = new ArrayList<>();

    private SerialListener listener;
    private boolean connected;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    /**
     * Marks the connection as open, with listener attached; notificationMsg describes it in the
     * log.
     */
    public void connect(SerialListener listener, String notificationMsg) {
        Logger.debug("SerialService", "connect: " + notificationMsg);
        // Events that arrived before connect were dropped by post, not kept.
        this.listener = listener;
        connected = true;
    }

    public void disconnect() {
        connected = false;
        synchronized (pending) {
            pending.clear();
        }
    }

    /**
     * Attaches the listener and hands it the events kept while none was attached.
     */
    public void attach(final SerialListener listener) {
        this.listener = listener;
        // Copying and clearing under the lock means events kept during the replay start a new list
        // instead of changing the one being walked.
        final ArrayList<Event> kept;
        synchronized (pending) {
            kept = new ArrayList<>(pending);
            pending.clear();
        }
        // Runs ahead of events already posted but not yet run, so the kept, older events reach the
        // listener first.
        mainHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                for (Event event : kept) {
                    event.deliver(listener);
                }
            }
        });
    }

    public void detach() {
        listener = null;
    }

    private void post(final Event event) {
        // While disconnected, events are dropped rather than kept.
        if (!connected) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, not when posted, so an event posted
                // just before detach is kept instead of going to the detached listener.
                SerialListener current = listener;
                if (current != null) {
                    event.deliver(current);
                } else if (connected) {
                    synchronized (pending) {
                        pending.add(event);
                    }
                }
            }
        });
    }

    @Override
    public void onConnectError(final Exception e) {
        post(new Event() {
            @Override
            public void deliver(SerialListener l) {
                l.onConnectError(e);
            }
        });
    }

    @Override
    public void onNewData(final byte[] data) {
        post(new Event() {
            @Override
            public void deliver(SerialListener l) {
                l.onNewData(data);
            }
        });
    }

    @Override
    public void onRunError(final Exception e) {
        post(new Event() {
            @Override
            public void deliver(SerialListener l) {
                l.onRunError(e);
            }
        });
    }

    @Override
    public void onConnect() {
        post(new Event() {
            @Override
            public void deliver(SerialListener l) {
                l.onConnect();
            }
        });
    }
}
