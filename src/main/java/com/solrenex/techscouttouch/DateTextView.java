/*
 * Shows a date as text and opens a CreateEditJobActivity.DatePickerFragment when tapped, or when
 * focus arrives moving down. The optional title attribute and the doneButton flag are copied into
 * the fragment. The context must be a CreateEditJobActivity, because the picker is shown through
 * its support fragment manager.
 */
package com.solrenex.techscouttouch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * A view for displaying a date as text.
 */
public class DateTextView extends TextView implements View.OnClickListener{

    Context mContext;
    String title;
    boolean doneButton = false;

    public DateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Reads the custom title attribute. If it is absent, title stays null and null is passed
        // to the picker.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.date_text_view);

        CharSequence s = a.getString(R.styleable.date_text_view_title);
        if (s != null) {
            title = s.toString();
        }
        a.recycle();
        setOnClickListener(this);
    }


    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // Only focus that arrives moving down opens the picker. The keyboard is hidden first, and
        // the picker is posted 250 ms later.
        if (gainFocus) {
            if (direction == FOCUS_DOWN) {

                hideKeyboard(this);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDatePickerDialog(DateTextView.this);
                    }
                }, 250);
            }
        }
    }


    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    /**
     * Show a date picker.
     */
    public void showDatePickerDialog(View datePickerButton) {
        // The fragment gets this view as its target, along with the title and doneButton values.
        CreateEditJobActivity.DatePickerFragment datePicker = new CreateEditJobActivity.DatePickerFragment();
        datePicker.mDateTextView = datePickerButton;
        datePicker.title = title;
        datePicker.doneButton = doneButton;
        // The cast fails if the view sits in any activity other than CreateEditJobActivity.
        datePicker.show(((CreateEditJobActivity)mContext).getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onClick(View v) {
        showDatePickerDialog(this);
    }
}
