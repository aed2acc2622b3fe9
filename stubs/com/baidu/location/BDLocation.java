// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
// A position fix as LocationClient reports it.
package com.baidu.location;

public class BDLocation {
    /** A GPS fix; the stand-in always reports this type. */
    public static final int TypeGpsLocation = 61;
    /** A cached, an offline and a network fix: the other types that carry a position. */
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    /** The server could not locate; the app shows an error for it. */
    public static final int TypeServerError = 167;

    private double latitude;
    private double longitude;
    private String city;
    private String district;
    private String addrStr;
    private int locType;

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public String getAddrStr() { return addrStr; }
    public void setAddrStr(String addrStr) { this.addrStr = addrStr; }
    public int getLocType() { return locType; }
    public void setLocType(int locType) { this.locType = locType; }
}
