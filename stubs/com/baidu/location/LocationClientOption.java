// Stand-in for the Baidu map/location SDK (a device and a renderer), not the real SDK.
// Holds the options the app sets; the stand-in reports the same fix whatever they are.
package com.baidu.location;

public class LocationClientOption {
    /**
     * Only Hight_Accuracy exists in this stub; the real enum also has Battery_Saving and
     * Device_Sensors.
     */
    public enum LocationMode { Hight_Accuracy }

    private String coorType;
    private LocationMode locationMode;
    private boolean openGps;
    private int scanSpan;
    private boolean needAddress;
    private String prodName;

    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setLocationMode(LocationMode locationMode) { this.locationMode = locationMode; }
    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public void setProdName(String prodName) { this.prodName = prodName; }
}
