/*
 * Shows a password dialog for the camera whose serial number is deviceId and signs in through
 * LoginExecutor. The result does not come back from the executor; it arrives as a
 * CAMERA_LOGIN_ATTEMPT_COMPLETED event from ApplicationEventBroker, to which the handler
 * subscribes while a dialog is shown. isLoggingIn, set and cleared by the progress-bar helpers,
 * filters out results for attempts that were cancelled or already handled. showDialog or
 * showDialogWithPassword must run before the other public methods, because they read dialogView
 * and loginDialog.
 */
package com.dortedex.wit.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortedex.lib.async.TaskCancellation;
import com.dortedex.lib.ui.DialogBuilder;
import com.dortedex.wit.ApplicationEventBroker;
import com.dortedex.wit.R;
import com.dortedex.wit.discover.DiscoveredCamera;
import com.dortedex.wit.enums.ApplicationEvent;
import com.dortedex.wit.helpers.CredentialsPrefsHelper;
import com.dortedex.wit.interfaces.ApplicationEventListener;
import com.dortedex.wit.interfaces.LoginDialogListener;

public class LoginDialogHandler implements ApplicationEventListener {
    private Context context;
    private AlertDialog loginDialog;
    private View dialogView;
    private String deviceId;
    private TaskCancellation cancellation;
    private LoginDialogListener listener;
    private TextView errorMessageTextView;
    private ProgressBar progressBar;
    private EditText pwEditText;
    /**
     * True from login() until a result arrives or the attempt is cancelled; events that come in
     * while it is false are ignored.
     */
    private boolean isLoggingIn;

    public LoginDialogHandler(Context context, LoginDialogListener listener, String deviceId) {
        this.context = context;
        this.listener = listener;
        this.deviceId = deviceId;
    }

    @Override
    public void onEvent(ApplicationEvent event, Object eventArg) {
        if (event == ApplicationEvent.CAMERA_LOGIN_ATTEMPT_COMPLETED) {
            // The serial is matched without regard to case, and eventArg is cast on the assumption
            // that this event always carries a DiscoveredCamera.
            if (this.deviceId.equalsIgnoreCase(((DiscoveredCamera)eventArg).getSerialNumber()) && isLoggingIn) {
                DiscoveredCamera device = (DiscoveredCamera)eventArg;

                // Also clears isLoggingIn, so a second event for the same attempt is ignored.
                hideProgressBar();

                if (device.isStatusInvalidCredentials()) {
                    showInvalidPasswordMessage();
                }

                if (device.isStatusConnected() && listener != null) {
                    // The password becomes the stored master password only after the camera has
                    // accepted it.
                    if (getUseMasterCredentials()) {
                        CredentialsPrefsHelper credPrefHelper = new CredentialsPrefsHelper(context);
                        credPrefHelper.setMasterPassword(getPassword());
                    }

                    dismissDialog();
                    listener.onSuccessfulLogin(deviceId);
                }

                // Runs on every result, including after a successful dismiss, so a retry is
                // possible once an attempt fails.
                enableLoginDialogOkButton();
            }
        }
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getPassword() {
        return ((EditText)this.dialogView.findViewById(R.id.device_login_dialog_password_edit_text)).getText().toString();
    }

    public boolean getUseMasterCredentials() {
        return ((CheckBox)this.dialogView.findViewById(R.id.device_login_use_master_credentials_check_box)).isChecked();
    }

    public void showDialog() {
        buildLoginDialog(null);
    }

    public void showDialogWithPassword(String password) {
        buildLoginDialog(password);
    }

    public void dismissDialog() {
        // A dialog that is not showing is left as is, so a second call does nothing; a call before
        // any showDialog fails because loginDialog is null.
        if (this.loginDialog.isShowing()) {
            ApplicationEventBroker.unsubscribe(ApplicationEvent.CAMERA_LOGIN_ATTEMPT_COMPLETED, this);

            cancelLogin();
            loginDialog.dismiss();
        }
    }

    private void buildLoginDialog(String password) {
        // Each call inflates a fresh view and builds a new dialog, so the text typed in an earlier
        // dialog is not carried over.
        this.dialogView = LayoutInflater.from(this.context).inflate(R.layout.device_login_dialog, null);

        // Views cached from a previous dialog belong to that dialog
        this.progressBar = null;
        this.errorMessageTextView = null;

        // Set view elements
        this.pwEditText = ((EditText)this.dialogView.findViewById(R.id.device_login_dialog_password_edit_text));

        this.pwEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's Go action submits exactly as the OK button does.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    login();
                    handled = true;
                }
                return handled;
            }
        });

        if(password != null) {
            pwEditText.setText(password);
        }

        loginDialog = new DialogBuilder(this.context)
                .setTitle(getDevice().getName())
                .setView(this.dialogView)
                .setPositiveButton(R.string.app_ok, null)
                .setNegativeButton(R.string.app_cancel, null).create();

        // Click listeners are installed after show so that OK does not close the dialog by
        // default; the dialog stays open while the attempt runs and closes only on success.
        loginDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        login();
                    }
                });

                ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
            }
        });

        // The back key or a touch outside cancels the dialog, which ends the login as the cancel
        // button does.
        loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ApplicationEventBroker.unsubscribe(ApplicationEvent.CAMERA_LOGIN_ATTEMPT_COMPLETED, LoginDialogHandler.this);
                cancelLogin();
            }
        });

        // Puts the cursor after any pre-filled password.
        pwEditText.setSelection(pwEditText.getText().length());
        loginDialog.show();

        // Subscribed only while a dialog is shown; dismissDialog and a cancel unsubscribe.
        ApplicationEventBroker.subscribe(ApplicationEvent.CAMERA_LOGIN_ATTEMPT_COMPLETED, this);
    }

    private void enableLoginDialogOkButton() {
        if(this.loginDialog != null) {
            this.loginDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    }

    private void disableLoginDialogOkButton() {
        if(this.loginDialog != null) {
            this.loginDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    /**
     * cancelLogin must come before showProgressBar: it hides the bar and clears isLoggingIn, and
     * the following call sets the flag to true for the new attempt.
     */
    private void login() {
        cancelLogin();
        disableLoginDialogOkButton();
        showProgressBar();
        hideInvalidPasswordMessage();

        cancellation = new TaskCancellation();
        LoginExecutor loginExecutor = new LoginExecutor(this.context, cancellation);
        loginExecutor.loginToCamera(getDevice(), this.pwEditText.getText().toString());
    }

    private void cancelLogin() {
        hideProgressBar();

        if (cancellation != null) {
            cancellation.cancel();
        }
    }

    private DiscoveredCamera getDevice() {
        return DiscoveredCamera.get(this.deviceId);
    }

    private void showInvalidPasswordMessage() {
        getErrorMessageTextView().setText(R.string.invalid_credentials_message);
        getErrorMessageTextView().setVisibility(View.VISIBLE);
    }

    private void hideInvalidPasswordMessage() {
        getErrorMessageTextView().setVisibility(View.GONE);
    }

    /**
     * Looked up on first use, which comes after the dialog is shown and its content exists; it is
     * reset to null whenever a new dialog is built.
     */
    private ProgressBar getProgressBar() {
        if (this.progressBar == null) {
            progressBar = (ProgressBar)this.loginDialog.findViewById(R.id.device_login_progress_bar);
        }

        return progressBar;
    }

    /**
     * Doubles as the point where an attempt is marked in progress; hideProgressBar marks it
     * finished.
     */
    private void showProgressBar() {
        getProgressBar().setVisibility(View.VISIBLE);
        this.isLoggingIn = true;
    }

    private void hideProgressBar() {
        getProgressBar().setVisibility(View.GONE);
        this.isLoggingIn = false;
    }

    /**
     * Cached like the progress bar, and likewise reset when the dialog is rebuilt.
     */
    private TextView getErrorMessageTextView() {
        if (this.errorMessageTextView == null) {
            errorMessageTextView = (TextView)this.loginDialog.findViewById(R.id.device_login_error_message_text_view);
        }

        return errorMessageTextView;
    }
}
