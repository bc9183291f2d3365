/*
 * Snapshots Material theme values from a Context at construction: whether elevation overlay is
 * enabled, the overlay and overlay-accent colors, the surface color and the screen density. Absent
 * attributes fall back to false or 0.
 */
package theme;

import com.google.android.material.color.MaterialColors;

import android.content.Context;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;

public final class ThemeDimens {

    /**
     * Math.round of 5.1 returns the long 5, which is narrowed to int.
     */
    public static final int ACCENT_ALPHA = (int) Math.round(5.1000000000000005);

    public final boolean compact;

    public final int primaryColor;

    public final int accentColor;

    public final int surfaceColor;

    public final float density;

    public ThemeDimens(Context context) {
        this.compact = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.primaryColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.accentColor = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }
}
