/*
 * Saves one video frame as a PNG file in a media directory and then passes the file to the media
 * scanner helper. The frame is either a bitmap supplied by the caller or is captured from a
 * TextureView in onPreExecute, which AsyncTask runs on the UI thread. doInBackground then encodes
 * and writes the frame on a worker thread. A capture that runs out of memory cancels the task. A
 * failed write is reported with a toast posted through the handler.
 */
package com.dortedex.lib.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.TextureView;
import android.widget.Toast;

import com.dortedex.lib.util.Log;
import com.dortedex.lib.util.MediaHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SaveVideoSnapshotTask extends AsyncTask<Void, Void, Void> {
    private static final String IMAGE_EXTENSION = ".png";

    private Context context;
    private Handler handler;
    private String mediaDir;
    private String fileName;
    private TextureView textureView;
    private Bitmap bitmap;
    private int mediaWidth;
    private int mediaHeight;

    public SaveVideoSnapshotTask(
            Context context,
            Handler handler,
            String mediaDir,
            String fileName,
            TextureView textureView,
            ScaleAndTranslationHandler scaleAndTranslationHandler
    ) {
        this.context = context;
        this.handler = handler;
        this.mediaDir = mediaDir;
        this.fileName = fileName;
        this.textureView = textureView;
        // The capture size is fixed here from the handler's values at construction time, not read
        // from the view when the task runs.
        this.mediaWidth = scaleAndTranslationHandler.getMediaWidth();
        this.mediaHeight = scaleAndTranslationHandler.getMediaHeight();
    }

    public SaveVideoSnapshotTask(
            Context context,
            Handler handler,
            String mediaDir,
            String fileName,
            Bitmap bitmap
    ) {
        this.context = context;
        this.handler = handler;
        this.mediaDir = mediaDir;
        this.fileName = fileName;
        this.bitmap = bitmap;

        this.mediaWidth = bitmap.getWidth();
        this.mediaHeight = bitmap.getHeight();
    }

    @Override
    protected void onPreExecute() {
        // bitmap is null only when the TextureView constructor was used, so a caller-supplied
        // bitmap is never replaced.
        if (bitmap == null) {
            try {
                bitmap = textureView.getBitmap(mediaWidth, mediaHeight);
            } catch (OutOfMemoryError e) {
                Log.e("OutOfMemoryError");
                // After cancel, bitmap stays null. The isCancelled check in doInBackground returns
                // before anything dereferences it.
                cancel(false);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (isCancelled()) {
            return null;
        }

        File newFile = new File(mediaDir, fileName + IMAGE_EXTENSION);
        OutputStream out = null;
        try {
            // The result only changes the log message. An existing file with the same name is
            // overwritten by the stream opened next.
            if (newFile.createNewFile()) {
                Log.d("File " + newFile.getAbsolutePath() + " created.");
            } else {
                Log.d("File " + newFile.getAbsolutePath() + " already exists.");
            }
            out = new FileOutputStream(newFile);
            // PNG is lossless, so the quality value 90 is ignored. A failed encoding is an error.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                newFile.delete();
                throw new IOException("The snapshot could not be encoded.");
            }
        } catch (Exception e) {
            Log.exception(e);
            // The message string is loaded here on the worker thread, but the toast itself is
            // posted through the handler.
            showMessageOnMain(context.getString(R.string.live_view_snapshot_save_error));
            return null;
        } finally {
            // This runs on both success and failure once the try block has started, so the frame
            // is released in either case.
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = null;
            System.gc();

            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Reached only after a successful encode, because the catch block returns before this
        // line.
        MediaHelper.scanMediaFile(context, newFile);
        return null;
    }

    private void showMessageOnMain(final String message) {
        Runnable messageRunnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        };
        handler.post(messageRunnable);
    }
}
