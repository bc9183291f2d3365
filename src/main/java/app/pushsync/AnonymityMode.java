/*
 * Two-value mode choice, WITH_ID or ANON, carrying no further data.
 */
package app.pushsync;

public enum AnonymityMode {
    WITH_ID,
    ANON;
}
