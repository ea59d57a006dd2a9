/*
 * Carries one order's payment fields from the caller into PayObtainDialog.show, which copies each
 * value and the voucher list. Parcelable support writes and reads only the five strings, always in
 * the same order, so vouchers is null on an instance rebuilt from a parcel.
 */
package com.dordadex.ui.pay;

import android.os.Parcel;
import android.os.Parcelable;

import com.dordadex.http.update.bean.Voucher;

import java.util.List;

public class PayParams implements Parcelable {

    private String amount;
    private String orderNo;
    private String productName;
    private String serverName;
    private String roleName;

    /**
     * Public and never parceled; PayObtainDialog reads it directly as the selectable vouchers.
     */
    public List<Voucher> vouchers;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings are read back by position, so this order must match readFromParcel and the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.amount);
        dest.writeString(this.orderNo);
        dest.writeString(this.productName);
        dest.writeString(this.serverName);
        dest.writeString(this.roleName);
    }

    /**
     * Overwrites the five strings from a parcel and leaves vouchers as it was.
     */
    public void readFromParcel(Parcel source) {
        this.amount = source.readString();
        this.orderNo = source.readString();
        this.productName = source.readString();
        this.serverName = source.readString();
        this.roleName = source.readString();
    }

    public PayParams() {
    }

    protected PayParams(Parcel in) {
        this.amount = in.readString();
        this.orderNo = in.readString();
        this.productName = in.readString();
        this.serverName = in.readString();
        this.roleName = in.readString();
    }

    /**
     * Required by Parcelable; it rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<PayParams> CREATOR = new Creator<PayParams>() {
        @Override
        public PayParams createFromParcel(Parcel source) {
            return new PayParams(source);
        }
        @Override
        public PayParams[] newArray(int size) {
            return new PayParams[size];
        }
    };
}
