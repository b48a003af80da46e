/*
 * Holds a dish's name, description and image as three strings and carries them between screens as
 * a Parcelable. It writes and reads them in the same order: name, description, image.
 */
package com.taltaza.youpub.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Un piatto del menu di un locale.
 */
public class Cibo implements Parcelable {
    private String nome;
    private String descrizione;
    private String immagine;

    /**
     * Must read in exactly the order writeToParcel writes, or the three strings swap places.
     */
    protected Cibo(Parcel in) {
        nome = in.readString();
        descrizione = in.readString();
        immagine = in.readString();
    }

    public String getNome() {
        return nome;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getImmagine() {
        return immagine;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nome);
        dest.writeString(descrizione);
        dest.writeString(immagine);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Cibo> CREATOR = new Creator<Cibo>() {
        @Override
        public Cibo createFromParcel(Parcel in) {
            return new Cibo(in);
        }

        @Override
        public Cibo[] newArray(int size) {
            return new Cibo[size];
        }
    };
}
