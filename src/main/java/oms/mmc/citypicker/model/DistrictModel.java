package oms.mmc.citypicker.model;

/**
 * 区县：名称与邮编
 */
public class DistrictModel {

    private String name;
    private String code;

    public DistrictModel(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
