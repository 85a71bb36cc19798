/*
 * Stand-in for the phone's access points (com.nokia.mid.iapinfo): this machine's network is one
 * access point, whose id is 1; an id it does not know gives none.
 */
package com.nokia.mid.iapinfo;

public class IAPInfo {

    /** The id of the one access point. */
    public static final int NETWORK_ID = 1;

    private static final IAPInfo INSTANCE = new IAPInfo();

    public static IAPInfo getIAPInfo() throws IAPInfoException {
        return INSTANCE;
    }

    /**
     * @return the access point of the id, or null
     */
    public AccessPoint getAccessPoint(int id) throws IAPInfoException {
        return id == NETWORK_ID ? new AccessPoint(id) : null;
    }
}
