/*
 * Wraps an AlertDialog round a RadioGroup and reports OK, with the checked button's index, or
 * Cancel to a RadioGroupDialogListener. The short constructor fills the group at once from a list;
 * the full one takes a DataFetcher, and show() then covers the activity's content with a
 * FullscreenProgressView and starts the fetch, which answers through onDataFetched or
 * onDataFetchFailed. The dialog and progress view are built once and reused on each show.
 */
package com.dortedex.lib.ui.radiogroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.dortedex.lib.ui.DialogBuilder;
import com.dortedex.lib.ui.FullscreenProgressView;
import com.dortedex.wit.R;

import java.util.List;

/**
 * A dialog that lets the user pick one radio button. With a DataFetcher the buttons are fetched
 * first, while a progress view covers the screen. OK and Cancel are reported to the listener, and
 * the dialog can be shown again after it was dismissed.
 */
public class RadioGroupDialogHandler {

    public interface RadioGroupDialogListener {
        void onPositiveButtonClicked(RadioGroupDialogHandler handler, int selectedIndex);

        void onNegativeButtonClicked(RadioGroupDialogHandler handler);
    }

    private Context context;
    private DataFetcher dataFetcher;
    private RadioGroup radioGroup;
    private AlertDialog dialog;
    private FullscreenProgressView progressView;

    public RadioGroupDialogHandler(Context context, RadioGroupDialogListener listener, String title,
            List<RadioButtonData> radioButtons) {
        // Inflates the standard dialog layout; the chained constructor finds the group in it and
        // stores it, so radioGroup is set by the time the buttons are added.
        this(context, listener, title, LayoutInflater.from(context).inflate(R.layout.general_radio_group_dialog, null));
        new RadioGroupHelper(context, radioGroup).addRadioButtons(radioButtons);
    }

    private RadioGroupDialogHandler(Context context, RadioGroupDialogListener listener, String title, View dialogView) {
        // No DataFetcher, so show() opens the dialog at once.
        this(context, listener, null, title, dialogView, (RadioGroup) dialogView.findViewById(R.id.general_radio_group));
    }

    public RadioGroupDialogHandler(Context context, final RadioGroupDialogListener listener, DataFetcher dataFetcher,
            String title, View dialogView, final RadioGroup radioGroup) {
        this.context = context;
        this.dataFetcher = dataFetcher;
        this.radioGroup = radioGroup;
        progressView = new FullscreenProgressView(context);
        dialog = new DialogBuilder(context).setTitle(title).setView(dialogView)
                .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index counts every child of the group; with no button checked the id
                        // is -1, no view is found and the index reported is -1.
                        View checked = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                        listener.onPositiveButtonClicked(RadioGroupDialogHandler.this, radioGroup.indexOfChild(checked));
                    }
                })
                .setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeButtonClicked(RadioGroupDialogHandler.this);
                    }
                }).create();
    }

    public void show() {
        // The fetcher is expected to call onDataFetched or onDataFetchFailed; until then the
        // progress view stays up.
        if (dataFetcher != null) {
            showProgressView();
            dataFetcher.fetchData();
        } else {
            showDialog();
        }
    }

    public void onDataFetched(List<RadioButtonData> radioButtons) {
        removeProgressView();
        // Cleared first, so showing again after a new fetch does not add the buttons twice.
        radioGroup.removeAllViews();
        new RadioGroupHelper(context, radioGroup).addRadioButtons(radioButtons);
        showDialog();
    }

    public void onDataFetchFailed() {
        // The dialog is not shown on failure; only the progress view goes.
        removeProgressView();
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public void showProgressView() {
        // The parent check keeps repeated calls from adding the view twice, which addView would
        // reject. The context must be an Activity for the cast below.
        if (progressView.getParent() == null) {
            ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).addView(progressView);
        }
    }

    public void removeProgressView() {
        // Removes it from whatever parent holds it; nothing happens if it is not shown.
        if (progressView.getParent() != null) {
            ((ViewGroup) progressView.getParent()).removeView(progressView);
        }
    }

    public Button getProgressViewButton() {
        return progressView.getButton();
    }
}
