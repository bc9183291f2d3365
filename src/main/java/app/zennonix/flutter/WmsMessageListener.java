package app.zennonix.flutter;

import com.google.android.play.core.appupdate.c_2;

import app.fetch.ErrorDispatch;

public final class WmsMessageListener extends c_2 {
    public final WmsPlugin session;

    public WmsMessageListener(WmsPlugin session) {
        super(0);
        this.session = session;
    }

    /**
     * Hands the received message to ErrorDispatch kind 4 on the session's handler.
     */
    @Override
    public final void N(Object message) {
        WmsPlugin session = this.session;
        session.handler.post(new ErrorDispatch(4, message, session));
    }
}
