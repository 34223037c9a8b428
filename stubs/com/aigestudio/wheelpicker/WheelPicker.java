// Stand-in for WheelPicker (not served): a scrollable list of values, built on NumberPicker.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's WheelPicker, which is a View that draws its own wheel, this stub is a
 * NumberPicker, so it has NumberPicker's look, public members and callbacks.
 */
public class WheelPicker extends NumberPicker {
    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    private List<?> data = new ArrayList<>();
    private OnWheelChangeListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (listener != null) listener.onWheelSelected(newVal);
        });
        setOnScrollListener((view, state) -> {
            if (listener != null) listener.onWheelScrollStateChanged(state);
        });
    }

    /** Shows each value's toString, one per position. */
    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        String[] names = new String[this.data.size()];
        for (int i = 0; i < names.length; i++) names[i] = String.valueOf(this.data.get(i));
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, names.length - 1));
        if (names.length > 0) setDisplayedValues(names);
        setWrapSelectorWheel(false);
    }

    public List<?> getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        setValue(Math.max(0, Math.min(position, data.size() - 1)));
    }

    public int getSelectedItemPosition() {
        return getValue();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);
        if (listener != null && y != 0) listener.onWheelScrolled(y);
    }
}
