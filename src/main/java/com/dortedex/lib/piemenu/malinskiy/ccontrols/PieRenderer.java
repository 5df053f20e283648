package com.dortedex.lib.piemenu.malinskiy.ccontrols;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.dortedex.lib.piemenu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie menu that opens round a point, with its items spread evenly over a ring, the first one on
 * top and the rest clockwise. A touch opens it, the item under the finger is highlighted, and the
 * release picks that item if it is enabled and closes the menu. Disabled items are drawn dimmed.
 */
public class PieRenderer {
    public interface PieListener {
        void onPieOpened(int x, int y);
        void onPieClosed();
    }

    private static final int DISABLED_ALPHA = 77;

    private List<PieItem> items = new ArrayList<>();
    private PieListener pieListener;
    private RenderOverlay overlay;
    private boolean open;
    private int centerX;
    private int centerY;
    private PieItem currentItem;
    private float innerRadius;
    private float ringWidth;
    private int itemSize;
    private Paint ringPaint;
    private Paint selectedPaint;
    private RectF ringBounds = new RectF();

    public PieRenderer(Context context) {
        Resources resources = context.getResources();
        innerRadius = resources.getDimension(R.dimen.pie_radius_start);
        ringWidth = resources.getDimension(R.dimen.pie_radius_increment);
        itemSize = resources.getDimensionPixelSize(R.dimen.qc_item_size);
        ringPaint = makeRingPaint(resources.getColor(R.color.qc_normal), ringWidth);
        selectedPaint = makeRingPaint(resources.getColor(R.color.qc_selected), ringWidth);
    }

    public void addItem(PieItem item) {
        items.add(item);
    }

    public void setPieListener(PieListener pieListener) {
        this.pieListener = pieListener;
    }

    void setOverlay(RenderOverlay overlay) {
        this.overlay = overlay;
    }

    /**
     * Takes touches in the overlay's coordinates: a press opens the menu there, a move highlights
     * the item under the finger and a release clicks it and closes the menu.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                open(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (open) {
                    PieItem item = findEnabledItem(x, y);
                    if (item != currentItem) {
                        currentItem = item;
                        invalidate();
                    }
                }
                return open;
            case MotionEvent.ACTION_UP:
                if (open) {
                    PieItem item = findEnabledItem(x, y);
                    if (item != null) {
                        item.performClick();
                    }
                    close();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                close();
                return false;
            default:
                return open;
        }
    }

    public void showAtPoint(Point point) {
        open(point.x, point.y);
    }

    public void hide() {
        close();
    }

    void draw(Canvas canvas) {
        if (!open || items.isEmpty()) {
            return;
        }
        float radius = innerRadius + ringWidth / 2;
        ringBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawCircle(centerX, centerY, radius, ringPaint);
        float sweep = 360f / items.size();
        for (int i = 0; i < items.size(); i++) {
            PieItem item = items.get(i);
            float angle = -90 + i * sweep;
            boolean active = item == currentItem;
            if (active) {
                canvas.drawArc(ringBounds, angle - sweep / 2, sweep, false, selectedPaint);
            }
            Drawable icon = item.getIcon(active);
            double radians = Math.toRadians(angle);
            int x = centerX + (int) Math.round(radius * Math.cos(radians)) - itemSize / 2;
            int y = centerY + (int) Math.round(radius * Math.sin(radians)) - itemSize / 2;
            icon.setBounds(x, y, x + itemSize, y + itemSize);
            icon.setAlpha(item.isEnabled() ? 255 : DISABLED_ALPHA);
            icon.draw(canvas);
        }
    }

    private void open(int x, int y) {
        centerX = x;
        centerY = y;
        currentItem = null;
        open = true;
        if (pieListener != null) {
            pieListener.onPieOpened(x, y);
        }
        invalidate();
    }

    private void close() {
        if (!open) {
            return;
        }
        open = false;
        currentItem = null;
        if (pieListener != null) {
            pieListener.onPieClosed();
        }
        invalidate();
    }

    /**
     * Returns the enabled item whose slice of the ring holds the point, or null when the point is
     * inside the inner radius or over a disabled item.
     */
    private PieItem findEnabledItem(int x, int y) {
        float dx = x - centerX;
        float dy = y - centerY;
        if (items.isEmpty() || Math.hypot(dx, dy) < innerRadius) {
            return null;
        }
        float sweep = 360f / items.size();
        // Degrees clockwise from the top, shifted by half a slice so that slice 0 starts at 0.
        double degrees = Math.toDegrees(Math.atan2(dy, dx)) + 90 + sweep / 2;
        int index = (int) (((degrees % 360) + 360) % 360 / sweep) % items.size();
        PieItem item = items.get(index);
        return item.isEnabled() ? item : null;
    }

    private void invalidate() {
        if (overlay != null) {
            overlay.invalidate();
        }
    }

    private static Paint makeRingPaint(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        return paint;
    }
}
