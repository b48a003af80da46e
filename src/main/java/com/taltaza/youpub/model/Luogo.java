/*
 * Holds an address and two coordinate strings, which can be changed through setters. Evento,
 * Partner and Pub nest it as a Parcelable, writing and reading it with writeParcelable and
 * readParcelable.
 */
package com.taltaza.youpub.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Indirizzo e coordinate di un luogo. Latitudine e longitudine arrivano come testo.
 */
public class Luogo implements Parcelable {
    private String address;
    private String lat;
    private String lng;

    public Luogo() {
    }

    /**
     * Reads address, lat and lng in the order writeToParcel writes them. The strings are not
     * parsed, so any coordinate text passes through unchanged.
     */
    protected Luogo(Parcel in) {
        address = in.readString();
        lat = in.readString();
        lng = in.readString();
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(lat);
        dest.writeString(lng);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Luogo> CREATOR = new Creator<Luogo>() {
        @Override
        public Luogo createFromParcel(Parcel in) {
            return new Luogo(in);
        }

        @Override
        public Luogo[] newArray(int size) {
            return new Luogo[size];
        }
    };
}
