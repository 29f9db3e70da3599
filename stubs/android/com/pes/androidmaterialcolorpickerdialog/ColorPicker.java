// Stands in for the colour picker dialog library: red, green and blue sliders, a preview of the
// colour and an OK button, whose id is the app's "okColorButton" id.
package com.pes.androidmaterialcolorpickerdialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPicker extends Dialog {

    private final int[] mRgb;
    private View mPreview;

    public ColorPicker(Activity activity, int red, int green, int blue) {
        super(activity);
        mRgb = new int[] {red, green, blue};
    }

    /** The chosen colour as ARGB, fully opaque. */
    public int getColor() {
        // Only the combined colour can be read back from this stub. The library's dialog also
        // gives each channel through getRed, getGreen and getBlue.
        return Color.rgb(mRgb[0], mRgb[1], mRgb[2]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = Math.round(16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        mPreview = new View(getContext());
        mPreview.setBackgroundColor(getColor());
        layout.addView(mPreview, LinearLayout.LayoutParams.MATCH_PARENT, 4 * pad);

        String[] names = {"Red", "Green", "Blue"};
        for (int i = 0; i < 3; i++) {
            TextView label = new TextView(getContext());
            label.setText(names[i]);
            layout.addView(label);
            SeekBar bar = new SeekBar(getContext());
            bar.setMax(255);
            bar.setProgress(mRgb[i]);
            final int channel = i;
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mRgb[channel] = progress;
                    mPreview.setBackgroundColor(getColor());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bar);
        }

        Button ok = new Button(getContext());
        ok.setText(android.R.string.ok);
        ok.setId(getContext().getResources().getIdentifier("okColorButton", "id",
                getContext().getPackageName()));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }
}
