/*
 * Small static helpers: one builds a Date from calendar fields in a named time zone, and two
 * round-trip a string-keyed map through a single JSON string in the default shared preferences,
 * which the geofence service uses to remember shown notifications.
 */
package com.zentatro.eventowlapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class Utilities {

    /**
     * Month is 1-based here and shifted for Calendar, so (2019, 3, 10, 9, "UTC") yields 10 March
     * 2019 09:00:00 UTC. Milliseconds keep the current instant's value because set does not clear
     * them, and an unknown zone ID falls back to GMT.
     */
    public static Date dateWithComponents(int year, int month, int day, int hour, String timeZone) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        Log.d("CALENDAR", cal.getTime().toString() + " -- " + cal.getTime().getTime());
        cal.set(year, month - 1, day, hour, 0, 0);
        Log.d("CALENDAR", cal.getTime().toString() + " -- " + cal.getTime().getTime());
        return cal.getTime();
    }

    // Reads a map stored as a JSON string in the default shared preferences
    public static <V> Map<String, V> loadMapFromPreferences(Context c, String preferenceName) {
        Map<String, V> outputMap = new HashMap<String, V>();
        SharedPreferences pSharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        try {
            if (pSharedPref != null) {
                // A missing key reads as an empty JSON object, giving an empty map; malformed JSON
                // is caught below and also returns an empty map.
                String jsonString = pSharedPref.getString(preferenceName, new JSONObject().toString());
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keysItr = jsonObject.keys();
                while (keysItr.hasNext()) {
                    String k = keysItr.next();
                    // The cast is unchecked, so a wrong V only fails where the caller reads the
                    // value.
                    V v = (V) jsonObject.get(k);
                    outputMap.put(k, v);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputMap;
    }

    // Stores a map as a JSON string in the default shared preferences
    public static <V> void saveMapToPreferences(Context c, String preferenceName, Map<String, V> inputMap) {
        SharedPreferences pSharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        if (pSharedPref != null) {
            JSONObject jsonObject = new JSONObject(inputMap);
            String jsonString = jsonObject.toString();
            SharedPreferences.Editor editor = pSharedPref.edit();
            editor.putString(preferenceName, jsonString);
            // commit writes synchronously, and its success result is ignored.
            editor.commit();
        }
    }
}
