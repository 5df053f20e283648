package com.dortedex.lib.piemenu.malinskiy.ccontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A view laid over the video that draws its renderers. It takes no touches itself: the activity
 * passes them on to the renderer in this view's coordinates (see getWindowPositionX/Y).
 */
public class RenderOverlay extends FrameLayout {
    private List<PieRenderer> renderers = new ArrayList<>();
    private int[] windowPosition = new int[2];

    public RenderOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void addRenderer(PieRenderer renderer) {
        renderers.add(renderer);
        renderer.setOverlay(this);
        invalidate();
    }

    public int getWindowPositionX() {
        getLocationInWindow(windowPosition);
        return windowPosition[0];
    }

    public int getWindowPositionY() {
        getLocationInWindow(windowPosition);
        return windowPosition[1];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (PieRenderer renderer : renderers) {
            renderer.draw(canvas);
        }
    }
}
