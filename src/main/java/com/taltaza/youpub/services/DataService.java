/*
 * Reads cached app content back from files in the app's private files directory, one file per kind
 * of content. Each getter opens its .dat file, reads a single Java-serialized String holding JSON,
 * and converts it with Gson into a typed list. A failure such as a missing file, a wrong stored
 * type or bad JSON is logged and yields an empty list, so callers get no exception from these
 * cases. The public static lists are shared app-wide, and no method here assigns them.
 */
package com.taltaza.youpub.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltaza.youpub.model.Banner;
import com.taltaza.youpub.model.Beacon;
import com.taltaza.youpub.model.Beer;
import com.taltaza.youpub.model.Evento;
import com.taltaza.youpub.model.Partner;
import com.taltaza.youpub.model.Pub;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class DataService {

    private static final String TAG = "DataService";
    public static String API_URL = "http://api.brewhub.example/rest/";
    public static List<Pub> mPub = new ArrayList<>();
    public static List<Beer> mBirre = new ArrayList<>();
    public static List<Partner> mParter = new ArrayList<>();
    public static List<Evento> mEventi = new ArrayList<>();
    public static List<Banner> mBannersHome = new ArrayList<>();
    public static List<Banner> mBannersPub = new ArrayList<>();
    public static List<Banner> mBannersBirre = new ArrayList<>();
    public static List<Banner> mBannersEventi = new ArrayList<>();
    public static List<Banner> mBannersFood = new ArrayList<>();
    public static List<Pub> mFood = new ArrayList<>();
    public static List<Beacon> mBeacons = new ArrayList<>();

    public static List<Pub> getPubs(Context context) {
        // Starts as an empty list, which is what the caller gets when the file is missing or
        // cannot be parsed.
        List<Pub> pubs = new ArrayList<>();
        // The path is built as filesDir/pubs.dat; try-with-resources closes the FileInputStream
        // even when reading or parsing throws.
        try (FileInputStream inStream = new FileInputStream(context.getFilesDir() + "/" + "pubs.dat")) {
            // The constructor reads the serialization stream header, so a file not written by
            // ObjectOutputStream fails here with an exception caught below.
            ObjectInputStream objectInStream = new ObjectInputStream(inStream);
            // Expects exactly one String object; any other stored type throws ClassCastException,
            // which is also caught below.
            String pubsJson = (String) objectInStream.readObject();
            // Logs the whole raw JSON at debug level; the parsed list is logged after conversion.
            Log.d(TAG, "getPubs: STRING: " + pubsJson);
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic ArrayList<Pub> type at runtime,
            // so Gson builds Pub elements instead of maps.
            Type type = new TypeToken<ArrayList<Pub>>() {
            }.getType();
            // Gson's result replaces the empty default; if the stored JSON is the literal null,
            // the method returns null rather than an empty list.
            pubs = gson.fromJson(pubsJson, type);
            Log.d(TAG, "getPubs: PUBS: " + pubs);
        } catch (Exception e) {
            // Catching Exception covers IOException, ClassNotFoundException, ClassCastException
            // and Gson parse errors alike; only the message is logged.
            Log.d(TAG, "onResponse: " + e.getLocalizedMessage());
        }
        return pubs;
    }

    /**
     * Same steps as getPubs, applied to birre.dat and parsed into Beer objects, with the same
     * debug logging of raw and parsed data.
     */
    public static List<Beer> getBirre(Context context) {
        List<Beer> birre = new ArrayList<>();
        try (FileInputStream inStream = new FileInputStream(context.getFilesDir() + "/" + "birre.dat")) {
            ObjectInputStream objectInStream = new ObjectInputStream(inStream);
            String birreJson = (String) objectInStream.readObject();
            Log.d(TAG, "getBirre: STRING: " + birreJson);
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Beer>>() {
            }.getType();
            birre = gson.fromJson(birreJson, type);
            Log.d(TAG, "getBirre: BIRRE: " + birre);
        } catch (Exception e) {
            Log.d(TAG, "onResponse: " + e.getLocalizedMessage());
        }
        return birre;
    }

    /**
     * Same steps for banners_home.dat into Banner objects, without the debug logging of the raw
     * JSON.
     */
    public static List<Banner> getBannersHome(Context context) {
        List<Banner> bannersHome = new ArrayList<>();
        try (FileInputStream inStream = new FileInputStream(context.getFilesDir() + "/" + "banners_home.dat")) {
            ObjectInputStream objectInStream = new ObjectInputStream(inStream);
            String bannersHomeJson = (String) objectInStream.readObject();
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Banner>>() {
            }.getType();
            bannersHome = gson.fromJson(bannersHomeJson, type);
        } catch (Exception e) {
            Log.d(TAG, "onResponse: " + e.getLocalizedMessage());
        }
        return bannersHome;
    }

    /**
     * Reads banners_pub.dat; the five banner getters differ only in the file they open.
     */
    public static List<Banner> getBannersPub(Context context) {
        List<Banner> bannersPub = new ArrayList<>();
        try (FileInputStream inStream = new FileInputStream(context.getFilesDir() + "/" + "banners_pub.dat")) {
            ObjectInputStream objectInStream = new ObjectInputStream(inStream);
            String bannersPubJson = (String) objectInStream.readObject();
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Banner>>() {
            }.getType();
            bannersPub = gson.fromJson(bannersPubJson, type);
        } catch (Exception e) {
            Log.d(TAG, "onResponse: " + e.getLocalizedMessage());
        }
        return bannersPub;
    }

    /**
     * Reads banners_birre.dat into Banner objects.
     */
    public static List<Banner> getBannersBirre(Context context) {
        List<Banner> bannersBirre = new ArrayList<>();
        try (FileInputStream inStream = new FileInputStream(context.getFilesDir() + "/" + "banners_birre.dat")) {
            ObjectInputStream objectInStream = new ObjectInputStream(inStream);
            String bannersBirreJson = (String) objectInStream.readObject();
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Banner>>() {
            }.getType();
            bannersBirre = gson.fromJson(bannersBirreJson, type);
        } catch (Exception e) {
            Log.d(TAG, "onResponse: " + e.getLocalizedMessage());
        }
        return bannersBirre;
    }

    /**
     * Reads partners.dat into Partner objects.
     */
    public static List<Partner> getPartners(Context context) {
        List<Partner> partners = new ArrayList<>();
        try (FileInputStream inStream = new FileInputStream(context.getFilesDir() + "/" + "partners.dat")) {
            ObjectInputStream objectInStream = new ObjectInputStream(inStream);
            String partnersJson = (String) objectInStream.readObject();
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Partner>>() {
            }.getType();
            partners = gson.fromJson(partnersJson, type);
        } catch (Exception e) {
            Log.d(TAG, "onResponse: " + e.getLocalizedMessage());
        }
        return partners;
    }

    /**
     * Reads banners_eventi.dat into Banner objects.
     */
    public static List<Banner> getBannersEventi(Context context) {
        List<Banner> bannersEventi = new ArrayList<>();
        try (FileInputStream inStream = new FileInputStream(context.getFilesDir() + "/" + "banners_eventi.dat")) {
            ObjectInputStream objectInStream = new ObjectInputStream(inStream);
            String bannersEventiJson = (String) objectInStream.readObject();
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Banner>>() {
            }.getType();
            bannersEventi = gson.fromJson(bannersEventiJson, type);
        } catch (Exception e) {
            Log.d(TAG, "onResponse: " + e.getLocalizedMessage());
        }
        return bannersEventi;
    }

    /**
     * Reads eventi.dat into Evento objects.
     */
    public static List<Evento> getEventi(Context context) {
        List<Evento> eventi = new ArrayList<>();
        try (FileInputStream inStream = new FileInputStream(context.getFilesDir() + "/" + "eventi.dat")) {
            ObjectInputStream objectInStream = new ObjectInputStream(inStream);
            String eventiJson = (String) objectInStream.readObject();
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Evento>>() {
            }.getType();
            eventi = gson.fromJson(eventiJson, type);
        } catch (Exception e) {
            Log.d(TAG, "onResponse: " + e.getLocalizedMessage());
        }
        return eventi;
    }

    /**
     * Reads food.dat but parses it with the Pub type, so food entries share the Pub model with
     * getPubs.
     */
    public static List<Pub> getFood(Context context) {
        List<Pub> food = new ArrayList<>();
        try (FileInputStream inStream = new FileInputStream(context.getFilesDir() + "/" + "food.dat")) {
            ObjectInputStream objectInStream = new ObjectInputStream(inStream);
            String foodJson = (String) objectInStream.readObject();
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Pub>>() {
            }.getType();
            food = gson.fromJson(foodJson, type);
        } catch (Exception e) {
            Log.d(TAG, "onResponse: " + e.getLocalizedMessage());
        }
        return food;
    }

    /**
     * Reads banners_food.dat into Banner objects.
     */
    public static List<Banner> getBannersFood(Context context) {
        List<Banner> banners = new ArrayList<>();
        try (FileInputStream inStream = new FileInputStream(context.getFilesDir() + "/" + "banners_food.dat")) {
            ObjectInputStream objectInStream = new ObjectInputStream(inStream);
            String bannersFoodJson = (String) objectInStream.readObject();
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Banner>>() {
            }.getType();
            banners = gson.fromJson(bannersFoodJson, type);
        } catch (Exception e) {
            Log.d(TAG, "onResponse: " + e.getLocalizedMessage());
        }
        return banners;
    }
    /**
     * Reads beacons.dat into Beacon objects; App fills its own beacon list from the network, not
     * from this file.
     */
    public static List<Beacon> getBeacons(Context context) {
        List<Beacon> beacons = new ArrayList<>();
        try (FileInputStream inStream = new FileInputStream(context.getFilesDir() + "/" + "beacons.dat")) {
            ObjectInputStream objectInStream = new ObjectInputStream(inStream);
            String beaconsJson = (String) objectInStream.readObject();
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Beacon>>() {
            }.getType();
            beacons = gson.fromJson(beaconsJson, type);
        } catch (Exception e) {
            Log.d(TAG, "onResponse: " + e.getLocalizedMessage());
        }
        return beacons;
    }
}
