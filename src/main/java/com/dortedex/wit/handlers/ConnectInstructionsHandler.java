/*
 * Checks that the phone is on the camera's Wi-Fi network, and shows connection instructions when
 * it is not. verifyWitSsid first trusts the SSID saved in WitApplication; with none saved,
 * verifyWitSerialNumber asks the device for its status and checks the returned identification.
 * Success stores the current SSID as verified, while failure clears it and shows a WebView dialog
 * whose links can open the system Wi-Fi settings. A full-screen progress view covers the activity
 * while the status request is running.
 */
package com.dortedex.wit.handlers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.async.TaskResponseHandler;
import com.dortedex.lib.ui.DialogBuilder;
import com.dortedex.lib.ui.FullscreenProgressView;
import com.dortedex.lib.util.Log;
import com.dortedex.wit.R;
import com.dortedex.wit.WitApplication;
import com.dortedex.wit.api.WitApiClient;
import com.dortedex.wit.helpers.MacAddressValidationHelper;
import com.dortedex.wit.helpers.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectInstructionsHandler {
    private static final String HTML_LINE_BREAK = "<br />";
    /**
     * Link target matched by shouldOverrideUrlLoading; it is matched by suffix, so the WebView's
     * resolved form of the relative href still matches.
     */
    private static final String WIFI_HTML_LINK_ADDRESS = "openWiFiSettings";
    private static final String WIFI_HTML_LINK_START = String.format("<a href=\"%s\" onClick=\"app.openWiFiSettings();\">", WIFI_HTML_LINK_ADDRESS);
    private static final String WIFI_HTML_LINK_END =   "</a>";
    private static final String JSON_SERIAL_NUMBER = "identification";

    private Activity activity;

    private AlertDialog dialog;
    private View dialogView;
    private WebView webView;
    private FullscreenProgressView progressView;

    private WitApiClient client;
    private TaskCancellation cancellation;

    public ConnectInstructionsHandler(Activity activity) {
        this.activity = activity;
        progressView = new FullscreenProgressView(this.activity);
    }

    /**
     * Any request still pending is cancelled first, so only the newest status response can hide
     * the progress view or open the dialog.
     */
    public void verifyWitSerialNumber() {
        showProgressBar();

        if (cancellation != null) {
            cancellation.cancel();
        }

        cancellation = new TaskCancellation();
        client = new WitApiClient();

        TaskResponseHandler<String> responseHandler = new TaskResponseHandler<String>() {
            @Override
            public void handleResponse(String response) throws Exception {
                // A missing or unparseable identification gives null, which goes to the range
                // check like any other value.
                if (validateSerialNumber(parseSerialNumber(response))) {
                    WitApplication.setLatestVerifiedWitSsid(NetworkUtils.getWiFiSsid(activity));
                    removeProgressBar();
                } else {
                    showDialog();
                }
            }
        };

        TaskResponseHandler<Integer> failureHandler = new TaskResponseHandler<Integer>() {
            @Override
            public void handleResponse(Integer response) throws Exception {
                showDialog();
            }
        };

        // Both an HTTP failure and a rejected identification end in showDialog, which also clears
        // the saved SSID.
        client.fetchStatus(responseHandler, failureHandler, cancellation);
    }

    /**
     * Returns true only when a saved SSID equals the current one. With nothing saved it starts the
     * asynchronous check and returns false at once; the outcome shows up later as the progress
     * view going away or the dialog opening.
     */
    public boolean verifyWitSsid() {
        boolean verified = false;
        String latestVerifiedSsid = WitApplication.getLatestVerifiedWitSsid();

        if (latestVerifiedSsid == null) {
            verifyWitSerialNumber();
        } else {
            if (latestVerifiedSsid.equals(NetworkUtils.getWiFiSsid(activity))) {
                verified = true;
            } else {
                // showDialog clears the saved SSID, so the next call goes back to the server check
                // instead of failing on the same comparison.
                showDialog();
            }
        }

        return verified;
    }

    private void showProgressBar() {
        // Removing first keeps the view from being added twice, since Android rejects adding a
        // view that already has a parent.
        removeProgressBar();
        // Attaches to the first child of the content frame, so the activity's layout root must be
        // a ViewGroup.
        ViewGroup rootViewGroup = (ViewGroup) ((ViewGroup) this.activity.findViewById(android.R.id.content)).getChildAt(0);
        rootViewGroup.addView(progressView);
        progressView.getButton().setVisibility(View.GONE);
    }

    private void removeProgressBar() {
        if (progressView.getParent() != null) {
            ViewGroup rootViewGroup = (ViewGroup) ((ViewGroup) this.activity.findViewById(android.R.id.content)).getChildAt(0);
            rootViewGroup.removeView(progressView);
        }
    }

    private void showDialog() {
        removeProgressBar();
        // Forgets the verified network so that verifyWitSsid has to ask the device again next
        // time.
        WitApplication.setLatestVerifiedWitSsid(null);
        buildDialog();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void buildDialog() {
        // The dialog and its WebView are built once and reused; later calls only show the dialog
        // again, and only when it is not already showing.
        if (dialog == null || !dialog.isShowing()) {
            if (dialog == null) {
                dialogView = LayoutInflater.from(activity).inflate(R.layout.connect_instructions_dialog, null);
                webView = (WebView)dialogView.findViewById(R.id.connect_instructions_web_view);
                webView.getSettings().setJavaScriptEnabled(true);

                String info = urlEncodeQuietly(activity.getString(R.string.connect_instructions_info));

                String firstStepLink =
                        HTML_LINE_BREAK +
                                WIFI_HTML_LINK_START + activity.getString(R.string.connect_instructions_step1b) + WIFI_HTML_LINK_END;

                // Each text is encoded as a query parameter; step 1 also carries the HTML line
                // break and the Wi-Fi settings link, encoded with it.
                String firstStep =  urlEncodeQuietly(activity.getString(R.string.connect_instructions_step1)) +
                        urlEncodeQuietly(firstStepLink);

                String secondStep = urlEncodeQuietly(activity.getString(R.string.connect_instructions_step2));
                String thirdStep = urlEncodeQuietly(activity.getString(R.string.connect_instructions_step3));
                String note = urlEncodeQuietly(activity.getString(R.string.connect_instructions_note));

                String baseUrl = "file:///android_asset/connectInstructions.html";
                String url = String.format("%s?info=%s&item1=%s&item2=%s&item3=%s&note=%s", baseUrl, info, firstStep, secondStep, thirdStep, note);

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView webView, String url) {
                        // Makes the WebView transparent once the page has loaded, so the dialog
                        // background shows through.
                        webView.setBackgroundColor(0x00000000);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        boolean override = false;
                        // Returning true keeps the WebView from navigating to the link; every
                        // other URL loads as usual.
                        if (url != null && url.endsWith(WIFI_HTML_LINK_ADDRESS)) {
                            Intent wifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            activity.startActivity(wifi);
                            override = true;
                        }

                        return override;
                    }
                });

                webView.loadUrl(url);

                dialog = new DialogBuilder(activity)
                        .setTitle(R.string.connect_instructions_title)
                        .setView(dialogView)
                        .setPositiveButton(R.string.app_ok, null).create();

            }

            dialog.show();
        }
    }

    /**
     * Returns null if the encoder throws, but UTF-8 is a charset every Java platform must support.
     */
    private String urlEncodeQuietly(String value) {
        String encStr = null;

        try {
            encStr = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("UTF-8 not supported.");
        }

        return encStr;
    }

    private String parseSerialNumber(String response) {
        String serialNumber = null;
        try {
            serialNumber = new JSONObject(response).getString(JSON_SERIAL_NUMBER);
        } catch (JSONException e) {
            Log.w("Unable to parse the status JSON. " + e.getMessage());
        }

        return serialNumber;
    }

    private boolean validateSerialNumber(String serialNumber) {
        return MacAddressValidationHelper.isNewAxisMacRange(serialNumber);
    }
}
