package com.taltaza.youpub.model;

/**
 * Banner di uno slider: l'immagine mostrata e il link aperto al click.
 */
public class Banner {
    private String immagine;
    private String link;

    public String getImmagine() {
        return immagine;
    }

    public String getLink() {
        return link;
    }
}
