/*
 * Runnable for the WMS connect flow; its kind picks one of four jobs on the shared session. Kinds
 * 0 and 1 finish a connect: they cancel the pending timeout task, answer the pending result with
 * true and report the connection as up. Kind 2 fails the connect because of an empty token. Any
 * other kind fails it as a timeout, but only while a connect result is still pending.
 */
package app.zennonix.flutter;

import io.flutter.plugin.common.MethodChannel;

import logging.ZennonixLogger;

public final class SessionTimeoutRunnable implements Runnable {
    public final int kind;
    public final WmsPlugin session;

    public SessionTimeoutRunnable(WmsPlugin session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    /**
     * wmsId and zuid are not stored; this constructor only selects kind 0, just as the
     * two-argument one selects kind 1.
     */
    public SessionTimeoutRunnable(WmsPlugin session, String wmsId, String zuid) {
        this.kind = 0;
        this.session = session;
    }

    public SessionTimeoutRunnable(WmsPlugin session, String wmsId) {
        this.kind = 1;
        this.session = session;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0: {
                SessionTimeoutRunnable timeoutTask = this.session.timeoutTask;
                if(timeoutTask != null) {
                    this.session.handler.removeCallbacks(timeoutTask);
                }
                this.session.timeoutTask = null;
                MethodChannel.Result pendingResult = this.session.pendingResult;
                // Because the field is cleared before the reply, a later timeout run finds nothing
                // pending and does nothing.
                this.session.pendingResult = null;
                if(pendingResult != null) {
                    pendingResult.success(Boolean.TRUE);
                }
                this.session.sendConnectionState(true);
                return;
            }
            case 1: {
                SessionTimeoutRunnable timeoutTask = this.session.timeoutTask;
                if(timeoutTask != null) {
                    this.session.handler.removeCallbacks(timeoutTask);
                }
                this.session.timeoutTask = null;
                MethodChannel.Result pendingResult = this.session.pendingResult;
                this.session.pendingResult = null;
                if(pendingResult != null) {
                    pendingResult.success(Boolean.TRUE);
                }
                this.session.sendConnectionState(true);
                return;
            }
            case 2: {
                this.session.failConnect("Empty token received");
                return;
            }
            default: {
                if(this.session.pendingResult != null) {
                    ZennonixLogger.logError("WMS", "[WMS-Native] Connection timeout (30s)");
                    this.session.failConnect("Connection timeout");
                }
            }
        }
    }
}
