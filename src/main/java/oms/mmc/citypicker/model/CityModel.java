package oms.mmc.citypicker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市及其区县
 */
public class CityModel {

    private String name;
    private List<DistrictModel> districtList = new ArrayList<>();

    public CityModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<DistrictModel> getDistrictList() {
        return districtList;
    }
}
