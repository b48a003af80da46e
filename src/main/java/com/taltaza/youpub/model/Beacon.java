package com.taltaza.youpub.model;

/**
 * Beacon di un locale: la regione da monitorare e il messaggio della notifica.
 */
public class Beacon {
    private String uuid;
    private int major;
    private int minor;
    private String messaggio;

    public String getUUID() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getMessaggio() {
        return messaggio;
    }
}
