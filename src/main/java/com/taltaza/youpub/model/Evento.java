/*
 * Holds one event's texts, dates, place, gallery URLs and the two prenota_ strings. Setters exist
 * for most fields, but none for the id, the numeric start, the gallery or the prenota_ values. It
 * moves between screens as a Parcelable: writeToParcel and the Parcel constructor handle the
 * fields in one shared order, including the nested Luogo, which is rebuilt through its own
 * CREATOR.
 */
package com.taltaza.youpub.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Un evento. Le date sono testo nel formato "d/M/y k:m a"; dataInizioRaw è l'inizio come numero,
 * usato per ordinare la lista.
 */
public class Evento implements Parcelable {
    private Integer eventoId;
    private String title;
    private String image;
    private String link;
    private String content;
    private String website;
    private String dataInizio;
    private String dataFine;
    /**
     * This is a primitive long, so it is 0 when never set. It is parcelled with writeLong and
     * readLong, not as a nullable value.
     */
    private long dataInizioRaw;
    private Luogo luogo;
    /**
     * The empty default applies only to objects built with the no-arg constructor. The Parcel
     * constructor replaces it with the list it reads.
     */
    private List<String> gallery = new ArrayList<>();
    private String prenota_biglietto;
    private String prenota_hotel;

    public Evento() {
    }

    /**
     * The field order must mirror writeToParcel exactly. The Luogo is read with its own class
     * loader so the nested object can be rebuilt.
     */
    protected Evento(Parcel in) {
        eventoId = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        image = in.readString();
        link = in.readString();
        content = in.readString();
        website = in.readString();
        dataInizio = in.readString();
        dataFine = in.readString();
        dataInizioRaw = in.readLong();
        luogo = in.readParcelable(Luogo.class.getClassLoader());
        // If a null list was written, createStringArrayList returns null here. So the gallery is
        // not guaranteed to be non-null after parcelling.
        gallery = in.createStringArrayList();
        prenota_biglietto = in.readString();
        prenota_hotel = in.readString();
    }

    public Integer getEventoId() {
        return eventoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getDataInizio() {
        return dataInizio;
    }

    public void setDataInizio(String dataInizio) {
        this.dataInizio = dataInizio;
    }

    public String getDataFine() {
        return dataFine;
    }

    public void setDataFine(String dataFine) {
        this.dataFine = dataFine;
    }

    public long getDataInizioRaw() {
        return dataInizioRaw;
    }

    public Luogo getLuogo() {
        return luogo;
    }

    public void setLuogo(Luogo luogo) {
        this.luogo = luogo;
    }

    public List<String> getGallery() {
        return gallery;
    }

    public String getPrenota_biglietto() {
        return prenota_biglietto;
    }

    public String getPrenota_hotel() {
        return prenota_hotel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(eventoId);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(link);
        dest.writeString(content);
        dest.writeString(website);
        dest.writeString(dataInizio);
        dest.writeString(dataFine);
        dest.writeLong(dataInizioRaw);
        // A null luogo is allowed: writeParcelable records the null and readParcelable gives null
        // back.
        dest.writeParcelable(luogo, flags);
        dest.writeStringList(gallery);
        dest.writeString(prenota_biglietto);
        dest.writeString(prenota_hotel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Evento> CREATOR = new Creator<Evento>() {
        @Override
        public Evento createFromParcel(Parcel in) {
            return new Evento(in);
        }

        @Override
        public Evento[] newArray(int size) {
            return new Evento[size];
        }
    };
}
