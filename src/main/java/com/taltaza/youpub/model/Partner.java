/*
 * Holds a partner's details, a nested Luogo address and two string lists, and carries them between
 * screens as a Parcelable. GalleryActivity reads its title and gallery when no event extra is
 * present. writeToParcel and the Parcel constructor share one field order, which ends with birre
 * and then gallery.
 */
package com.taltaza.youpub.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Un partner: produttore o distributore, con le sue birre e la sua galleria di immagini.
 */
public class Partner implements Parcelable {
    /**
     * Boxed and written with writeValue, so a missing id survives parcelling as null.
     */
    private Integer partnerId;
    private String title;
    private String image;
    private String android_Content;
    private Luogo indirizzo;
    private String telefono;
    private String email;
    private String website;
    private String facebook;
    /**
     * These defaults apply only to instances not built from a Parcel. In the constructor,
     * createStringArrayList replaces both lists and returns null for any list that was written as
     * null.
     */
    private List<String> birre = new ArrayList<>();
    private List<String> gallery = new ArrayList<>();

    /**
     * The order must match writeToParcel. birre and gallery are both string lists read back to
     * back, so swapping their order would silently swap their contents.
     */
    protected Partner(Parcel in) {
        partnerId = (Integer) in.readValue(Integer.class.getClassLoader());
        title = in.readString();
        image = in.readString();
        android_Content = in.readString();
        indirizzo = in.readParcelable(Luogo.class.getClassLoader());
        telefono = in.readString();
        email = in.readString();
        website = in.readString();
        facebook = in.readString();
        birre = in.createStringArrayList();
        gallery = in.createStringArrayList();
    }

    public Integer getPartnerId() {
        return partnerId;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getAndroid_Content() {
        return android_Content;
    }

    public Luogo getIndirizzo() {
        return indirizzo;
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

    public List<String> getBirre() {
        return birre;
    }

    public List<String> getGallery() {
        return gallery;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(partnerId);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(android_Content);
        // indirizzo may be null: writeParcelable stores that, and readParcelable restores it.
        dest.writeParcelable(indirizzo, flags);
        dest.writeString(telefono);
        dest.writeString(email);
        dest.writeString(website);
        dest.writeString(facebook);
        dest.writeStringList(birre);
        dest.writeStringList(gallery);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Partner> CREATOR = new Creator<Partner>() {
        @Override
        public Partner createFromParcel(Parcel in) {
            return new Partner(in);
        }

        @Override
        public Partner[] newArray(int size) {
            return new Partner[size];
        }
    };
}
