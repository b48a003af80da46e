/*
 * Holds a venue's details, a Luogo position, the string list birre, and typed lists of Eventus and
 * Cibo, and carries them between screens as a Parcelable. The nested lists are written with
 * writeTypedList and read with createTypedArrayList using each element type's CREATOR, so both
 * element types must stay Parcelable. distanza is the only field with a setter, and it is
 * parcelled with the rest, so a computed distance travels with the object.
 */
package com.taltaza.youpub.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Un pub o un locale food. La distanza, in km, non arriva dal server: la calcolano le liste.
 */
public class Pub implements Parcelable {
    private Integer pubId;
    private String title;
    private String image;
    private String link;
    private String content;
    private Luogo posizione;
    private String telefono;
    private String email;
    private String website;
    private String facebook;
    private String prenota;
    private List<String> birre = new ArrayList<>();
    private List<Eventus> eventi = new ArrayList<>();
    private List<Cibo> cibo = new ArrayList<>();
    /**
     * Stays 0 until setDistanza is called. A zero can therefore mean either that no distance was
     * computed or that the venue is at the user's position.
     */
    private float distanza;

    /**
     * Reads in the same order as writeToParcel. The typed lists come back as new ArrayLists, with
     * each element built by its own CREATOR.
     */
    protected Pub(Parcel in) {
        pubId = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        image = in.readString();
        link = in.readString();
        content = in.readString();
        posizione = in.readParcelable(Luogo.class.getClassLoader());
        telefono = in.readString();
        email = in.readString();
        website = in.readString();
        facebook = in.readString();
        prenota = in.readString();
        birre = in.createStringArrayList();
        // createTypedArrayList returns null when a null list was written, so eventi and cibo may
        // be null after parcelling.
        eventi = in.createTypedArrayList(Eventus.CREATOR);
        cibo = in.createTypedArrayList(Cibo.CREATOR);
        distanza = in.readFloat();
    }

    public Integer getPubId() {
        return pubId;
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

    public Luogo getPosizione() {
        return posizione;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getPrenota() {
        return prenota;
    }

    public List<String> getBirre() {
        return birre;
    }

    public List<Eventus> getEventi() {
        return eventi;
    }

    public List<Cibo> getCibo() {
        return cibo;
    }

    public float getDistanza() {
        return distanza;
    }

    public void setDistanza(float distanza) {
        this.distanza = distanza;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(pubId);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(link);
        dest.writeString(content);
        dest.writeParcelable(posizione, flags);
        dest.writeString(telefono);
        dest.writeString(email);
        dest.writeString(website);
        dest.writeString(facebook);
        dest.writeString(prenota);
        dest.writeStringList(birre);
        dest.writeTypedList(eventi);
        dest.writeTypedList(cibo);
        // Written last, after both typed lists, and read last in the constructor.
        dest.writeFloat(distanza);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Pub> CREATOR = new Creator<Pub>() {
        @Override
        public Pub createFromParcel(Parcel in) {
            return new Pub(in);
        }

        @Override
        public Pub[] newArray(int size) {
            return new Pub[size];
        }
    };
}
