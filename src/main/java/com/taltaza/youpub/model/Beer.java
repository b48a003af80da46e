/*
 * Holds one beer's details as plain strings, apart from a nullable Integer id and a list of
 * integers, and carries them between screens as a Parcelable. writeToParcel writes the fields in a
 * fixed order, and the Parcel constructor reads them back in exactly that order. CREATOR is what
 * the platform calls to rebuild a Beer or an array of them.
 */
package com.taltaza.youpub.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Una birra. La media dei voti e la gradazione arrivano come testo.
 */
public class Beer implements Parcelable {
    /**
     * The id is boxed so it can be null. It is written with writeValue, which records the type and
     * keeps a null intact.
     */
    private Integer birraId;
    private String title;
    private String image;
    private String link;
    private String content;
    private String produttore;
    private String tipoDiBirra;
    private String gradoAbv;
    private String mediaVoti;
    private String fermentazione;
    private String temperatura;
    private String colore;
    private String profumi;
    private String ibu;
    private String plato;
    /**
     * Starts as an empty list so the Parcel constructor can fill it in place with readList.
     */
    private List<Integer> distributore = new ArrayList<>();

    /**
     * Reads in the same order that writeToParcel writes. Adding, removing or reordering a field in
     * one method but not the other shifts every later value.
     */
    protected Beer(Parcel in) {
        birraId = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        image = in.readString();
        link = in.readString();
        content = in.readString();
        produttore = in.readString();
        tipoDiBirra = in.readString();
        gradoAbv = in.readString();
        mediaVoti = in.readString();
        fermentazione = in.readString();
        temperatura = in.readString();
        colore = in.readString();
        profumi = in.readString();
        ibu = in.readString();
        plato = in.readString();
        // readList appends to the existing list instead of replacing it, which is why the field
        // must already hold a list here.
        in.readList(distributore, Integer.class.getClassLoader());
    }

    public Integer getBirraId() {
        return birraId;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getContent() {
        return content;
    }

    public String getProduttore() {
        return produttore;
    }

    public String getTipoDiBirra() {
        return tipoDiBirra;
    }

    public String getGradoAbv() {
        return gradoAbv;
    }

    public String getMediaVoti() {
        return mediaVoti;
    }

    public String getFermentazione() {
        return fermentazione;
    }

    public String getTemperatura() {
        return temperatura;
    }

    public String getColore() {
        return colore;
    }

    public String getProfumi() {
        return profumi;
    }

    public String getIbu() {
        return ibu;
    }

    public String getPlato() {
        return plato;
    }

    public List<Integer> getDistributore() {
        return distributore;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(birraId);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(link);
        dest.writeString(content);
        dest.writeString(produttore);
        dest.writeString(tipoDiBirra);
        dest.writeString(gradoAbv);
        dest.writeString(mediaVoti);
        dest.writeString(fermentazione);
        dest.writeString(temperatura);
        dest.writeString(colore);
        dest.writeString(profumi);
        dest.writeString(ibu);
        dest.writeString(plato);
        // The list is written last, after all the strings, so the constructor must also read it
        // last.
        dest.writeList(distributore);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Beer> CREATOR = new Creator<Beer>() {
        @Override
        public Beer createFromParcel(Parcel in) {
            return new Beer(in);
        }

        @Override
        public Beer[] newArray(int size) {
            return new Beer[size];
        }
    };
}
