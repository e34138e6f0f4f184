package oms.mmc.citypicker.listener;

import oms.mmc.citypicker.data.CityPickerData;

/**
 * 地区选择回调
 */
public interface OnPickerClickListener {

    /**
     * A name of the last level was picked (or a level with nothing below it).
     */
    void OnPickerClick(CityPickerData pickerData);

    /**
     * The confirm button was pressed.
     */
    void OnPickerConfirmClick(CityPickerData pickerData);
}
