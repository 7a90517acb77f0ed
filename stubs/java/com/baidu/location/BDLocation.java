// Stand-in for the Baidu location SDK (not served; no location service here): one position fix.
package com.baidu.location;

public class BDLocation {

    private double longitude;
    private double latitude;
    private String province;
    private String city;
    private String district;

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
