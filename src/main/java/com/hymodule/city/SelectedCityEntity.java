/*
 * Immutable record of a picked or located place. It holds a flag for whether the place came from
 * location, the city, district and address names, and longitude and latitude kept as strings. All
 * are fixed at construction and only read back through getters.
 */
package com.hymodule.city;

public class SelectedCityEntity {

    private final boolean isLocation;
    private final String city;
    private final String district;
    private final String address;
    private final String lng;
    private final String lat;

    public SelectedCityEntity(boolean isLocation, String city, String district, String address, String lng, String lat) {
        this.isLocation = isLocation;
        this.city = city;
        this.district = district;
        this.address = address;
        this.lng = lng;
        this.lat = lat;
    }

    public boolean getIsLocation() {
        return isLocation;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }
}
