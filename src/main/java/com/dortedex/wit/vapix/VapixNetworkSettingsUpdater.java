/*
 * Changes a camera's network settings, then follows the camera until it is reachable with them.
 * execute snapshots the device's current settings and sends the new ones as a parameter string,
 * using the default user name and the stored password. On success it starts a checker that repeats
 * every 5 seconds. Each check restarts discovery when the address may change and schedules a login
 * 10 seconds later, while a discovery callback for the device logs in at once. When a login
 * attempt completes with the device connected and its settings matching the request, everything is
 * cancelled and the listener gets the device's settings.
 */
package com.dortedex.wit.vapix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.vapix.VapixClient;
import com.dortedex.lib.vapix.interfaces.VapixFailureHandler;
import com.dortedex.lib.vapix.interfaces.VapixResponseHandler;
import com.dortedex.wit.ApplicationEventBroker;
import com.dortedex.wit.WitApplication;
import com.dortedex.wit.camera.NetworkSettings;
import com.dortedex.wit.discover.CameraDiscoveryListener;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.enums.ApplicationEvent;
import com.dortedex.wit.handlers.LoginExecutor;
import com.dortedex.wit.helpers.Constants;
import com.dortedex.wit.helpers.CredentialsPrefsHelper;
import com.dortedex.wit.interfaces.ApplicationEventListener;
import com.dortedex.wit.util.CameraDiscovererFactory;

import org.apache.http.auth.UsernamePasswordCredentials;

public class VapixNetworkSettingsUpdater
        implements CameraDiscoveryListener, ApplicationEventListener {

    public interface UpdateNetworkSettingsListener {
        void onNetworkSettingsUpdated(NetworkSettings newSettings);
        void onNetworkSettingsUpdateFailed();
    }

    /**
     * Milliseconds between checker runs, as taken by Handler.postDelayed.
     */
    private static final int CHECK_NETWORK_UPDATES_DELAY = 5000;
    /**
     * Milliseconds each check waits before its login. Because checks repeat every 5 seconds,
     * several delayed logins can be pending at once, and each one cancels the token of the one
     * before.
     */
    private static final int LOGIN_DELAY = 10000;

    private UpdateNetworkSettingsListener listener;
    private Runnable networkUpdateRunnable;
    /**
     * Bound to the main looper, so every re-posted checker run happens on the main thread.
     */
    private Handler networkUpdateHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private String deviceId;
    private NetworkSettings oldNetworkSettings;
    private NetworkSettings newNetworkSettings;
    /**
     * Starts as the token for the parameter update. login replaces it with a fresh token for each
     * attempt, and cancelLogin cancels whichever token is current.
     */
    private TaskCancellation cancellation;
    /**
     * Set by cancel and cleared by execute. login checks it, so delayed logins posted before
     * cancel do nothing afterwards.
     */
    private boolean isDelayedLoginCancelled;

    public VapixNetworkSettingsUpdater(String deviceId, NetworkSettings newNetworkSettings,
                                   TaskCancellation cancellation,
                                   UpdateNetworkSettingsListener listener, Context context) {
        this.deviceId = deviceId;
        this.newNetworkSettings = newNetworkSettings;
        this.cancellation = cancellation;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onCameraDiscovered(DiscoveredCamera camera) {
        // Events for other cameras are ignored. A match logs in immediately instead of waiting for
        // the delayed login.
        if (deviceId.equals(camera.getSerialNumber())) {
            login();
        }
    }

    @Override
    public void onCameraLost(DiscoveredCamera camera) {

    }

    @Override
    public void onCameraNetworkChanged(DiscoveredCamera camera) {
        if (deviceId.equals(camera.getSerialNumber())) {
            login();
        }
    }

    @Override
    public void onEvent(ApplicationEvent event, Object eventArg) {
        // Only CAMERA_LOGIN_ATTEMPT_COMPLETED is subscribed, and its argument is taken to be the
        // camera the login attempt was for.
        DiscoveredCamera eventDevice = (DiscoveredCamera) eventArg;
        if (eventDevice.getSerialNumber().equals(deviceId) &&
                eventDevice.isStatusConnected() &&
                validateNetworkSettings()) {
            // Cancelling before notifying means no further checks or logins start once success is
            // reported.
            cancel();
            if (listener != null) {
                listener.onNetworkSettingsUpdated(eventDevice.getNetworkSettings());
            }
        }
    }

    public void execute() {
        isDelayedLoginCancelled = false;
        // Settings from before the change. The checker compares their IP address with the
        // requested one to decide whether discovery is needed.
        oldNetworkSettings = NetworkSettings.get(deviceId);
        String networkParameters = buildNetworkParameters();
        if (networkParameters != null) {
            VapixResponseHandler<Void> uiResponseHandler = new VapixResponseHandler<Void>() {

                @Override
                public void handleResponse(Void response) throws Exception {
                    startNetworkUpdatesChecker();
                }
            };

            VapixFailureHandler<Void> uiFailureHandler = new VapixFailureHandler<Void>() {

                @Override
                public void handleFailure(int statusCode, Void response) {
                    if (listener != null) {
                        listener.onNetworkSettingsUpdateFailed();
                    }
                }
            };

            DiscoveredCamera device = DiscoveredCamera.get(deviceId);

            CredentialsPrefsHelper credentialsPrefsHelper = new CredentialsPrefsHelper(context);
            // Authenticates as the default user with the password stored for this device, not with
            // credentials passed to this class.
            VapixClient vapixClient =
                    new VapixClient(device.getAcceptedAddress(), device.getPort(), Constants.VAPIX_REQUEST_TIMEOUT,
                                    new UsernamePasswordCredentials(Constants.DEFAULT_USER_NAME,
                                                                    credentialsPrefsHelper
                                                                            .getPassword(device)));
            vapixClient.updateNetworkParameters(null,
                                                null,
                                                uiResponseHandler,
                                                uiFailureHandler,
                                                cancellation,
                                                networkParameters);
        }
    }

    private void startNetworkUpdatesChecker() {
        networkUpdateRunnable = new Runnable() {

            @Override
            public void run() {
                // With DHCP the new address is not known in advance, and a changed static address
                // makes the old one stale, so discovery is started to find the camera. An
                // unchanged static address needs only the login.
                if (newNetworkSettings.isUsingDhcp()
                        || !newNetworkSettings.getIpAddress().equals(
                                oldNetworkSettings.getIpAddress())) {
                    startDiscovery();
                }

                login(LOGIN_DELAY);
                networkUpdateHandler.postDelayed(this, CHECK_NETWORK_UPDATES_DELAY);
            }
        };
        // The first run happens at once on the thread that called the success handler. Later runs
        // come from networkUpdateHandler every CHECK_NETWORK_UPDATES_DELAY.
        networkUpdateRunnable.run();
    }

    private void stopNetworkUpdateChecker() {
        networkUpdateHandler.removeCallbacks(networkUpdateRunnable);
    }

    /**
     * Stops the checker, cancels the current login token, drops both subscriptions and makes any
     * pending delayed login a no-op.
     */
    public void cancel() {
        stopNetworkUpdateChecker();
        cancelLogin();
        removeListeners();
        isDelayedLoginCancelled = true;
    }

    private void removeListeners() {
        removeLoginListener();
        removeDiscoveryListener();
    }

    private boolean validateNetworkSettings() {
        // Any two DHCP settings count as matching because the server assigns the address.
        // Otherwise NetworkSettings.equals decides.
        if (newNetworkSettings.isUsingDhcp() && NetworkSettings.get(deviceId).isUsingDhcp()) {
            return true;
        } else {
            return newNetworkSettings.equals(NetworkSettings.get(deviceId));
        }
    }

    private void cancelLogin() {
        if (cancellation != null) {
            cancellation.cancel();
        }
    }

    private void startDiscovery() {
        addDiscoveryListener();
        CameraDiscovererFactory.getCameraDiscoverer().start();
    }

    private void login(int delay) {
        // new Handler() uses the calling thread's looper, which is the main looper when called
        // from the checker.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                login();
            }
        }, delay);
    }

    private void login() {
        // The previous attempt's token is cancelled before a new one is made. After cancel,
        // nothing further happens here.
        cancelLogin();
        if (!isDelayedLoginCancelled) {
            addLoginListener();
            cancellation = new TaskCancellation();
            new LoginExecutor(context, cancellation).startLogin(DiscoveredCamera.get(deviceId));
        }
    }

    private void addDiscoveryListener() {
        WitApplication.getContext().addCameraDiscoveryListener(this);
    }

    private void removeDiscoveryListener() {
        WitApplication.getContext().removeCameraDiscoveryListener(this);
    }

    private void addLoginListener() {
        // Checked first so that repeated logins do not subscribe the same listener twice.
        if (!isListeningForLogin()) {
            ApplicationEventBroker
                    .subscribe(ApplicationEvent.CAMERA_LOGIN_ATTEMPT_COMPLETED, this);
        }
    }

    private void removeLoginListener() {
        if (isListeningForLogin()) {
            ApplicationEventBroker
                    .unsubscribe(ApplicationEvent.CAMERA_LOGIN_ATTEMPT_COMPLETED, this);
        }
    }

    private boolean isListeningForLogin() {
        return ApplicationEventBroker
                .isSubscribing(ApplicationEvent.CAMERA_LOGIN_ATTEMPT_COMPLETED, this);
    }

    /**
     * Always returns a string starting with "&". DHCP gives
     * "&Network.BootProto=dhcp&Network.Resolver.ObtainFromDHCP=yes&Network.VolatileHostName.ObtainFromDHCP=yes".
     * Static settings send none, no and no, followed by the IP address, default router and subnet
     * mask.
     */
    private String buildNetworkParameters() {
        String networkParams = null;

        if (newNetworkSettings.isUsingDhcp()) {
            networkParams = buildDhcpParams("dhcp", "yes", "yes");
        } else {
            networkParams = buildDhcpParams("none", "no", "no");
            networkParams = networkParams + buildStaticIpParams();
        }

        return networkParams;
    }

    private String buildDhcpParams(String bootProto, String useGlobalDNS, String obtainHostname) {
        String params = "&Network.BootProto=" + bootProto;
        params = params + "&Network.Resolver.ObtainFromDHCP=" + useGlobalDNS;
        params += "&Network.VolatileHostName.ObtainFromDHCP=" + obtainHostname;

        return params;
    }

    private String buildStaticIpParams() {
        String params = "&Network.IPAddress=" + newNetworkSettings.getIpAddress();
        params += "&Network.DefaultRouter=" + newNetworkSettings.getDefaultRouterAddress();
        params += "&Network.SubnetMask=" + newNetworkSettings.getSubnetMask();

        return params;
    }
}
