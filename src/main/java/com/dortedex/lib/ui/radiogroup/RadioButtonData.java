package com.dortedex.lib.ui.radiogroup;

/**
 * One radio button: its text, the value it stands for and whether it starts checked.
 */
public class RadioButtonData {

    private boolean selected;
    private String text;
    private String value;

    public RadioButtonData(boolean selected, String text, String value) {
        this.selected = selected;
        this.text = text;
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
