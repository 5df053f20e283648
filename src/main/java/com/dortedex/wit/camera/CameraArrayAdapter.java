package com.dortedex.wit.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortedex.lib.util.SnapshotFileHandler;
import com.dortedex.wit.R;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.handlers.SnapshotHandler;
import com.dortedex.wit.helpers.BitmapLoader;
import com.dortedex.wit.helpers.BitmapLoader.BitmapData;
import com.dortedex.wit.helpers.BitmapLoader.BitmapLoaderListener;
import com.dortedex.wit.interfaces.CameraGridAdapterProvider;

import java.util.ArrayList;

public class CameraArrayAdapter extends ArrayAdapter<CameraAdapterItem> {

    protected final LayoutInflater inflater;
    protected CameraGridAdapterProvider adapterProvider;
    private boolean shouldShowMultipleVideoSourcesIcon;
    // Measurements
    protected final int snapshotWidth, snapshotHeight;

    private BitmapLoader bitmapLoader;

    /**
     * Static so that it holds no adapter; the adapter to refresh travels with each load request
     * and may be null.
     */
    private static BitmapLoaderListener bitmapLoaderListener = new BitmapLoaderListener() {
        @Override
        public void onBitmapLoaded(String videoSourceIdentifier, Bitmap bitmap, CameraArrayAdapter arrayAdapter) {
            // The snapshot is cached before the refresh, so the redrawn cell finds it through
            // SnapshotHandler.containsCamera.
            SnapshotHandler.addSnapshot(videoSourceIdentifier, bitmap);
            if(arrayAdapter != null) {
                arrayAdapter.notifyDataSetChanged();
            }
        }
    };

    public CameraArrayAdapter(Context context, ArrayList<CameraAdapterItem> cameraAdapterItems, SnapshotFileHandler snapshotFileHandler,
                              CameraGridAdapterProvider adapterProvider, Point snapshotSize, boolean shouldShowMultipleVideoSourcesIcon) {
        super(context, R.layout.camera_status_cell, cameraAdapterItems);
        this.inflater = LayoutInflater.from(context);
        this.adapterProvider = adapterProvider;
        this.shouldShowMultipleVideoSourcesIcon = shouldShowMultipleVideoSourcesIcon;
        snapshotWidth = snapshotSize.x;
        snapshotHeight = snapshotSize.y;
        this.bitmapLoader = new BitmapLoader(bitmapLoaderListener, snapshotFileHandler);
    }

    /**
     * Gets a View that displays the camera snapshot or a status icon, together with the camera
     * name, at the specified position in the data set. A recycled view is reused if given,
     * otherwise a new one is inflated from the layout file camera_status_cell.xml.
     *
     * @param position Position of the item within the adapter's data set of the item whose view we want
     * @param recycleView The old view to reuse, if possible
     * @param parent The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position
     */
    @Override
    public View getView(int position, View recycleView, ViewGroup parent) {
        // Items come from the provider, not from the list passed to the constructor, so the
        // provider decides what each position shows.
        CameraAdapterItem cameraAdapterItem =  adapterProvider.getItem(position);
        DiscoveredCamera camera = cameraAdapterItem.getCamera();
        VideoSource videoSource = cameraAdapterItem.getVideoSource();
        ViewHolder viewHolder;
        if (recycleView == null) {
            recycleView = inflater.inflate(R.layout.camera_status_cell, parent, false);
            viewHolder = new ViewHolder(
                    (ImageView) recycleView.findViewById(R.id.camera_status_cell_image_view),
                    (ImageView) recycleView.findViewById(R.id.camera_status_cell_multi_video_source_image_view),
                    (TextView) recycleView.findViewById(R.id.camera_status_cell_name_text_view));
            recycleView.setTag(viewHolder);
            // Only fresh cells get the fixed snapshot size; recycled cells keep the params set
            // when they were inflated.
            recycleView.setLayoutParams(new AbsListView.LayoutParams(snapshotWidth, snapshotHeight));
        } else {
            viewHolder = (ViewHolder) recycleView.getTag();
        }
        viewHolder.textView.setText(cameraAdapterItem.getName());
        updateViewHolder(viewHolder, position, camera, videoSource);
        return recycleView;
    }

    @Override
    public boolean isEnabled(int position) {

        // Disconnected cameras cannot be selected; a null camera here would throw a
        // NullPointerException.
        return !adapterProvider.getItem(position).getCamera().isStatusDisconnected();
    }

    /**
     * Updates the camera image and the multiple video sources icon.
     */
    private void updateViewHolder(ViewHolder viewHolder, int position, DiscoveredCamera camera, VideoSource videoSource) {
        boolean hasVideoSource = videoSource != null;
        String videoSourceIdentifier = null;
        if(hasVideoSource){
            videoSourceIdentifier = camera.getVideoSourceIdentifier(videoSource.getVideoSourceNumber());
        }
        // Every check that needs the identifier is guarded by hasVideoSource, because the
        // identifier stays null when there is no source.
        boolean containsBitmap = hasVideoSource && SnapshotHandler.containsCamera(videoSourceIdentifier);
        boolean containsSnapshotFile = hasVideoSource && videoSource.snapshotExistsOnFile();
        boolean isConnected = camera.isStatusConnected();
        boolean isMarkedForUpdate = hasVideoSource && SnapshotHandler.isSnapshotMarkedForUpdate(videoSourceIdentifier);

        // Axis device check
        // If not Axis device, show an icon that implies that it is not an Axis device
        // If old Axis device, show an icon that implies that
        if (!camera.isAxisDevice()) {
            viewHolder.imageView.setImageResource(R.drawable.ic_non_axis_device);
            viewHolder.multipleVideoSourcesImageView.setVisibility(View.GONE);
        } else if (camera.isOldAxisDevice()) {
            viewHolder.imageView.setImageResource(R.drawable.ic_old_axis_device);
            viewHolder.multipleVideoSourcesImageView.setVisibility(View.GONE);
        } // Else, carry on digging for the snapshot
        else if(isConnected && containsBitmap){
            Bitmap bm = SnapshotHandler.getSnapshot(videoSourceIdentifier);
            viewHolder.imageView.setImageBitmap(bm);
            // The icon is set in both branches because recycled views keep their last visibility.
            if(camera.getVideoSources().size() > 1 && shouldShowMultipleVideoSourcesIcon) {
                viewHolder.multipleVideoSourcesImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.multipleVideoSourcesImageView.setVisibility(View.GONE);
            }
            // Will only update bitmap in case the snapshot is marked for update
            if(isMarkedForUpdate){
                loadBitmapFromFileAsync(videoSourceIdentifier, position, viewHolder.imageView);
            }
        } else {
            // Hidden on every other path without a snapshot too, so a recycled cell never keeps
            // the icon from an earlier camera.
            viewHolder.multipleVideoSourcesImageView.setVisibility(View.GONE);
            // If device has no video source.
            if(isConnected && !hasVideoSource){
                viewHolder.imageView.setImageResource(R.drawable.ic_axis_no_video_device);
            } // If there is a snapshot on file.
            else if(isConnected && containsSnapshotFile){
                // The load starts before the placeholder is set; the listener refreshes the
                // adapter once the bitmap is cached.
                loadBitmapFromFileAsync(videoSourceIdentifier, position, viewHolder.imageView);
                viewHolder.imageView.setImageResource(R.drawable.ic_snapshot_loading);
            } // If bad credentials.
            else if(camera.isStatusInvalidCredentials()) {
                viewHolder.imageView.setImageResource(R.drawable.ic_invalid_credentials);
            }// If no connection to device.
            else if(camera.isStatusDisconnected()) {
                viewHolder.imageView.setImageResource(R.drawable.ic_disconnected);
            }
            // Otherwise, no data has been loaded yet.
            else {
                viewHolder.imageView.setImageResource(R.drawable.ic_snapshot_loading);
            }
        }
    }

    /**
     * Uses the BitmapLoader class to load the snapshot from file as a Bitmap asynchronously.
     */
    private void loadBitmapFromFileAsync(String videoSourceIdentifier, int position, ImageView imageView) {
        // The adapter is passed along so the static listener can refresh it after the load.
        BitmapData bitmapData = new BitmapData(videoSourceIdentifier, position, imageView, snapshotWidth, snapshotHeight, this);
        bitmapLoader.loadBitmapAsync(bitmapData);
    }

    /**
     * Class used to cache the GUI elements for each camera cell, to avoid having to do
     * findViewById() on all of them everytime they are shown.
     */
    private static class ViewHolder {
        public ImageView imageView, multipleVideoSourcesImageView;
        public TextView textView;
        public ViewHolder(ImageView imageView, ImageView multipleVideoSourcesIcon, TextView textView) {
            this.imageView = imageView;
            this.textView = textView;
            this.multipleVideoSourcesImageView = multipleVideoSourcesIcon;
        }
    }
}
