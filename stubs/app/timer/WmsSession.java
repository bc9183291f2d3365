/*
 * Stand-in (README: Stand-ins): the WMS client library's session for one user (zuid): its
 * connection to the WMS server, the listeners the app sets (connection callback, message listener,
 * chat listeners by stream) and the state the library's protocol code reads and sets (state 4 is
 * connected; retryIndex, also read as retryCount, picks the delay of the next connect retry).
 */
package app.timer;

import android.support.v4.media.session.b_2;
import com.google.android.play.core.appupdate.c_2;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import wms.transport.WmsConnection;

public class WmsSession {
    public final String zuid;
    public b_2 connectionListener;
    public c_2 messageListener;
    public final Map<Integer, Object> listeners = new Hashtable<>();
    public final WmsConnection connection = new WmsConnection(this);
    public volatile int state;
    public volatile boolean connected;
    public boolean connectStarted, paused, reconnectPending;
    public volatile boolean stopped;
    public long connectTime, lastAttemptAt, expiresIn;
    public String sid, xa, domain, token, hostOverride, connectKey, connectValue;
    public Object connectionConfig;
    public Timer timer;
    public int retryIndex;
    public final Object[] retryDelays = {1000L, 2000L, 4000L, 8000L};

    public WmsSession(String zuid) {
        this.zuid = zuid;
    }

    public static b_2 getCallback(WmsSession session) { return session.connectionListener; }

    public static c_2 getMessageListener(WmsSession session) { return session.messageListener; }

    public static Map<Integer, Object> getChatListeners(WmsSession session) { return session.listeners; }

    public static void setXa(WmsSession session, String xa) { session.xa = xa; }

    public static void setSid(WmsSession session, String sid) { session.sid = sid; }

    public static void setDomain(WmsSession session, String domain) { session.domain = domain; }

    public static void resetConnectTime(WmsSession session) { session.connectTime = 0L; }

    public static void resetSession(WmsSession session) {
        session.sid = null;
        session.xa = null;
    }

    public WmsConnection getClient() { return connection; }

    public b_2 getPlugin() { return connectionListener; }

    public int getRetryCount() { return retryIndex; }

    public void setRetryCount(int count) { retryIndex = count; }

    public void hold() { paused = true; }

    /** Ends the session at the user's wish: no more retries, and the connection closes. */
    public void stop() {
        stopped = true;
        Timer pending = timer;
        if (pending != null) pending.cancel();
        connection.close();
    }

    public void resetConnection() {
        connectTime = 0L;
        retryIndex = 0;
    }

    /** Connects again if the connection is not open. */
    public void restartConnection() {
        try {
            connection.connect(connectKey, connectValue);
        } catch (Exception e) {
        }
    }

    public void onToken(String token, long expiresIn) {
        this.token = token;
        this.expiresIn = expiresIn;
    }
}
