/*
 * Mutable holder of the three identifiers, each null until set. DataManager keeps the current one
 * in a volatile field for other threads.
 */
package com.dordadex.http.update.bean;

/**
 * Device identifiers from the identifier service (Android 10 and up).
 */
public class AndroidQ {
    private String oaid;
    private String aaid;
    private String vaid;

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String getVaid() {
        return vaid;
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }
}
