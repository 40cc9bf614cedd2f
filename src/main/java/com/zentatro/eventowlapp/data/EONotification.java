/*
 * Holds one notification's title, body and time, and supplies the Gson deserializer that builds it
 * from a JSON object. That deserializer takes effect only once it is registered with the Gson
 * instance that parses the list returned by RESTInterface. The fields have no setters, so an
 * instance keeps the values it was built with.
 */
package com.zentatro.eventowlapp.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EONotification {

    private String title;
    private String body;
    private Date dateTime;

    public EONotification(String title, String body, Date dateTime) {
        this.title = title;
        this.body = body;
        this.dateTime = dateTime;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Date getDateTime() {
        return dateTime;
    }

    /**
     * Reads one notification of the REST API: {"title", "body", "date"}, the date as
     * "yyyy-MM-dd HH:mm:ss" in UTC.
     */
    public static class EONotificationDeserializer implements JsonDeserializer<EONotification> {
        @Override
        public EONotification deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            // A new SimpleDateFormat is made on each call because the class is not thread-safe.
            // Locale.US keeps digit parsing independent of the device locale. Pinning UTC makes
            // the parsed Date the same instant whatever zone the device is in.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // A missing key makes object.get return null, and the chained getAsString then
                // throws NullPointerException rather than JsonParseException.
                return new EONotification(object.get("title").getAsString(),
                        object.get("body").getAsString(),
                        format.parse(object.get("date").getAsString()));
            } catch (ParseException e) {
                // Only a date string that does not match the pattern reaches this wrap.
                throw new JsonParseException(e);
            }
        }
    }
}
