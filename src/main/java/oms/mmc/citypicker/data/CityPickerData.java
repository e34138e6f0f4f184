package oms.mmc.citypicker.data;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oms.mmc.citypicker.bean.RegionModel;

/**
 * The picker's data and its current selection. Level 1 lists the provinces, level 2 the cities
 * of a province, level 3 the districts of a city (when a district map is set); there is no level 4
 * data. Selecting at a level clears the levels below it.
 */
public class CityPickerData extends RegionModel {

    private String[] provinceNames;
    private Map<String, String[]> cityMap = new HashMap<>();
    private Map<String, String[]> districtMap = new HashMap<>();
    private String[] levelTitles = new String[0];
    private String street;

    public void setProvinceNames(String[] provinceNames) {
        this.provinceNames = provinceNames;
    }

    public void setCityMap(Map<String, String[]> cityMap) {
        this.cityMap = cityMap == null ? new HashMap<String, String[]>() : cityMap;
    }

    public void setDistrictMap(Map<String, String[]> districtMap) {
        this.districtMap = districtMap == null ? new HashMap<String, String[]>() : districtMap;
    }

    /**
     * One title per level; the number of titles is the number of levels offered.
     */
    public void setLevelTitles(String... titles) {
        this.levelTitles = titles == null ? new String[0] : titles;
    }

    /**
     * The popup title: the non-empty level titles joined by "/", e.g. "省/市/区"; empty when none
     * is given.
     */
    public String getTitle() {
        StringBuilder sb = new StringBuilder();
        for (String t : levelTitles) {
            if (!TextUtils.isEmpty(t)) {
                if (sb.length() > 0) {
                    sb.append('/');
                }
                sb.append(t);
            }
        }
        return sb.toString();
    }

    /**
     * No fixed height: 0 lets the popup take its default height.
     */
    public int getPopupHeight() {
        return 0;
    }

    /**
     * The names to choose from at a level: the provinces at level 1, otherwise the children of the
     * named parent; null when there are none.
     */
    public String[] getItems(int level, String parentName) {
        switch (level) {
            case 1:
                return provinceNames;
            case 2:
                return cityMap.get(parentName);
            case 3:
                return levelTitles.length > 2 ? districtMap.get(parentName) : null;
            default:
                return null;
        }
    }

    /**
     * The map that holds the children of the deepest name selected so far (cities of the
     * province, districts of the city); empty below the last level.
     */
    public Map<String, String[]> getChildrenMap() {
        if (!TextUtils.isEmpty(area)) {
            return Collections.emptyMap();
        }
        if (!TextUtils.isEmpty(city)) {
            return levelTitles.length > 2 ? districtMap : Collections.<String, String[]>emptyMap();
        }
        if (!TextUtils.isEmpty(province)) {
            return cityMap;
        }
        return Collections.emptyMap();
    }

    /**
     * Clears the selection at the level and every level below it.
     */
    public void clearSelection(int level) {
        if (level <= 1) {
            province = null;
        }
        if (level <= 2) {
            city = null;
        }
        if (level <= 3) {
            area = null;
        }
        street = null;
    }

    /**
     * Preselects a region by name (the district code is not needed: the picker works by name).
     */
    public void setSelectedRegion(String province, String city, String area, String districtCode) {
        this.province = province;
        this.city = city;
        this.area = area;
        this.street = null;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
