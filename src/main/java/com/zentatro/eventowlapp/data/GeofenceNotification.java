/*
 * Carries one geofence alert: its request id, which transition triggers it, the circle's centre
 * latitude and longitude and its radius, the time window, and the text to post. The fields are
 * private with no setters, so instances are read only through their getters; Geofences builds the
 * ones the app uses.
 */
package com.zentatro.eventowlapp.data;

import java.util.Date;

/**
 * A notification shown once when the device enters or leaves a circle, between its start and end
 * times.
 */
public class GeofenceNotification {

    public enum EventType { ENTER, EXIT, BOTH }

    private String id;
    private EventType eventType;
    /**
     * Boxed Doubles can be null, and unboxing a null one at the caller throws
     * NullPointerException.
     */
    private Double lat, lng, radius;
    /**
     * The getters hand back these Date objects themselves, so a caller that mutates one changes
     * this notification.
     */
    private Date startTime, endTime;
    private String title, body;

    public GeofenceNotification(String id, EventType eventType, Double lat, Double lng, Double radius,
                                Date startTime, Date endTime, String title, String body) {
        this.id = id;
        this.eventType = eventType;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
        this.body = body;
    }

    public String getId() {
        return id;
    }

    public EventType getEventType() {
        return eventType;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public Double getRadius() {
        return radius;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
