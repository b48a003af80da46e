/*
 * Holds the JSON body of REST responses that Retrofit's Gson converter builds. Gson fills the
 * private fields by matching JSON keys to field names, and a key missing from the response leaves
 * its field null. App reads only getBeacons and treats a null result as having no beacons to
 * monitor.
 */
package com.taltaza.youpub.services;

import com.taltaza.youpub.model.Banner;
import com.taltaza.youpub.model.Beacon;
import com.taltaza.youpub.model.Beer;
import com.taltaza.youpub.model.Evento;
import com.taltaza.youpub.model.Partner;
import com.taltaza.youpub.model.Pub;

import java.util.List;

public class Feed {

    private List<Pub> pubs;

    private List<Beer> birre;

    public List<Pub> getPubs() {
        return pubs;
    }

    public List<Beer> getBirre() {
        return birre;
    }

    public List<Partner> getPartners() {
        return partners;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public List<Evento> getEventi() {
        return eventi;
    }

    private List<Partner> partners;

    private List<Banner> banners;

    private List<Evento> eventi;

    private List<Banner> bannersHome;
    private List<Pub> food;
    private List<Banner> bannersFood;

    public List<Banner> getBannersHome() {
        return bannersHome;
    }

    public List<Pub> getFood() {
        return food;
    }
    private List<Beacon> beacons;

    public List<Beacon> getBeacons() {
        return beacons;
    }
}
