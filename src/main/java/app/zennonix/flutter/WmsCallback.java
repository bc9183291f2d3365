/*
 * Moves WMS connection events onto the session's handler. A connect posts SessionTimeoutRunnable
 * kind 0 to finish the pending connect, and a disconnect posts a DisconnectRunnable. F reports the
 * session's background flag.
 */
package app.zennonix.flutter;

import android.support.v4.media.session.b_2;

import logging.ZennonixLogger;

public final class WmsCallback extends b_2 {
    public final String subdomain;
    public final String domain;
    public final WmsPlugin session;
    public final String zuid;

    public WmsCallback(String subdomain, String domain, WmsPlugin session, String zuid) {
        super(0);
        this.subdomain = subdomain;
        this.domain = domain;
        this.session = session;
        this.zuid = zuid;
    }

    @Override
    public final boolean F() {
        // Reads the session's live background flag on each call.
        return this.session.inBackground;
    }

    @Override
    public final void K(String wmsId) {
        // The wmsId is only logged; the three-argument SessionTimeoutRunnable keeps neither it nor
        // the zuid.
        ZennonixLogger.logDebug("WMS", "[WMS-Native] onConnect: wmsId=" + wmsId);
        WmsPlugin session = this.session;
        session.handler.post(new SessionTimeoutRunnable(session, wmsId, this.zuid));
    }

    /**
     * Disconnect handling is also moved onto the session's handler. This callback's zuid is passed
     * as DisconnectRunnable's wmsId.
     */
    public final void onDisconnect(boolean userTriggered) {
        ZennonixLogger.logWarning("WMS", "[WMS-Native] onDisconnect: userTriggered=" + userTriggered);
        WmsPlugin session = this.session;
        session.handler.post(new DisconnectRunnable(session, userTriggered, this.zuid));
    }
}
