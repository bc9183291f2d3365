/*
 * Binding that only holds a reference to a WMS plugin session.
 */
package app.zennonix.flutter;

import bridge.Binding;

public final class SessionWrapper implements Binding {
    public final WmsPlugin session;

    public SessionWrapper(WmsPlugin session) {
        this.session = session;
    }
}
