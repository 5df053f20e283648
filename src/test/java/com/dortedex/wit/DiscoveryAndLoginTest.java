package com.dortedex.wit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.dortedex.stubs.StandIns;
import com.dortedex.wit.discover.DiscoveredCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Discovery and login with statuses, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryAndLoginTest {
    private StandIns standIns;

    @Before
    public void setUp() throws Exception {
        standIns = AppHost.standIns();
    }

    private static int icon(GridView grid, String name) {
        // A null convertView makes the adapter build a new cell, so the icon reflects the camera's
        // current state and not a reused view.
        View cell = grid.getAdapter().getView(AppHost.position(grid, name), null, grid);
        ImageView image = cell.findViewById(R.id.camera_status_cell_image_view);
        // Robolectric records which drawable resource the image was made from, which makes it
        // comparable with the R.drawable IDs.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void gatewayListFillsGridAndCamerasGetTheirStatus() throws Exception {
        AppHost.connectWiFi();
        Activity activity = AppHost.launch();
        GridView grid = activity.findViewById(R.id.list_cameras_grid_view);
        // The four devices and their statuses arrive in separate background steps, so all
        // conditions are polled together until they hold at once.
        assertTrue(AppHost.waitFor(() -> grid.getCount() == 4 && AppHost.camera(grid, "Factory camera").isStatusConnected()
                && AppHost.camera(grid, "Two-source camera").isStatusInvalidCredentials(), 20000));
        assertTrue(AppHost.camera(grid, "Old camera").isOldAxisDevice());
        assertTrue(!AppHost.camera(grid, "Other device").isAxisDevice());
        assertEquals(R.drawable.ic_invalid_credentials, icon(grid, "Two-source camera"));
        assertEquals(R.drawable.ic_old_axis_device, icon(grid, "Old camera"));
        assertEquals(R.drawable.ic_non_axis_device, icon(grid, "Other device"));
        assertEquals(View.GONE, activity.findViewById(R.id.list_cameras_text_view).getVisibility());

        // A camera that leaves the gateway's list leaves the grid on the next refresh.
        standIns.gateway.remove(standIns.oldDevice);
        // The refresh item may still animate (when the menu came after the statuses): it is
        // clickable again after its timeout.
        AppHost.idleFor(5000);
        activity.getWindow().getDecorView().findViewById(R.id.menu_refresh).performClick();
        // Only the refresh consults the gateway again, so the removed device goes from the grid
        // after the click, leaving three cells.
        assertTrue(AppHost.waitFor(() -> grid.getCount() == 3 && AppHost.camera(grid, "Old camera") == null, 10000));
    }

    @Test
    public void withNoCamerasTheNoCamerasTextShows() throws Exception {
        for (com.dortedex.stubs.Camera camera : standIns.all()) {
            standIns.gateway.remove(camera);
        }
        AppHost.connectWiFi();
        Activity activity = AppHost.launch();
        // The condition never holds, so this just runs the main looper for 1.5 s to let discovery
        // finish; the result is ignored.
        AppHost.waitFor(() -> false, 1500);
        assertEquals(0, ((GridView) activity.findViewById(R.id.list_cameras_grid_view)).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_cameras_text_view).getVisibility());
    }
}
