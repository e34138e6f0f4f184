/*
 * Bottom popup for picking a region one level at a time: province, city, district and, when the
 * data supplies one, street. The constructor parses a bundled XML asset into name arrays and
 * lookup maps and hands them to a CityPickerData that tracks the current selection. It then builds
 * the window. A row of radio tabs shows the chosen names, and tapping a list item records it and
 * moves to the next level. When no deeper level exists, the pick is reported through
 * OnPickerClickListener. showAt dims the activity window and the dismiss listener restores it.
 */
package com.velviria.feelsowarm.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.velviria.plat.base.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oms.mmc.citypicker.XmlParserHandler;
import oms.mmc.citypicker.adapter.PickerListAdapter;
import oms.mmc.citypicker.data.CityPickerData;
import oms.mmc.citypicker.listener.OnPickerClickListener;
import oms.mmc.citypicker.model.CityModel;
import oms.mmc.citypicker.model.DistrictModel;
import oms.mmc.citypicker.model.ProvinceModel;

public class CityPickerPopup extends PopupWindow implements View.OnClickListener {
    /**
     * The level the list is showing, from 1 for provinces up to 4 for streets. Item clicks raise
     * it, while tab clicks and dismissal set it directly.
     */
    private int currentLevel = 1;
    private int popupHeight;

    private Activity activity;
    private OnPickerClickListener pickerListener;
    private RadioGroup radioGroup;
    private RadioButton firstRadio, secondRadio, thirdRadio, fourthRadio;
    private ListView pickerList;
    private PickerListAdapter adapter;

    private String[] provinceNames,currentItems;
    /**
     * cityMap maps a province name to its city names, districtMap maps a city name to its district
     * names, and districtCodeMap maps a district name to its code. All three are keyed by name, so
     * a repeated name keeps the entry read last.
     */
    private Map<String, String[]> cityMap = new HashMap<>();
    private Map<String, String[]> districtMap = new HashMap<>();
    private Map<String, String> districtCodeMap = new HashMap<>();
    /**
     * Defaults taken from the first province, its first city and that city's first district.
     */
    private String provinceName, cityName, districtName = "", districtCode = "";

    private TextView titleView, confirmView, emptyHints;

    private CityPickerData pickerData;

    private View contentView;

    public CityPickerPopup(Activity activity, int mode) {
        super(activity);
        // Loading runs first because the lines below pass provinceNames and the maps to
        // pickerData.
        loadProvinceData(activity);

        pickerData = new CityPickerData();
        pickerData.setProvinceNames(provinceNames);
        pickerData.setCityMap(cityMap);
        // A mode above 2 adds the district map and a third level title; mode 2 or less stops at
        // cities.
        if (mode > 2) {
            pickerData.setDistrictMap(districtMap);
            pickerData.setLevelTitles("", "", "");
        } else {
            pickerData.setLevelTitles("", "");
        }

        this.activity = activity;
        popupHeight = pickerData.getPopupHeight();
        // Zero means pickerData sets no height, so half the screen is used; for example, a 1920 px
        // tall screen gives 960.
        if (popupHeight == 0) {
            popupHeight = getScreenHeight(activity) / 2;
        }
        // activity is assigned before initPopup uses it, and bindViews must follow initPopup
        // because it looks up views in the inflated contentView.
        initPopup();
        bindViews();
    }

    private void loadProvinceData(Context context) {
        AssetManager assetManager = context.getAssets();
        try {
            // The region tree is read with SAX from the asset province_data.xml, and the handler
            // returns one ProvinceModel per province.
            InputStream inputStream = assetManager.open("province_data.xml");
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XmlParserHandler handler = new XmlParserHandler();
            parser.parse(inputStream, handler);
            inputStream.close();

            List<ProvinceModel> provinceList = handler.getDataList();

            if (provinceList != null && !provinceList.isEmpty()) {
                provinceName = provinceList.get(0).getName();
                List<CityModel> citiesList = provinceList.get(0).getCityList();
                if (citiesList != null && !citiesList.isEmpty()) {
                    cityName = citiesList.get(0).getName();
                    List<DistrictModel> districtList = citiesList.get(0).getDistrictList();
                    districtName = districtList.get(0).getName();
                    districtCode = districtList.get(0).getCode();
                }
            }

            provinceNames = new String[provinceList.size()];

            for (int i = 0; i < provinceList.size(); i++) {
                provinceNames[i] = provinceList.get(i).getName();
                List<CityModel> citiesList = provinceList.get(i).getCityList();
                String[] item = new String[citiesList.size()];
                for (int j = 0; j < citiesList.size(); j++) {
                    item[j] = citiesList.get(j).getName();
                    List<DistrictModel> districtList = citiesList.get(j).getDistrictList();

                    String[] AreaNameArray = new String[districtList.size()];
                    DistrictModel[] AreaArray = new DistrictModel[districtList.size()];
                    for (int k = 0; k < districtList.size(); k++) {
                        DistrictModel model = new DistrictModel(districtList.get(k).getName(), districtList.get(k).getCode());
                        districtCodeMap.put(districtList.get(k).getName(), districtList.get(k).getCode());
                        AreaArray[k] = model;
                        AreaNameArray[k] = model.getName();
                    }
                    districtMap.put(item[j], AreaNameArray);
                }
                cityMap.put(provinceList.get(i).getName(), item);
            }
        } catch (Throwable e) {
            // Any Throwable from opening, parsing or walking the list is printed and ends loading,
            // leaving the arrays and maps as far as they were filled. A null province list, or an
            // empty district list for the first city, ends loading before any map entry is
            // written.
            e.printStackTrace();
        }
    }

    /**
     * Passes the preset straight to pickerData; call it before showAt, which reads the selection
     * to label the tabs.
     */
    public void setSelectedRegion(String provinceName, String cityName, String districtName, String districtCode) {
        this.pickerData.setSelectedRegion(provinceName, cityName, districtName, districtCode);
    }

    public void setOnPickerClickListener(OnPickerClickListener pickerClickListener) {
        this.pickerListener = pickerClickListener;
    }

    private void initPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.picker_view, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(popupHeight);
        // Being focusable, together with a non-null background drawable, lets the window be
        // dismissed by the back key and by outside touches.
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                firstRadio.setChecked(true);
                currentLevel = 1;
                WindowManager.LayoutParams p = activity.getWindow().getAttributes();
                p.alpha = 1f;
                activity.getWindow().setAttributes(p);
            }
        });
    }

    private void bindViews() {
        titleView = contentView.findViewById(R.id.pickerTitleName);
        confirmView = contentView.findViewById(R.id.pickerConfirm);
        radioGroup = contentView.findViewById(R.id.groupSelect);
        firstRadio = contentView.findViewById(R.id.mTextFirst);
        secondRadio = contentView.findViewById(R.id.mTextSecond);
        thirdRadio = contentView.findViewById(R.id.mTextThird);
        fourthRadio = contentView.findViewById(R.id.mTextFourth);
        pickerList = contentView.findViewById(R.id.pickerList);
        emptyHints = contentView.findViewById(R.id.empty_data_hints);
        // The list shows picker_list_empty_data by itself when the adapter has no rows; emptyHints
        // is toggled separately in refreshItems.
        pickerList.setEmptyView(contentView.findViewById(R.id.picker_list_empty_data));
        // Only the first three tabs and the confirm button get this click listener.
        firstRadio.setOnClickListener(this);
        secondRadio.setOnClickListener(this);
        thirdRadio.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        if (!TextUtils.isEmpty(pickerData.getTitle())) {
            titleView.setText(pickerData.getTitle());
        }
    }

    /**
     * A tab whose label is empty cannot be tapped, so levels not yet reached stay locked. This
     * runs after each item click and tab click.
     */
    private void updateRadioClickable() {
        if (firstRadio.getText().toString().equals("")) {
            firstRadio.setClickable(false);
        } else {
            firstRadio.setClickable(true);
        }
        if (secondRadio.getText().toString().equals("")) {
            secondRadio.setClickable(false);
        } else {
            secondRadio.setClickable(true);
        }
        if (thirdRadio.getText().toString().equals("")) {
            thirdRadio.setClickable(false);
        } else {
            thirdRadio.setClickable(true);
        }
        if (fourthRadio.getText().toString().equals("")) {
            fourthRadio.setClickable(false);
        } else {
            fourthRadio.setClickable(true);
        }
    }

    public void showAt(View view) {
        WindowManager.LayoutParams p = activity.getWindow().getAttributes();
        p.alpha = 0.7f;
        activity.getWindow().setAttributes(p);
        // Items and tab labels are built before the window appears.
        refreshItems();
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void refreshItems() {
        // Level 1 needs no parent name, so an empty key is passed; a null result makes emptyHints
        // visible.
        currentItems = pickerData.getItems(currentLevel, "");
        adapter = new PickerListAdapter(activity, currentItems);
        pickerList.setAdapter(adapter);
        if (currentItems == null) {
            emptyHints.setVisibility(View.VISIBLE);
        } else {
            emptyHints.setVisibility(View.GONE);
        }

        // Labels fill in nested order: city only when a province is set, district only when a city
        // is set, street only when a district is set. For example, a preset with province and city
        // but no area leaves the third and fourth tabs unchanged.
        if (!TextUtils.isEmpty(pickerData.getProvince())) {
            firstRadio.setText(pickerData.getProvince());
            if (!TextUtils.isEmpty(pickerData.getCity())) {
                secondRadio.setText(pickerData.getCity());
                if (!TextUtils.isEmpty(pickerData.getArea())) {
                    thirdRadio.setText(pickerData.getArea());
                    if (!TextUtils.isEmpty(pickerData.getStreet())) {
                        fourthRadio.setText(pickerData.getStreet());
                    }
                }
            }
            firstRadio.setChecked(true);
        }

        pickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @AutoDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AutoDataTracker.trackItemClick(parent, view, position);
                String selectedText = currentItems[position];
                // The selection at the current level is cleared in pickerData, and the first three
                // labels are re-read from it before the new name is applied.
                pickerData.clearSelection(currentLevel);
                firstRadio.setText(pickerData.getProvince());
                secondRadio.setText(pickerData.getCity());
                thirdRadio.setText(pickerData.getArea());
                if (currentLevel == 1) {
                    pickerData.setProvince(selectedText);
                    firstRadio.setText(selectedText);
                    radioGroup.check(firstRadio.getId());
                    // The pick is stored and its tab checked before the loader decides whether to
                    // descend or report the pick.
                    new NextLevelLoader(selectedText, pickerData.getChildrenMap()).loadNextLevel();
                } else if (currentLevel == 2) {
                    pickerData.setCity(selectedText);
                    secondRadio.setText(selectedText);
                    radioGroup.check(secondRadio.getId());
                    new NextLevelLoader(selectedText, pickerData.getChildrenMap()).loadNextLevel();
                } else if (currentLevel == 3) {
                    pickerData.setArea(selectedText);
                    thirdRadio.setText(selectedText);
                    radioGroup.check(thirdRadio.getId());
                    new NextLevelLoader(selectedText, pickerData.getChildrenMap()).loadNextLevel();
                } else if (currentLevel == 4) {
                    pickerData.setStreet(selectedText);
                    fourthRadio.setText(selectedText);
                    radioGroup.check(fourthRadio.getId());
                    if (pickerListener != null) {
                        pickerListener.OnPickerClick(pickerData);
                    }
                }
                updateRadioClickable();
            }
        });
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewClick(v);
        int id = v.getId();
        // Tab clicks switch the level and reload the list keyed by the label of the level above.
        // For example, the second tab lists the cities of the province named on the first tab.
        if (id == R.id.mTextFirst) {
            currentLevel = 1;
            currentItems = pickerData.getItems(currentLevel, "");
            adapter.setData(currentItems);
        } else if (id == R.id.mTextSecond) {
            currentLevel = 2;
            currentItems = pickerData.getItems(currentLevel, firstRadio.getText().toString());
            adapter.setData(currentItems);
        } else if (id == R.id.mTextThird) {
            currentLevel = 3;
            currentItems = pickerData.getItems(currentLevel, secondRadio.getText().toString());
            adapter.setData(currentItems);
        } else if (id == R.id.mTextFourth) {
            currentLevel = 4;
            currentItems = pickerData.getItems(currentLevel, fourthRadio.getText().toString());
            adapter.setData(currentItems);
        } else if (id == R.id.pickerConfirm) {
            if (pickerListener != null) {
                dismiss();
                pickerListener.OnPickerConfirmClick(pickerData);
            }
        }
        updateRadioClickable();
    }

    /**
     * Decides after an item click whether to open the next level or finish. If the picked name has
     * children, the list switches to them and currentLevel rises by one. If childrenMap is empty,
     * or the child lookup returns null or nothing, the pick is reported through OnPickerClick and
     * the level stays the same.
     */
    private class NextLevelLoader {
        private String selectedName;
        private Map<String, String[]> childrenMap;

        public NextLevelLoader(String selectedName, Map<String, String[]> childrenMap) {
            this.selectedName = selectedName;
            this.childrenMap = childrenMap;
        }

        public void loadNextLevel() {
            if (!childrenMap.isEmpty()) {
                String[] childItems = pickerData.getItems(currentLevel + 1, selectedName);
                if (childItems != null && childItems.length > 0) {
                    currentItems = childItems;
                    adapter.setData(currentItems);
                    currentLevel++;
                } else {
                    if (pickerListener != null) {
                        pickerListener.OnPickerClick(pickerData);
                    }
                }
            } else {
                if (pickerListener != null) {
                    pickerListener.OnPickerClick(pickerData);
                }
            }
        }
    }

    public int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
