package oms.mmc.citypicker.bean;

/**
 * 选中的地区：省、市、区
 */
public class RegionModel {

    protected String province;
    protected String city;
    protected String area;

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }
}
