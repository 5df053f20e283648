package com.dortedex.wit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.dortedex.stubs.StandIns;
import com.dortedex.wit.camera.CameraAdapterItem;
import com.dortedex.wit.discover.DiscoveredCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the app as Android starts it, under Robolectric, against the stand-ins.
 * Run by its own command (mvn test -Dtest=StartApp), not by the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns standIns = AppHost.standIns();
        AppHost.connectWiFi();
        Activity activity = AppHost.launch();
        final GridView grid = activity.findViewById(R.id.list_cameras_grid_view);
        final int cameras = standIns.all().size();
        // Discovery, login and the first snapshot run in the background; the main looper runs meanwhile.
        AppHost.waitFor(() -> grid.getCount() == cameras && settled(grid), 30000);
        // One more second gives the main looper time to draw the last updates.
        AppHost.idleFor(1000);

        View root = activity.getWindow().getDecorView();
        // Sized from the decor view, which must be laid out: a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory.
        File file = new File("target", "start-screenshot.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println();
        System.out.println(activity.getTitle() + " (screenshot: " + file.getAbsolutePath() + ")");
        for (int i = 0; i < grid.getCount(); i++) {
            DiscoveredCamera camera = ((CameraAdapterItem) grid.getItemAtPosition(i)).getCamera();
            // Columns are name, serial and status. The last column says "foreign device" when
            // isAxisDevice is false, "old device" when isOldAxisDevice holds, and is empty
            // otherwise.
            System.out.println(String.format("  %-20s %-14s %-20s %s", camera.getName(), camera.getSerialNumber(),
                    camera.getStatus(), !camera.isAxisDevice() ? "foreign device" : camera.isOldAxisDevice() ? "old device" : ""));
        }
        System.out.println();
    }

    /**
     * Not settled while any camera for which isAxisDevice holds has unknown status. The same holds
     * while a connected camera with video sources has not finished the snapshot fetch of its first
     * source. An empty grid counts as settled.
     */
    private static boolean settled(GridView grid) {
        for (int i = 0; i < grid.getCount(); i++) {
            DiscoveredCamera camera = ((CameraAdapterItem) grid.getItemAtPosition(i)).getCamera();
            if (camera.isAxisDevice() && camera.isStatusUnknown()) {
                return false;
            }
            if (camera.isStatusConnected() && camera.hasVideoSources()
                    && !camera.getVideoSources().get(0).isSnapshotFetchRequestFinished()) {
                return false;
            }
        }
        return true;
    }
}
