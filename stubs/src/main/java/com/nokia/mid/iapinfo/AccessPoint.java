/*
 * Stand-in for one of the phone's access points (com.nokia.mid.iapinfo, see IAPInfo).
 */
package com.nokia.mid.iapinfo;

public class AccessPoint {

    private final int id;

    AccessPoint(int id) {
        this.id = id;
    }

    /**
     * @return the URL with this access point chosen, as the phone's connections read it
     */
    public String getURL(String url) {
        return url + ";nokia_apnid=" + id;
    }
}
