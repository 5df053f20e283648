package com.dortedex.lib.piemenu.malinskiy.ccontrols;

import android.graphics.drawable.Drawable;

/**
 * One entry of the pie menu: its icon, the icon shown while the finger is over it, whether it
 * can be picked, and what happens when it is.
 */
public class PieItem {
    public interface OnClickListener {
        void onClick(PieItem item);
    }

    private Drawable icon;
    private Drawable activeIcon;
    private boolean enabled = true;
    private OnClickListener onClickListener;

    public PieItem(Drawable icon, Drawable activeIcon) {
        this.icon = icon;
        this.activeIcon = activeIcon;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isEnabled() {
        return enabled;
    }

    Drawable getIcon(boolean active) {
        return active ? activeIcon : icon;
    }

    void performClick() {
        if (onClickListener != null) {
            onClickListener.onClick(this);
        }
    }
}
