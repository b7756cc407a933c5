/*
 * Holds a province list and city, area and area-code lists nested one, two and three levels deep,
 * all filled through the setters. getProvinceList returns a new filtered list instead of the
 * stored one. The other getters hand back the stored lists themselves.
 */
package com.ralsazo.chebymall.response;

import java.util.ArrayList;

public class GetProvinceCityAndAreaResponse {

    /**
     * provinceList : []
     * cityList : [[]]
     * areaList : [[[]]]
     * areaCodeList : [[[]]]
     */

    private ArrayList<String> provinceList;
    private ArrayList<ArrayList<String>> cityList;
    private ArrayList<ArrayList<ArrayList<String>>> areaList;
    private ArrayList<ArrayList<ArrayList<Integer>>> areaCodeList;

    public ArrayList<String> getProvinceList() {
        //排除台湾、香港、澳门
        ArrayList<String> list = new ArrayList<>();
        // setProvinceList must have been called first, because a null provinceList makes this loop
        // throw NullPointerException. Each call builds a new list, so changing the result leaves
        // the stored list unchanged.
        for (int i = 0; i < provinceList.size(); i++) {
            String province = provinceList.get(i).toString();
            // The match uses contains, not equals, so any name holding one of these substrings is
            // skipped, such as "台湾省".
            if (province.contains("台湾")||province.contains("香港")||province.contains("澳门")) {
                continue;
            }
            list.add(province);
        }
        return list;
    }

    public void setProvinceList(ArrayList<String> provinceList) {
        this.provinceList = provinceList;
    }

    public ArrayList<ArrayList<String>> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<ArrayList<String>> cityList) {
        this.cityList = cityList;
    }

    public ArrayList<ArrayList<ArrayList<String>>> getAreaList() {
        return areaList;
    }

    public void setAreaList(ArrayList<ArrayList<ArrayList<String>>> areaList) {
        this.areaList = areaList;
    }

    public ArrayList<ArrayList<ArrayList<Integer>>> getAreaCodeList() {
        return areaCodeList;
    }

    public void setAreaCodeList(ArrayList<ArrayList<ArrayList<Integer>>> areaCodeList) {
        this.areaCodeList = areaCodeList;
    }
}
