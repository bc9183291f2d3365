package theme;

import coroutines.CoroutineUtils;

import android.content.Context;
import android.support.v4.media.session.b_2;

public final class ThemeDimens {

    /**
     * Math.round(5.1000000000000005) gives 5.
     */
    public static final int ACCENT_ALPHA = (int) Math.round(5.1000000000000005);

    public final boolean compact;

    public final int primaryColor;

    public final int accentColor;

    public final int surfaceColor;

    public final float density;

    /**
     * Each attribute lookup is given a default of false or 0.
     */
    public ThemeDimens(Context context) {
        this.compact = b_2.V(context, 2130969028, false);
        this.primaryColor = CoroutineUtils.resolve(context, 2130969027, 0);
        this.accentColor = CoroutineUtils.resolve(context, 2130969026, 0);
        this.surfaceColor = CoroutineUtils.resolve(context, 2130968891, 0);
        // Display scale factor from the platform, e.g. 2.0 on a screen with twice the baseline
        // density.
        this.density = context.getResources().getDisplayMetrics().density;
    }
}
