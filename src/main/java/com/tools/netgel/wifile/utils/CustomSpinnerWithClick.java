package com.tools.netgel.wifile.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that reports when its dropdown opens and closes. Opening is caught in performClick;
 * closing is inferred when the window gets focus back after the popup goes away.
 */
public class CustomSpinnerWithClick extends AppCompatSpinner {
    private SpinnerEventsListener listener;
    private boolean opened = false;

    /**
     * Interface definition for a callback to be invoked when spinner opened/closed
     */
    public interface SpinnerEventsListener {
        void onSpinnerOpened(Spinner spinner);
        void onSpinnerClosed(Spinner spinner);
    }

    public CustomSpinnerWithClick(final Context context,
                        final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True from a click until the next dismiss.
     */
    public boolean isOpened() {
        return opened;
    }

    /**
     * Always notifies the listener, even when the spinner was not marked open.
     */
    public void dismiss() {
        opened = false;
        if (listener != null) {
            listener.onSpinnerClosed(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The open flag makes sure each opening reports at most one close, because dismiss clears
        // it.
        if (isOpened() && hasFocus) {
            dismiss();
        }
    }

    @Override
    public boolean performClick() {
        // register that the Spinner was opened so the closing can be
        // detected when the window regains focus
        opened = true;
        if (listener != null) {
            listener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    /**
     * Register the listener which will listen for events.
     */
    public void setSpinnerEventsListener(
            SpinnerEventsListener onSpinnerEventsListener) {
        listener = onSpinnerEventsListener;
    }

}
