/*
 * Checked exception for preview failures that carries a numeric code and a text detail.
 */
package app.zennonix.flutter;

public final class PreviewException extends Exception {
    public final int code;
    public final String detail;

    public PreviewException(int code, String detail) {
        this.code = code;
        this.detail = detail;
    }
}
