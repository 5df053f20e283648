/*
 * Decodes snapshot files at a requested size on a background pool and shows the result in an
 * ImageView. After each load it reports the bitmap to a listener together with its adapter. Each
 * call to loadBitmapAsync starts its own task that carries a BitmapData request.
 */
package com.dortedex.wit.helpers;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dortedex.lib.async.AsyncTaskHelper;
import com.dortedex.lib.util.SnapshotFileHandler;
import com.dortedex.wit.camera.CameraArrayAdapter;

public class BitmapLoader {

	private SnapshotFileHandler snapshotFileHandler;

	public interface BitmapLoaderListener {
		public void onBitmapLoaded(String id, Bitmap bitmap, CameraArrayAdapter arrayAdapter);
	}

	/**
	 * Describes one load request: the video source to decode, the target view and list position,
	 * the decode size, and the adapter passed on to the listener.
	 */
	public static class BitmapData {
		public String videoSourceIdentifier;
		public int position;
		public ImageView imageView;
		public int snapshotWidth;
		public int snapshotHeight;
		public CameraArrayAdapter arrayAdapter;

		public BitmapData(String videoSourceIdentifier, int position, ImageView imageView, int snapshotWidth, int snapshotHeight, CameraArrayAdapter arrayAdapter) {
			this.videoSourceIdentifier = videoSourceIdentifier;
			this.position = position;
			this.imageView = imageView;
			this.snapshotWidth = snapshotWidth;
			this.snapshotHeight = snapshotHeight;
			this.arrayAdapter = arrayAdapter;
		}
	}

	private BitmapLoaderListener bitmapLoaderListener;

	public BitmapLoader(BitmapLoaderListener listener, SnapshotFileHandler snapshotFileHandler) {
		this.bitmapLoaderListener = listener;
		this.snapshotFileHandler = snapshotFileHandler;
	}

	public void loadBitmapAsync(BitmapData bitmapData) {

		// Runs on the cached pool executor rather than the default serial AsyncTask executor, so
		// several decodes can proceed at once.
		AsyncTask<BitmapData, Void, Bitmap> loadBitmapAsyncTask = new AsyncTask<BitmapData, Void, Bitmap>() {
			BitmapData bitmapData;
			int position;

			@Override
			protected Bitmap doInBackground(BitmapData... params) {
				this.bitmapData = params[0];
				// Records the position at the start of decoding, so onPostExecute can tell whether
				// the caller changed bitmapData.position while decoding.
				position = params[0].position;
				return snapshotFileHandler.decodeBitmapFromFile(
						bitmapData.videoSourceIdentifier,
						bitmapData.snapshotWidth,
						bitmapData.snapshotHeight);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {

				// The view is updated only when the request's position still matches; if it was
				// changed, for example from 3 to 7, the bitmap is not shown there.
				if (bitmapData.position == position) {
					bitmapData.imageView.setImageBitmap(bitmap);
				}
				// The listener is called even when the view was skipped and whatever the decoder
				// returned.
				bitmapLoaderListener.onBitmapLoaded(bitmapData.videoSourceIdentifier, bitmap, bitmapData.arrayAdapter);
			}
		};

		//noinspection unchecked
		loadBitmapAsyncTask.executeOnExecutor(AsyncTaskHelper.CACHED_POOL_EXECUTOR, bitmapData);
	}

}
