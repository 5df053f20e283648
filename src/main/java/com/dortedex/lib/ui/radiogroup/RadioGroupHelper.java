package com.dortedex.lib.ui.radiogroup;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Fills a RadioGroup with one button per RadioButtonData, in order.
 */
public class RadioGroupHelper {

    private Context context;
    private RadioGroup radioGroup;

    public RadioGroupHelper(Context context, RadioGroup radioGroup) {
        this.context = context;
        this.radioGroup = radioGroup;
    }

    public void addRadioButtons(List<RadioButtonData> radioButtons) {
        for (RadioButtonData data : radioButtons) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setText(data.getText());
            // Added first, so the group gives the button an id and tracks its checked state.
            radioGroup.addView(radioButton);
            radioButton.setChecked(data.isSelected());
        }
    }
}
