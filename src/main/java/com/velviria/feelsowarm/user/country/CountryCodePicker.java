/*
 * Shows a bottom popup listing countries and reports the dialing code the user picks. The first
 * show builds the popup and loads three parallel resource arrays. onItemClick stores the index,
 * looks up the code at that index, passes "+code" to the listener and dismisses. getCountryCode
 * and isDefaultCountry read the current code at any time.
 */
package com.velviria.feelsowarm.user.country;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.user.R;
import com.velviria.feelsowarm.user.view.CountryListView;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.lang.ref.WeakReference;

public class CountryCodePicker implements AdapterView.OnItemClickListener {
    /**
     * The weak reference keeps the picker from holding the activity alive. show must be called
     * while the activity exists, because setupPopup calls get() directly.
     */
    private WeakReference<Activity> activityRef;
    private IOnItemClickListener listener;
    private PopupWindow popupWindow;
    private CountryListView countryListView;
    /**
     * Starts at 0, so the first setupPopup replaces the initial 86 with countryCodes[0].
     */
    private int selectedIndex;
    private int countryCode = 86; // 默认中国
    private String[] countryShowNames;
    private int[] countryCodes;

    public CountryCodePicker(Activity activity, IOnItemClickListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    private void setupPopup() {
        // The names, codes and display-name arrays are indexed together, so a list position must
        // match the same index in countryCodes.
        String[] countryNames = activityRef.get().getResources().getStringArray(R.array.user_login_country_array);
        countryCodes = activityRef.get().getResources().getIntArray(R.array.user_login_country_num_array);
        countryShowNames = activityRef.get().getResources().getStringArray(R.array.user_login_country_show_array);

        countryCode = countryCodes[selectedIndex];
        Point point = new Point();
        activityRef.get().getWindowManager().getDefaultDisplay().getSize(point);

        popupWindow = new PopupWindow();
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // On a 2000px-tall screen the popup is 900px high.
        popupWindow.setHeight((int) (point.y * 0.45f)); // 宽度是全屏，高度是0.45
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the popup close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // The list view is created only once and reused.
        if (countryListView == null) {
            countryListView = new CountryListView(activityRef.get());
        }

        countryListView.setItemClick(this);
        countryListView.setItems(countryNames);

        popupWindow.setContentView(countryListView);
    }

    @Override
    @AutoDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AutoDataTracker.trackItemClick(parent, view, position);
        selectedIndex = position;
        countryCode = countryCodes[selectedIndex];

        // Picking a row whose code is 1 passes "+1" to the listener.
        listener.onItemClick(view, position, this, "+" + countryCode);

        popupWindow.dismiss();
    }

    public void show(View view) {
        // The popup is built only on the first call. Later calls reuse it and keep the last
        // selected index.
        if (popupWindow == null) {
            setupPopup();
        }

        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public int getCountryCode() {
        return countryCode;
    }

    public boolean isDefaultCountry() {
        // True while the code is 86, including before any popup has been built.
        return countryCode == 86;
    }
}
