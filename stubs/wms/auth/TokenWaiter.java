/*
 * Stand-in (README: Stand-ins): the WMS client library's token holder: the current OAuth token,
 * its scopes and level, and the binding that fetches new tokens (instance is the one shared).
 */
package wms.auth;

import bridge.Binding;
import java.util.Hashtable;

public class TokenWaiter {
    public static TokenWaiter instance;
    public Hashtable scopes;
    public String token;
    public int level;
    public Binding listener;
    public boolean resolved;
    public long expiresIn;

    /** Ends a wait for a token; ok tells whether one came. */
    public synchronized void resolve(long expiresIn, boolean ok) {
        this.expiresIn = expiresIn;
        resolved = ok;
        notifyAll();
    }
}
