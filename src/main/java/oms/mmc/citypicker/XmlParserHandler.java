package oms.mmc.citypicker;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.citypicker.model.CityModel;
import oms.mmc.citypicker.model.DistrictModel;
import oms.mmc.citypicker.model.ProvinceModel;

/**
 * Reads the region file (assets/province_data.xml):
 * {@code <root><province name="广东省"><city name="广州市"><district name="天河区" zipcode="510000"/>
 * </city></province></root>}. A city is added to the province it is nested in, a district to its
 * city.
 */
public class XmlParserHandler extends DefaultHandler {

    private final List<ProvinceModel> provinceList = new ArrayList<>();
    private ProvinceModel province;
    private CityModel city;

    public List<ProvinceModel> getDataList() {
        return provinceList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String tag = localName == null || localName.isEmpty() ? qName : localName;
        if ("province".equals(tag)) {
            province = new ProvinceModel(attributes.getValue("name"));
        } else if ("city".equals(tag)) {
            city = new CityModel(attributes.getValue("name"));
        } else if ("district".equals(tag) && city != null) {
            city.getDistrictList().add(new DistrictModel(attributes.getValue("name"), attributes.getValue("zipcode")));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = localName == null || localName.isEmpty() ? qName : localName;
        if ("city".equals(tag)) {
            if (province != null && city != null) {
                province.getCityList().add(city);
            }
            city = null;
        } else if ("province".equals(tag)) {
            if (province != null) {
                provinceList.add(province);
            }
            province = null;
        }
    }
}
