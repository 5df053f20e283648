/*
 * Shows a live MJPEG stream from one video source of a discovered camera and offers a pie menu for
 * snapshots, focus and rotation. Each start of the live view rebuilds an ordered list of the
 * source's resolutions and requests one at a time, moving to the next whenever the camera returns
 * no stream. Network results come back through handler objects and listener callbacks, which set
 * the in-progress and snapshot flags and then call updatePieMenuItems to enable or disable the
 * menu items. Stream and action cancellations and the failure handlers are kept in static fields,
 * so a new request cancels the one before it and finish() detaches all pending handlers.
 */
package com.dortedex.wit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortedex.lib.async.ActivityAttacher;
import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.data.AspectRatioPixelSizeComparator;
import com.dortedex.lib.data.Size;
import com.dortedex.lib.piemenu.malinskiy.ccontrols.PieController;
import com.dortedex.lib.piemenu.malinskiy.ccontrols.PieItem;
import com.dortedex.lib.piemenu.malinskiy.ccontrols.PieRenderer;
import com.dortedex.lib.piemenu.malinskiy.ccontrols.RenderOverlay;
import com.dortedex.lib.playback.OnLongPressListener;
import com.dortedex.lib.playback.OnTapListener;
import com.dortedex.lib.playback.mjpeg.MjpegInputStream;
import com.dortedex.lib.playback.mjpeg.MjpegView;
import com.dortedex.lib.ui.DialogBuilder;
import com.dortedex.lib.util.Log;
import com.dortedex.lib.util.MediaHelper;
import com.dortedex.lib.util.NotificationHelper;
import com.dortedex.lib.util.ResolutionUtils;
import com.dortedex.lib.vapix.VapixClient;
import com.dortedex.lib.vapix.interfaces.VapixFailureUiHandler;
import com.dortedex.lib.vapix.interfaces.VapixResponseHandler;
import com.dortedex.wit.camera.VideoSource;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.helpers.Constants;
import com.dortedex.wit.helpers.CredentialsPrefsHelper;
import com.dortedex.wit.helpers.IntentHelper;
import com.dortedex.wit.vapix.VapixImageRotationUpdater;
import com.dortedex.wit.vapix.VapixOpticsSetupFocusUpdater;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.auth.UsernamePasswordCredentials;

public class VideoActivity extends BaseActivity implements OnLongPressListener, OnTapListener, MjpegView.MjpegConnectionListener, PieRenderer.PieListener, VapixImageRotationUpdater.UpdateImageRotationListener, VapixOpticsSetupFocusUpdater.UpdateOpticsSetupFocusListener {
    /**
     * Passed to the video view in onCreate as its failed-images threshold; a connection error from
     * the view reaches onMjpegConnectionError.
     */
    private static final int FAILED_IMAGES_THRESHOLD = 10;

    /**
     * Static so that a new fetchMJpegStream call, even from a new instance, can cancel the request
     * that is still open.
     */
    private static TaskCancellation streamCancellation;

    /**
     * Tracks whether the action bar is shown; onTap flips it, and a configuration change sets it
     * back to true.
     */
    private boolean isOverlayVisible = true;
    private View noVideoView;
    private View informationView;
    private ProgressWheel videoProgressWheel;
    private MjpegView mjpegView;
    private CredentialsPrefsHelper credentialsPrefsHelper;
    private String deviceId;
    private DiscoveredCamera device;
    private String userName;
    private int videoSourceNumber;
    private IntentHelper intentHelper;
    private RenderOverlay renderOverlay;
    private PieRenderer pieRenderer;
    private PieItem snapshotItem;
    private PieItem autoFocusItem;
    private PieItem rotateItem;
    private boolean autoFocusInProgress;
    private boolean rotateInProgress;
    /**
     * Each action keeps its own token; a new run cancels the previous token and then creates a
     * fresh one, so only the latest request can still deliver results.
     */
    private static TaskCancellation opticsSetupActionCancellation;
    private static TaskCancellation rotateActionCancellation;
    /**
     * Stays false while the first-run hint is showing, so onTouchEvent does not pass touches to
     * the pie until the hint is dismissed or was dismissed earlier.
     */
    private boolean isPieMenuTouchable;
    private boolean canTakeSnapshot;
    /**
     * Every failure handler made by fetchMJpegStream is added here; finish() calls
     * removeCallbackActivity on each and clears the list, so late failures no longer reach this
     * activity.
     */
    private static List<ActivityAttacher<VideoActivity>> uiHandlers = new ArrayList<>();
    /**
     * Used up one entry per stream attempt, best match first; startLiveView rebuilds it so every
     * start begins again at the best resolution.
     */
    private Iterator<Size> orderedResolutionsIterator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        credentialsPrefsHelper = new CredentialsPrefsHelper(this);
        // The intent supplies the camera id and a zero-based source index, with source 0 as the
        // default.
        deviceId = getIntent().getStringExtra(DiscoveredCamera.KEY);
        videoSourceNumber = getIntent().getIntExtra("videoSource", 0);
        DiscoveredCamera camera = DiscoveredCamera.get(deviceId);
        VideoSource videoSource = camera.getVideoSource(videoSourceNumber);
        // Every request below authenticates as this fixed user; only the password comes from
        // CredentialsPrefsHelper.
        userName = Constants.DEFAULT_USER_NAME;
        String title = camera.getName();
        // The source name is added only when the camera has more than one source, for example
        // "Name - Source" instead of "Name".
        if(camera.getVideoSources().size() > 1) {
            title = title + " - " + videoSource.getName();
        }
        setTitle(title);
        // Builds the resolution order before any stream is requested; getDevice() loads the camera
        // here on first use.
        resetOrderedResolutions();
        videoProgressWheel = (ProgressWheel) findViewById(R.id.video_progress_wheel);
        noVideoView = findViewById(R.id.video_no_video_view);
        informationView = findViewById(R.id.video_information_view);
        intentHelper = new IntentHelper();
        mjpegView = (MjpegView) findViewById(R.id.mjpeg_view);
        mjpegView.setConnectionListener(this);
        mjpegView.setFailedImagesThreshold(FAILED_IMAGES_THRESHOLD);
        mjpegView.setDisplayMode(MjpegView.SIZE_BEST_FIT);
        mjpegView.setShowFramerate(false);
        mjpegView.setOnTapListener(this);
        mjpegView.setOnLongPressListener(this);

        // Must run before the hint logic, because showPieMenuHint draws through renderOverlay and
        // pieRenderer created here.
        setupPieMenu();

        // Pie menu hint logic
        if (hasDiscardedPieMenuHint()) {
            isPieMenuTouchable = true;
        } else {
            showPieMenuHint();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the camera first so the stream uses any address or rotation saved while the
        // activity was paused.
        reloadInMemoryDevice();
        startLiveView();
    }

    @Override
    protected void onPause() {
        // Stopping before super.onPause() makes the stream end and the view hide whenever the
        // activity leaves the foreground.
        stopLiveView();
        super.onPause();
    }

    @Override
    public void finish() {
        // Cancels the stream and any rotation request, then detaches the failure handlers so no
        // callback touches a finishing activity.
        if (streamCancellation != null) {
            streamCancellation.cancel();
        }
        if (rotateActionCancellation != null) {
            rotateActionCancellation.cancel();
        }
        for (ActivityAttacher<VideoActivity> attacher : uiHandlers) {
            attacher.removeCallbackActivity();
        }
        uiHandlers.clear();
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("Configuration Changed");
        // Re-shows the action bar after a configuration change and resets isOverlayVisible to
        // true.
        setupOverlayViews();
    }

    @Override
    public void onBackPressed() {
        stopLiveView();
        finish();
    }

    @Override
    public void onTap() {
        if (isOverlayVisible) {
            hideOverlays();
        } else {
            showOverlays();
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press on the video hands its event to the pie renderer so the menu can open where
        // the finger is.
        renderOverlay.setVisibility(View.VISIBLE);
        pieRenderer.onTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (renderOverlay != null && isPieMenuTouchable) {
            // Shifts the event into the overlay's coordinates: a touch at (500, 800) with the
            // overlay at window position (0, 200) becomes (500, 600).
            event.setLocation(event.getX() - renderOverlay.getWindowPositionX(), event.getY() - renderOverlay.getWindowPositionY());
            renderOverlay.setVisibility(View.VISIBLE);
            pieRenderer.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                handled = true;
                break;
            }
            case R.id.video_device_settings_button: {
                openSettings();
                handled = true;
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }
        return handled;
    }

    @Override
    public void onImageRotationUpdated(int rotationAngle) {
        // Stores the new angle on the source, persists it and reloads the camera, so the restarted
        // stream and later getDevice() calls see the new angle.
        VideoSource videoSource = getDevice().getVideoSource(videoSourceNumber);
        videoSource.setCurrentRotationAngle(rotationAngle);
        videoSource.save(deviceId);
        reloadInMemoryDevice();
        // The stream is stopped and started again so the picture reflects the new rotation, then
        // the rotate item is enabled once more.
        stopLiveView();
        startLiveView();
        rotateInProgress = false;
        updatePieMenuItems();
    }

    @Override
    public void onImageRotationUpdateFailed() {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_rotation_failed), Toast.LENGTH_SHORT).show();
        rotateInProgress = false;
        updatePieMenuItems();
    }

    @Override
    public void onOpticsSetupFocusUpdated() {
        autoFocusInProgress = false;
        updatePieMenuItems();
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.optics_setup_focus_complete), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onOpticsSetupFocusUpdateFailed() {
        autoFocusInProgress = false;
        updatePieMenuItems();
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.optics_setup_focus_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMjpegConnectionError() {
        // Drops the stream, offers the try-again path through the dialog, and disables snapshots
        // until a new stream is attached.
        stopLiveView();
        showNoContactDialog();
        canTakeSnapshot = false;
        updatePieMenuItems();
    }

    @Override
    public void onPieOpened(int centerX, int centerY) {
        // Asks the video view to ignore touches while the pie is open, and onPieClosed lets them
        // through again.
        mjpegView.setShouldIgnoreTouches(true);
    }

    @Override
    public void onPieClosed() {
        mjpegView.setShouldIgnoreTouches(false);
    }

    /**
     * Click handler for the try-again button; it starts again from the best resolution.
     */
    public void onTryAgainButtonClicked(View view) {
        startLiveView();
    }

    /**
     * Stores the dismissal first, so the hint is not shown on the next launch, then hides it and
     * makes the pie touchable.
     */
    public void onHintOkButtonClicked(View view) {
        setPieMenuHintDiscarded();
        hidePieMenuHint();
    }

    private void stopLiveView() {
        // Refreshes the menu items from the current flags; stopping alone does not clear
        // canTakeSnapshot.
        updatePieMenuItems();
        hideVideoProgress();
        mjpegView.stopPlayback();
        mjpegView.setVisibility(View.GONE);
    }

    private void setupOverlayViews() {
        showOverlays();
    }

    private void showNoContactDialog() {
        new DialogBuilder(this)
                .setMessage(R.string.live_view_d_connection_lost_message)
                .setNeutralButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Pressing OK leaves the no-video and information views visible, from
                        // which onTryAgainButtonClicked restarts the stream.
                        showTryAgainView();
                    }
                })
                .show();
    }

    private void showOverlays() {
        getActionBar().show();
        isOverlayVisible = true;
    }

    private void hideOverlays() {
        getActionBar().hide();
        isOverlayVisible = false;
    }

    private void startLiveView() {
        // Order matters: the resolution list is rebuilt and the progress wheel shown before
        // fetching, because startReadMJpegStream only attaches a stream while the wheel is
        // visible.
        resetOrderedResolutions();
        hideTryAgainView();
        showVideoProgressAndNoVideoView();
        fetchMJpegStream();
    }

    private void hideVideoProgress() {
        Log.d("Hiding Progress.");
        videoProgressWheel.setVisibility(View.GONE);
    }

    private void hideNoVideoView() {
        Log.d("Hide NoVideoView");
        noVideoView.setVisibility(View.GONE);
    }

    private void showVideoProgressAndNoVideoView() {
        Log.d("Showing Progress and NoVideoView");
        noVideoView.setVisibility(View.VISIBLE);
        videoProgressWheel.setVisibility(View.VISIBLE);
    }

    private void takeSnapshot() {
        long currentTimestamp = System.currentTimeMillis();
        String videoSourceIdentifier = getDevice().getVideoSourceIdentifier(videoSourceNumber);
        // The file name comes from the source identifier and the current time, so two snapshots of
        // one source differ only by timestamp.
        String fileName = MediaHelper.getFilename(videoSourceIdentifier, currentTimestamp);
        File mediaDirFile = MediaHelper.getMediaDir(Constants.VIDEO_SNAPSHOT_DIRECTORY_NAME);
        mjpegView.takeSnapshot(mediaDirFile.getAbsolutePath(), fileName);
        // The notification refers to the snapshot name with a .png extension in the same media
        // directory.
        File imageFile = new File(mediaDirFile, fileName + Constants.IMAGE_EXTENSION);
        NotificationHelper notificationHelper = new NotificationHelper();
        notificationHelper.showGalleryNotification(this, imageFile, R.drawable.ic_notification, getString(R.string.app_name), getString(R.string.snapshot_saved_notification_text), Intent.ACTION_VIEW, Constants.SNAPSHOT_NOTIFICATION_ID);
    }

    private void executeOpticsSetupFocusUpdater() {
        // Replaces the shared cancellation token before building the updater, so the updater gets
        // the new token and an earlier focus run is cancelled.
        cancelOpticsSetupAction();
        autoFocusInProgress = true;
        updatePieMenuItems();
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.optics_setup_focus_started), Toast.LENGTH_LONG).show();
        // Results come back through onOpticsSetupFocusUpdated or onOpticsSetupFocusUpdateFailed,
        // which clear autoFocusInProgress.
        VapixOpticsSetupFocusUpdater opticsSetupFocusUpdater = new VapixOpticsSetupFocusUpdater(getDevice(), userName, credentialsPrefsHelper.getPassword(getDevice()), opticsSetupActionCancellation, this);
        opticsSetupFocusUpdater.execute();
    }

    private void executeImageRotationUpdater() {
        // Same pattern as the focus action: cancel the old token, mark rotation in progress,
        // disable the item, then run; the rotation callbacks re-enable it.
        cancelRotateAction();
        rotateInProgress = true;
        updatePieMenuItems();
        VapixImageRotationUpdater updater = new VapixImageRotationUpdater(getDevice(), getDevice().getVideoSource(videoSourceNumber), userName, credentialsPrefsHelper.getPassword(getDevice()), rotateActionCancellation, this);
        updater.execute();
    }

    private void cancelOpticsSetupAction() {
        if (opticsSetupActionCancellation != null) {
            opticsSetupActionCancellation.cancel();
        }
        // Always leaves a new token in the field, even when there was none to cancel.
        opticsSetupActionCancellation = new TaskCancellation();
    }

    private void cancelRotateAction() {
        if (rotateActionCancellation != null) {
            rotateActionCancellation.cancel();
        }
        rotateActionCancellation = new TaskCancellation();
    }

    private void showTryAgainView() {
        noVideoView.setVisibility(View.VISIBLE);
        informationView.setVisibility(View.VISIBLE);
    }

    private void hideTryAgainView() {
        hideNoVideoView();
        informationView.setVisibility(View.GONE);
    }

    private void fetchMJpegStream() {
        // Takes the next entry of the ordered list; each retry after an empty response moves one
        // step down it.
        final Size resolution = getNextResolution();
        String resolutionString = ResolutionUtils.resolutionString(resolution);
        VapixFailureUiHandler<VideoActivity, Void> failureUiHandler = new VapixFailureUiHandler<VideoActivity, Void>() {
            @Override
            public void handleFailure(int code, Void response) {
                // No stream at this resolution: the next one is tried, and the try-again view
                // shows once the list is used up.
                if (hasMoreResolutions()) {
                    fetchMJpegStream();
                } else {
                    hideVideoProgress();
                    showTryAgainView();
                }
            }
        };
        // The handler is tied to this activity and registered in uiHandlers so finish() can detach
        // it later.
        failureUiHandler.setCallbackActivity(this);
        uiHandlers.add(failureUiHandler);
        VapixResponseHandler<InputStream> bgSuccessHandler = new VapixResponseHandler<InputStream>() {
            @Override
            public void handleResponse(InputStream response) throws Exception {
                // A successful response goes to startReadMJpegStream with the resolution that was
                // requested, which tries the next resolution when the stream is null.
                startReadMJpegStream(response, resolution);
            }
        };
        VapixClient vapixClient = new VapixClient(getDevice().getAcceptedAddress(), getDevice().getPort(), Constants.MJPEG_SOCKET_TIMEOUT, new UsernamePasswordCredentials(userName, credentialsPrefsHelper.getPassword(getDevice())));

        // Any stream request still open is cancelled before its token is replaced, so only one
        // stream request stays live.
        if (streamCancellation != null) {
            streamCancellation.cancel();
        }
        streamCancellation = new TaskCancellation();
        // The request uses one-based source numbers, so video source 0 is requested as camera
        // source 1.
        int cameraSource = videoSourceNumber + 1;
        // The view is made visible before the request; stopLiveView hides it again.
        mjpegView.setVisibility(View.VISIBLE);
        vapixClient.fetchMjpegAsync(bgSuccessHandler,
                null,
                null,
                failureUiHandler,
                resolutionString,
                Constants.MJPEG_FRAMERATE,
                Constants.MJPEG_COMPRESSION,
                cameraSource,
                streamCancellation);
    }

    /**
     * Can run outside the UI thread, which is why every view change here goes through
     * runOnUiThread.
     */
    private void startReadMJpegStream(InputStream response, final Size resolution) throws IOException {
        if (response == null) {
            // A null stream means this resolution gave nothing: the next one is tried, and only
            // when the list is used up does the connection-lost dialog appear with snapshots
            // disabled.
            if (hasMoreResolutions()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchMJpegStream();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideVideoProgress();
                        showNoContactDialog();
                        canTakeSnapshot = false;
                        updatePieMenuItems();
                    }
                });
            }
            return;
        }
        final MjpegInputStream mjpegInputStream = new MjpegInputStream(response, resolution);
        // A hidden progress wheel means the live view was stopped or already showing, so this
        // stream is not attached to the view and is closed.
        if (!(videoProgressWheel.getVisibility() == View.VISIBLE)) {
            mjpegInputStream.close();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideVideoProgress();
                hideNoVideoView();
                // Attaching the source is the point where snapshots become possible, so
                // canTakeSnapshot is set only after it.
                mjpegView.setSource(mjpegInputStream);
                canTakeSnapshot = true;
                updatePieMenuItems();
            }
        });
    }

    private boolean hasMoreResolutions() {
        return orderedResolutionsIterator.hasNext();
    }

    private Size getNextResolution() {
        // Builds the list on demand if it was never made, so the first call never sees a null
        // iterator.
        if (orderedResolutionsIterator == null) {
            resetOrderedResolutions();
        }
        // Returns null once every resolution has been tried; callers check hasMoreResolutions
        // before asking again.
        return (orderedResolutionsIterator.hasNext()) ? orderedResolutionsIterator.next() : null;
    }

    private void resetOrderedResolutions() {
        VideoSource videoSource = getDevice().getVideoSource(videoSourceNumber);
        // Analog sources aim at the smaller pixel count; other sources aim at the larger one.
        int pixels = (videoSource.isAnalog()) ? Constants.MJPEG_ANALOG_NUMBER_OF_PIXELS : Constants.MJPEG_DIGITAL_NUMBER_OF_PIXELS;
        Size targetSize = ResolutionUtils.resolution(getDevice().getSensorAspectRatio(), pixels);
        // Sorts a copy, so the source's own resolution list keeps its order.
        List<Size> resolutionsList = new ArrayList<>(videoSource.getResolutions());
        // Ordered by the comparator against a target size built from the sensor aspect ratio and
        // the pixel count above, so the best match comes first.
        Collections.sort(resolutionsList, new AspectRatioPixelSizeComparator(targetSize));
        orderedResolutionsIterator = resolutionsList.iterator();
    }

    private void openSettings() {
        intentHelper.startDeviceSettingsActivity(this, getDevice().getSerialNumber());
    }

    private DiscoveredCamera reloadInMemoryDevice() {
        device = DiscoveredCamera.get(deviceId);
        // When the camera has no accepted address but has a last known one, that address is
        // adopted and saved, so streaming can still try the camera.
        if(device.getAcceptedAddress() == null && device.getLastKnownAcceptedAddress() != null) {
            device.setAcceptedAddress(device.getLastKnownAcceptedAddress());
            device.save();
        }
        return device;
    }

    private DiscoveredCamera getDevice() {
        // Loads the camera once and caches it; reloadInMemoryDevice replaces the cached copy when
        // fresh data is needed.
        if (device == null) {
            device = DiscoveredCamera.get(deviceId);
        }
        return device;
    }

    private void setupPieMenu() {
        renderOverlay = (RenderOverlay) findViewById(R.id.video_pie_menu);
        pieRenderer = new PieRenderer(this);
        PieController pieController = new PieController(this, pieRenderer);
        // The snapshot item is always created, so updatePieMenuItems can use it without a null
        // check; focus and rotate items exist only when the camera supports them.
        snapshotItem = pieController.makeItem(R.drawable.ic_one_thumb_snapshot, R.drawable.ic_one_thumb_snapshot_active);
        snapshotItem.setOnClickListener(new PieItem.OnClickListener() {
            @Override
            public void onClick(PieItem item) {
                takeSnapshot();
            }
        });
        pieRenderer.addItem(snapshotItem);

        if (getDevice().isOpticsSetupFocusSupported()) {
            autoFocusItem = pieController.makeItem(R.drawable.ic_one_thumb_autofocus, R.drawable.ic_one_thumb_autofocus_active);
            autoFocusItem.setOnClickListener(new PieItem.OnClickListener() {
                @Override
                public void onClick(PieItem item) {
                    executeOpticsSetupFocusUpdater();
                }
            });
            pieRenderer.addItem(autoFocusItem);
        }

        if (getDevice().isRotationSupported()) {
            rotateItem = pieController.makeItem(R.drawable.ic_one_thumb_rotate, R.drawable.ic_one_thumb_rotate_active);
            rotateItem.setOnClickListener(new PieItem.OnClickListener() {
                @Override
                public void onClick(PieItem item) {
                    executeImageRotationUpdater();
                }
            });
            pieRenderer.addItem(rotateItem);
        }

        pieRenderer.setPieListener(this);
        renderOverlay.addRenderer(pieRenderer);
        // Sets the initial enabled state: snapshot is off until a stream is attached, and focus
        // and rotate start enabled.
        updatePieMenuItems();
    }

    private void showPieMenuHint() {
        TextView hintTextView = (TextView) findViewById(R.id.video_pie_menu_hint_text_view);
        Button hintOkButton = (Button) findViewById(R.id.video_pie_menu_hint_ok_button);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The pie is centred horizontally and a third of the way down: on a 1080 by 1920 display
        // it appears at (540, 640).
        Point screenCenter = new Point(Math.round(metrics.widthPixels / 2f), Math.round(metrics.heightPixels / 3f));

        renderOverlay.setVisibility(View.VISIBLE);
        pieRenderer.showAtPoint(screenCenter);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hintTextView.getLayoutParams();
        // The hint text's top margin equals the pie's y position, so the text starts at the height
        // of the pie centre.
        params.setMargins(0, screenCenter.y, 0, 0);
        hintTextView.setLayoutParams(params);
        hintTextView.setVisibility(View.VISIBLE);
        hintOkButton.setVisibility(View.VISIBLE);
    }

    private void hidePieMenuHint() {
        TextView hintTextView = (TextView) findViewById(R.id.video_pie_menu_hint_text_view);
        Button hintOkButton = (Button) findViewById(R.id.video_pie_menu_hint_ok_button);

        pieRenderer.hide();
        renderOverlay.setVisibility(View.GONE);
        hintTextView.setVisibility(View.GONE);
        hintOkButton.setVisibility(View.GONE);

        // Touches reach the pie only after this point on a first run.
        isPieMenuTouchable = true;
    }

    private boolean hasDiscardedPieMenuHint() {
        return getSharedPreferences(Constants.SHARED_PREFERENCES_GENERAL_FILE_NAME, Context.MODE_PRIVATE).getBoolean(Constants.SHARED_PREFERENCES_PIE_MENU_HINT_DISCARDED, false);
    }

    private void setPieMenuHintDiscarded() {
        SharedPreferences prefs = getSharedPreferences(Constants.SHARED_PREFERENCES_GENERAL_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Constants.SHARED_PREFERENCES_PIE_MENU_HINT_DISCARDED, true);
        // commit() writes the flag synchronously before the hint is hidden.
        editor.commit();
    }

    private void updatePieMenuItems() {
        // Snapshot follows stream state; focus and rotate are disabled only while their own
        // request runs.
        snapshotItem.setEnabled(canTakeSnapshot);
        if (autoFocusItem != null) {
            autoFocusItem.setEnabled(!autoFocusInProgress);
        }

        if (rotateItem != null) {
            rotateItem.setEnabled(!rotateInProgress);
        }
    }
}
