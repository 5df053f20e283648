/*
 * Plays an MJPEG stream on screen. setSource stops any earlier reader and starts a FrameReader
 * thread that reads JPEG parts from the MjpegInputStream, decodes them and publishes the newest
 * bitmap and the frames-per-second count through volatile fields; onDraw, on the UI thread, scales
 * and centres that bitmap. stopPlayback only clears the reader's running flag, so the thread winds
 * down by itself and closes its stream. Failed frames in a row are counted, and reaching the
 * threshold ends the reader and posts an error to the listener on the main thread. Touches go to a
 * GestureDetector that turns them into tap and long-press callbacks.
 */
package com.dortedex.lib.playback.mjpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dortedex.lib.playback.OnLongPressListener;
import com.dortedex.lib.playback.OnTapListener;
import com.dortedex.lib.playback.SaveVideoSnapshotTask;
import com.dortedex.lib.util.Log;

import java.io.IOException;

/**
 * Plays an MJPEG stream: a reader thread decodes the frames and the view draws the latest one.
 * Taps and long presses go to their listeners unless touches are ignored.
 */
public class MjpegView extends View {
    /**
     * The frame is drawn at its own size, centred.
     */
    public static final int SIZE_STANDARD = 1;
    /**
     * The frame is scaled to fit the view, keeping its aspect ratio, and centred.
     */
    public static final int SIZE_BEST_FIT = 4;

    public interface MjpegConnectionListener {
        /**
         * Called on the UI thread when the failed frames in a row reach the threshold.
         */
        void onMjpegConnectionError();
    }

    /**
     * Bound to the main looper, so connection errors reported from the reader thread run on the UI
     * thread; it is also handed to the snapshot task.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;
    private final Paint frameratePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frameRect = new RectF();
    private MjpegConnectionListener connectionListener;
    private OnTapListener onTapListener;
    private OnLongPressListener onLongPressListener;
    /**
     * Compared with the count of failed frames in a row; left at 0, the first failed frame already
     * ends the reader.
     */
    private int failedImagesThreshold;
    private int displayMode = SIZE_STANDARD;
    private boolean showFramerate;
    private boolean shouldIgnoreTouches;
    /**
     * The reader of the current stream, or null when stopped; setSource and stopPlayback replace
     * it.
     */
    private FrameReader frameReader;
    /**
     * Written by the reader thread and read on the UI thread, hence volatile; null until the first
     * frame decodes, and kept after stopPlayback.
     */
    private volatile Bitmap frame;
    /**
     * Frames decoded during the last measured window of about a second; set back to 0 by
     * stopPlayback.
     */
    private volatile int framerate;

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameratePaint.setColor(Color.WHITE);
        // 16 density-independent pixels, e.g. 32 px on a screen of density 2.
        frameratePaint.setTextSize(16 * getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onTapListener != null) {
                    onTapListener.onTap();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onLongPressListener != null) {
                    onLongPressListener.onLongPress(e);
                }
            }
        });
    }

    public void setConnectionListener(MjpegConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setFailedImagesThreshold(int failedImagesThreshold) {
        this.failedImagesThreshold = failedImagesThreshold;
    }

    /**
     * @param displayMode SIZE_STANDARD or SIZE_BEST_FIT.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void setShowFramerate(boolean showFramerate) {
        this.showFramerate = showFramerate;
        invalidate();
    }

    public void setOnTapListener(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    public void setOnLongPressListener(OnLongPressListener onLongPressListener) {
        this.onLongPressListener = onLongPressListener;
    }

    /**
     * While touches are ignored they are not consumed, so they reach the activity.
     */
    public void setShouldIgnoreTouches(boolean shouldIgnoreTouches) {
        this.shouldIgnoreTouches = shouldIgnoreTouches;
    }

    /**
     * Stops what is playing and plays the given stream.
     */
    public void setSource(MjpegInputStream source) {
        // The old reader is told to stop first, so only the new reader goes on publishing frames;
        // each call starts a fresh thread that owns the given stream and closes it when it ends.
        stopPlayback();
        frameReader = new FrameReader(source);
        frameReader.start();
    }

    /**
     * The reader thread ends and closes its stream once the read in progress returns. The last
     * frame stays for a snapshot until a new stream's frames replace it.
     */
    public void stopPlayback() {
        if (frameReader != null) {
            frameReader.running = false;
            frameReader = null;
        }
        framerate = 0;
        invalidate();
    }

    /**
     * Saves a copy of the frame on screen as dir/name.png; does nothing before the first frame.
     */
    public void takeSnapshot(String dir, String name) {
        // Read once into a local, since the reader thread may replace the field at any time.
        Bitmap current = frame;
        if (current == null) {
            Log.w("No frame to save");
            return;
        }
        // The copy gives the task a bitmap of its own that stays the same while it is saved,
        // whatever the reader does to the field meanwhile.
        new SaveVideoSnapshotTask(getContext(), handler, dir, name, current.copy(Bitmap.Config.ARGB_8888, false)).execute();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so it goes on to the parent views.
        if (shouldIgnoreTouches) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        // Every touch is consumed when not ignored, so the detector sees each gesture from down to
        // up.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Taken once so that the size and the bitmap drawn come from the same frame.
        Bitmap current = frame;
        if (current == null) {
            return;
        }
        float scale = 1f;
        // The smaller of the two ratios makes the whole frame fit: a 640x480 frame in a 1080x1920
        // view gets min(1.6875, 4) = 1.6875 and is drawn 1080x810, from top 555 to 1365.
        if (displayMode == SIZE_BEST_FIT) {
            scale = Math.min((float) getWidth() / current.getWidth(), (float) getHeight() / current.getHeight());
        }
        float width = current.getWidth() * scale;
        float height = current.getHeight() * scale;
        // Centres the rectangle; at SIZE_STANDARD a frame larger than the view gets a negative
        // left and top and spills past the view's edges.
        frameRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        canvas.drawBitmap(current, null, frameRect, null);
        if (showFramerate) {
            // The text's baseline sits one and a half text sizes below the frame's top, and half a
            // text size in from its left edge.
            canvas.drawText(framerate + " fps", frameRect.left + frameratePaint.getTextSize() / 2, frameRect.top + frameratePaint.getTextSize() * 1.5f, frameratePaint);
        }
    }

    /**
     * Reads and decodes frames until it is stopped or too many frames in a row fail.
     */
    private class FrameReader extends Thread {
        private final MjpegInputStream source;
        /**
         * Cleared by stopPlayback on the UI thread and read by this thread, hence volatile; the
         * loop checks it only between frames, so a readFrame that blocks delays the stop.
         */
        private volatile boolean running = true;

        FrameReader(MjpegInputStream source) {
            this.source = source;
        }

        @Override
        public void run() {
            int failedImages = 0;
            int framesThisSecond = 0;
            // Frames are counted over windows of at least one second: if the 25th frame arrives
            // 1010 ms after the window began, framerate becomes 25 and a new window starts then.
            long secondStart = System.currentTimeMillis();
            try {
                while (running) {
                    try {
                        byte[] jpeg = source.readFrame();
                        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                        // decodeByteArray gives null for bytes that are no image; throwing makes
                        // that count as a failed frame, just like a read error.
                        if (decoded == null) {
                            throw new IOException("Frame of " + jpeg.length + " bytes is no JPEG image");
                        }
                        // Only failures in a row count: one good frame resets the count.
                        failedImages = 0;
                        framesThisSecond++;
                        long now = System.currentTimeMillis();
                        if (now - secondStart >= 1000) {
                            framerate = framesThisSecond;
                            framesThisSecond = 0;
                            secondStart = now;
                        }
                        // A reader stopped during the read does not overwrite the frame of the
                        // stream that replaced it.
                        if (running) {
                            frame = decoded;
                            postInvalidate();
                        }
                    } catch (IOException e) {
                        failedImages++;
                        Log.w("Failed image " + failedImages + ": " + e.getMessage());
                        // An EOFException is an IOException too, so an ended stream is counted
                        // like any other failed frame.
                        if (failedImages >= failedImagesThreshold) {
                            reportConnectionError();
                            // Returning leaves the loop; the finally block still closes the
                            // stream.
                            return;
                        }
                    }
                }
            } finally {
                try {
                    // Closed here on every way out of run: a normal stop, the threshold, or an
                    // unchecked exception.
                    source.close();
                } catch (IOException e) {
                    Log.exception(e);
                }
            }
        }

        private void reportConnectionError() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, so a reader stopped before the post ran
                    // reports nothing.
                    if (running && connectionListener != null) {
                        connectionListener.onMjpegConnectionError();
                    }
                }
            });
        }
    }
}
