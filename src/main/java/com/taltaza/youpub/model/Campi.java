/*
 * Holds three string lists behind getters. No code in the class assigns them, so each is null
 * until it is set from outside.
 */
package com.taltaza.youpub.model;

import java.util.List;

/**
 * Valori possibili dei campi di ricerca delle birre.
 */
public class Campi {
    private List<String> tipologie;
    private List<String> origine;
    private List<String> fermetazione;

    public List<String> getTipologie() {
        return tipologie;
    }

    public List<String> getOrigine() {
        return origine;
    }

    public List<String> getFermetazione() {
        return fermetazione;
    }
}
