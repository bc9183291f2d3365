package app.zennonix.flutter;

import com.google.android.play.core.appupdate.c_2;

import app.fetch.ErrorDispatch;

public final class WmsTokenCallback2 extends c_2 {
    public final WmsPlugin session;

    public WmsTokenCallback2(WmsPlugin session) {
        super(0);
        this.session = session;
    }

    /**
     * Hands the received value to ErrorDispatch kind 4 on the session's handler.
     */
    @Override
    public final void N(Object value) {
        WmsPlugin session = this.session;
        session.handler.post(new ErrorDispatch(4, value, session));
    }
}
