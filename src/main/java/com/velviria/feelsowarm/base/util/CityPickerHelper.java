/*
 * Shows the region picker popup over a TextView and remembers the last chosen region. The
 * singleton caches province, city and area in memory and fills them from shared preferences when
 * they are empty. It preselects them in each popup. On a pick it writes the city into the TextView
 * and saves all three under the same keys it reads.
 */
package com.velviria.feelsowarm.base.util;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.velviria.feelsowarm.base.callback.BaseCallBack;

import oms.mmc.citypicker.data.CityPickerData;
import oms.mmc.citypicker.listener.OnPickerClickListener;

public class CityPickerHelper {
    private static CityPickerHelper instance = new CityPickerHelper();
    private String provinceName;
    private String cityName;
    private String areaName;

    public static CityPickerHelper getInstance() {
        return instance;
    }


    public void showPicker(Activity activity, final TextView textView) {
        showPickerWithLevel(activity, textView, 2, null);
    }

    public void showPickerWithLevel(Activity activity, final TextView textView, int level, BaseCallBack<CityPickerData> callback) {
        // A new popup is built on every call, which reloads the region data each time; mode 3
        // includes the district level.
        CityPickerPopup popup = new CityPickerPopup(activity, 3);

        // Preferences are read only while the cached province is empty, so after a pick the
        // in-memory values are used.
        if (TextUtils.isEmpty(provinceName)) {
            provinceName = SpUtils.getStringOrDefault("Province", "");
            cityName = SpUtils.getStringOrDefault("City", "");
            areaName = SpUtils.getStringOrDefault("area", "");
        }

        // Level 3 also preselects the area; any other level, such as the 2 passed by showPicker,
        // stops at the city.
        if (level == 3) {
            popup.setSelectedRegion(provinceName, cityName, areaName, null);
        } else {
            popup.setSelectedRegion(provinceName, cityName, null, null);
        }

        popup.showAt(textView);
        popup.setOnPickerClickListener(new OnPickerClickListener() {
            @Override
            public void OnPickerClick(CityPickerData viewData) {
                applyPickedResult(viewData, textView);
                if (callback != null) {
                    callback.call(viewData);
                }
                // A direct pick closes the popup here. The confirm path needs no dismiss, because
                // the popup closes itself before calling OnPickerConfirmClick.
                popup.dismiss();
            }

            @Override
            public void OnPickerConfirmClick(CityPickerData viewData) {
                applyPickedResult(viewData, textView);
            }
        });
    }

    private void applyPickedResult(CityPickerData viewData, TextView textView) {
        textView.setText(viewData.getCity());
        provinceName = viewData.getProvince();
        cityName = viewData.getCity();
        areaName = viewData.getArea();
        saveRegion(provinceName, cityName, areaName);
    }

    public void saveRegion(String province, String city, String area) {
        SpUtils.putString("Province", province);
        SpUtils.putString("City", city);
        SpUtils.putString("area", area);
    }
}
