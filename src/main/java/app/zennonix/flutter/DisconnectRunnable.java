/*
 * Runs on the session's handler after a disconnect. It always reports the connection as down, and
 * for a disconnect the user did not cause it schedules an error dispatch one second later.
 */
package app.zennonix.flutter;

import app.fetch.ErrorDispatch;

public final class DisconnectRunnable implements Runnable {
    public final WmsPlugin session;
    public final boolean userTriggered;
    public final String wmsId;

    public DisconnectRunnable(WmsPlugin session, boolean userTriggered, String wmsId) {
        this.session = session;
        this.userTriggered = userTriggered;
        this.wmsId = wmsId;
    }

    @Override
    public final void run() {
        WmsPlugin session = this.session;
        session.sendConnectionState(false);
        // The delayed error is skipped while a connect call is still waiting for its result or
        // while the app is in the background.
        if(!this.userTriggered && session.pendingResult == null && !session.inBackground) {
            session.handler.postDelayed(new ErrorDispatch(3, this.wmsId, session), 1000L);
        }
    }
}
