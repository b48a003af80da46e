/*
 * Holds six strings describing an event as listed inside a pub, with getters only. It travels as a
 * Parcelable, and Pub rebuilds its eventi list through Eventus.CREATOR.
 */
package com.taltaza.youpub.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Evento come compare nella scheda di un pub.
 */
public class Eventus implements Parcelable {
    private String nome;
    private String descrizione;
    private String immagine;
    private String dataInizio;
    private String dataFine;
    private String link;

    /**
     * Reads the six strings in the order writeToParcel writes them. The dates stay as raw strings
     * and are not parsed.
     */
    protected Eventus(Parcel in) {
        nome = in.readString();
        descrizione = in.readString();
        immagine = in.readString();
        dataInizio = in.readString();
        dataFine = in.readString();
        link = in.readString();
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

    public String getDataInizio() {
        return dataInizio;
    }

    public String getDataFine() {
        return dataFine;
    }

    public String getLink() {
        return link;
    }

    /**
     * Pub's writeTypedList calls this for each element, so any change here changes how a Pub's
     * event list is stored and read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nome);
        dest.writeString(descrizione);
        dest.writeString(immagine);
        dest.writeString(dataInizio);
        dest.writeString(dataFine);
        dest.writeString(link);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Eventus> CREATOR = new Creator<Eventus>() {
        @Override
        public Eventus createFromParcel(Parcel in) {
            return new Eventus(in);
        }

        @Override
        public Eventus[] newArray(int size) {
            return new Eventus[size];
        }
    };
}
