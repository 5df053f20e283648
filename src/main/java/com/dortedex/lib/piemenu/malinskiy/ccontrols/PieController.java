package com.dortedex.lib.piemenu.malinskiy.ccontrols;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Builds the items of a pie menu from drawable resources; the caller adds them to its renderer.
 */
public class PieController {
    private Context context;

    public PieController(Context context, PieRenderer renderer) {
        this.context = context;
    }

    public PieItem makeItem(int icon, int activeIcon) {
        return new PieItem(loadDrawable(icon), loadDrawable(activeIcon));
    }

    private Drawable loadDrawable(int id) {
        // mutate() so that dimming a disabled item does not change other users of the same resource.
        return context.getResources().getDrawable(id, context.getTheme()).mutate();
    }
}
