package com.dortedex.wit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.GridView;

import com.dortedex.stubs.StandIns;
import com.dortedex.wit.camera.CameraAdapterItem;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.discover.CameraDiscoverer;
import com.dortedex.wit.discover.WitCameraDiscoverer;
import com.dortedex.wit.util.CameraDiscovererFactory;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part, for the tests and the start: the stand-ins, the phone's Wi-Fi, the launcher
 * activity from the manifest, and the main looper run while background work finishes.
 */
public final class AppHost {
    public static final String SSID = "WIT-SETUP";

    private AppHost() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The default set of stand-ins, fresh; static app state of an earlier test in this JVM goes. */
    public static StandIns standIns() throws Exception {
        // The discoverer is a static of the factory and of the application: the earlier test's
        // one stops, and this test's application gets a fresh one.
        CameraDiscoverer discoverer = new WitCameraDiscoverer();
        discoverer.addListener((WitApplication) app());
        for (Class<?> owner : new Class<?>[] {CameraDiscovererFactory.class, WitApplication.class}) {
            Field field = owner.getDeclaredField("cameraDiscoverer");
            field.setAccessible(true);
            ((CameraDiscoverer) field.get(null)).stop();
            field.set(null, discoverer);
        }
        Field listeners = ApplicationEventBroker.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(null)).clear();
        ApplicationEventBroker.clear();
        WitApplication.setLatestVerifiedWitSsid(null);
        return StandIns.startDefault();
    }

    /** The phone joins a Wi-Fi network (connected, with an SSID and an address) and says so. */
    public static void connectWiFi() throws Exception {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivityManager = app().getSystemService(ConnectivityManager.class);
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivityManager).setActiveNetworkInfo(wifi);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(SSID);
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.100"));
        shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** The position in the camera grid of the camera with that name, or -1. */
    public static int position(GridView grid, String name) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (((CameraAdapterItem) grid.getItemAtPosition(i)).getCamera().getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The camera of that name in the grid, or null. */
    public static DiscoveredCamera camera(GridView grid, String name) {
        int position = position(grid, name);
        return position < 0 ? null : ((CameraAdapterItem) grid.getItemAtPosition(position)).getCamera();
    }

    /** Starts the activity that the manifest's launcher intent names, as Android does. */
    public static Activity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Starts the activity that the given one asked for last. */
    public static Activity follow(Activity from) throws Exception {
        return start(shadowOf(from).getNextStartedActivity());
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and lets the clock advance by that much. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while background requests finish, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        idle();
        return condition.getAsBoolean();
    }
}
