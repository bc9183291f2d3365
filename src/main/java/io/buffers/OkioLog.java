/*
 * Shares one java.util.logging Logger named okio.Okio across this package.
 */
package io.buffers;

import java.util.logging.Logger;

public abstract class OkioLog {
    public static final Logger LOGGER = Logger.getLogger("okio.Okio");
}
