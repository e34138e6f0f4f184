// Replacement for the unserved library Android-PickerView 4.1: up to three linked wheels of options (the second
// lists the entries for the first's choice, the third for the second's); returnData reports the three indexes.
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private final NumberPicker wheel3;
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        initViews("optionspicker");
        wheel1 = newWheel();
        wheel2 = newWheel();
        wheel3 = newWheel();
        wheelContainer.addView(wheel1);
        wheelContainer.addView(wheel2);
        wheelContainer.addView(wheel3);
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillWheel2(wheel2.getValue());
            }
        });
        wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillWheel3(wheel3.getValue());
            }
        });
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        setWheelValues(wheel1, labels(options1Items), 0);
        fillWheel2(0);
    }

    /** selects the first wheel's option (and the first entries of the wheels after it) */
    public void setSelectOptions(int option1) {
        if (options1Items == null || options1Items.isEmpty()) {
            return;
        }
        wheel1.setValue(Math.max(0, Math.min(option1, options1Items.size() - 1)));
        fillWheel2(0);
    }

    private void fillWheel2(int index) {
        List<T> items = at(options2Items, wheel1.getValue());
        wheel2.setVisibility(options2Items == null ? android.view.View.GONE : android.view.View.VISIBLE);
        setWheelValues(wheel2, labels(items), index);
        fillWheel3(0);
    }

    private void fillWheel3(int index) {
        List<List<T>> byCity = at(options3Items, wheel1.getValue());
        List<T> items = at(byCity, wheel2.getValue());
        wheel3.setVisibility(options3Items == null ? android.view.View.GONE : android.view.View.VISIBLE);
        setWheelValues(wheel3, labels(items), index);
    }

    private static <E> E at(List<E> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private static String[] labels(List<?> items) {
        if (items == null) {
            return new String[0];
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        return labels;
    }

    @Override
    public void returnData() {
        if (mPickerOptions.optionsSelectListener == null || options1Items == null || options1Items.isEmpty()) {
            return;
        }
        mPickerOptions.optionsSelectListener.onOptionsSelect(wheel1.getValue(),
                options2Items == null ? 0 : wheel2.getValue(),
                options3Items == null ? 0 : wheel3.getValue(),
                contentContainer);
    }
}
