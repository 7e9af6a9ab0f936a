/*
 * Media controller that turns a zero show timeout into a very long one and consumes every touch.
 * It also exposes its seek bar, which it finds by searching its own view tree.
 */
package sdk.lorbenor.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.SeekBar;

public class CustomMediaController extends MediaController {

    public CustomMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public CustomMediaController(Context context) {
        super(context);
    }

    /**
     * Depth-first search in child order: a nested group is searched fully before later siblings,
     * and null means no SeekBar was found.
     */
    private SeekBar findSeekBar(ViewGroup group) {
        SeekBar seekBar = null;
        for (int i = 0; i < group.getChildCount() && seekBar == null; i++) {
            if (group.getChildAt(i) instanceof ViewGroup) {
                seekBar = findSeekBar((ViewGroup) group.getChildAt(i));
            } else if (group.getChildAt(i) instanceof SeekBar) {
                seekBar = (SeekBar) group.getChildAt(i);
            }
        }
        return seekBar;
    }

    @Override
    public void show(int timeout) {
        // Zero becomes 200,000,000 ms, about 55.5 hours, instead of passing the base class its own
        // meaning of zero.
        if (timeout == 0) {
            timeout = 200000000;
        }
        super.show(timeout);
    }

    public SeekBar getSeekBar() {
        SeekBar seekBar = null;
        for (int i = 0; i < getChildCount() && seekBar == null; i++) {
            if (getChildAt(i) instanceof ViewGroup) {
                seekBar = findSeekBar((ViewGroup) getChildAt(i));
            } else if (getChildAt(i) instanceof SeekBar) {
                seekBar = (SeekBar) getChildAt(i);
            }
        }
        return seekBar;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns true without calling super, so every touch is consumed and the base handling
        // never runs.
        return true;
    }
}
