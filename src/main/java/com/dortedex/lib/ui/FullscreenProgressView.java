package com.dortedex.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dortedex.wit.R;

/**
 * A view that covers the screen with a spinning progress wheel and a button below it. It takes the
 * touches meant for the views under it.
 */
public class FullscreenProgressView extends FrameLayout {

    private Button button;

    public FullscreenProgressView(Context context) {
        super(context);
        init();
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public FullscreenProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Button getButton() {
        return button;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.fullscreen_progress_view, this);
        setBackgroundColor(getResources().getColor(R.color.fpv_background));
        setClickable(true);
        button = (Button) findViewById(R.id.fullscreen_progress_view_button);
    }
}
