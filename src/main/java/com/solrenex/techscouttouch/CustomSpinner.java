package com.solrenex.techscouttouch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Spinner that can report a selection even when the user picks the same item again.
 */
public class CustomSpinner extends Spinner {
    AdapterView.OnItemSelectedListener listener;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        // Call if a listener is assigned, even when the position is the same as the current selection.
        // This will tell us if the spinner has been reopened and the same member selected.
        if (listener != null) {
            // The parent view is passed as null, the row view as null and the id as 0. Handlers
            // must rely only on position. When the position actually changes, the normal
            // OnItemSelectedListener may fire as well.
            listener.onItemSelected(null, null, position, 0);
        }
    }

    public void setOnItemSelectedEvenIfUnchangedListener(
            AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
