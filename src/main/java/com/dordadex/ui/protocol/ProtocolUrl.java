/*
 * Holds three strings and lets them travel through a Parcel, writing and reading them in one fixed
 * order.
 */
package com.dordadex.ui.protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class ProtocolUrl implements Parcelable {

    private String ptl;
    private String pvy;
    private String pgc;

    public ProtocolUrl(String ptl, String pvy, String pgc) {
        this.ptl = ptl;
        this.pvy = pvy;
        this.pgc = pgc;
    }

    public String getPtl() {
        return ptl;
    }

    public void setPtl(String ptl) {
        this.ptl = ptl;
    }

    public String getPvy() {
        return pvy;
    }

    public void setPvy(String pvy) {
        this.pvy = pvy;
    }

    public String getPgc() {
        return pgc;
    }

    public void setPgc(String pgc) {
        this.pgc = pgc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order ptl, pvy, pgc must match both readFromParcel and the Parcel constructor,
        // or values land in the wrong fields.
        dest.writeString(this.ptl);
        dest.writeString(this.pvy);
        dest.writeString(this.pgc);
    }

    /**
     * Overwrites this instance's fields in place, unlike CREATOR, which builds a new object
     * through the protected constructor.
     */
    public void readFromParcel(Parcel source) {
        this.ptl = source.readString();
        this.pvy = source.readString();
        this.pgc = source.readString();
    }

    /**
     * Android's Parcelable machinery looks up this static CREATOR field to rebuild single
     * instances and arrays.
     */
    public static final Parcelable.Creator<ProtocolUrl> CREATOR = new Parcelable.Creator<ProtocolUrl>() {
        @Override
        public ProtocolUrl createFromParcel(Parcel source) {
            return new ProtocolUrl(source);
        }

        @Override
        public ProtocolUrl[] newArray(int size) {
            return new ProtocolUrl[size];
        }
    };

    protected ProtocolUrl(Parcel in) {
        this.ptl = in.readString();
        this.pvy = in.readString();
        this.pgc = in.readString();
    }
}
