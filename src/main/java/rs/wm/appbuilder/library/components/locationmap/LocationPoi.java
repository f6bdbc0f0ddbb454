/*
 * Holds a map point's coordinates and the texts for its info window, fixed at construction since
 * no setter exists. It is Serializable, which works because every field is a Double or a String.
 */
package rs.wm.appbuilder.library.components.locationmap;

import java.io.Serializable;

/**
 * A location shown on the map, with what its info window tells.
 */
public class LocationPoi implements Serializable {

    /**
     * Boxed, so a point may come without coordinates; unboxing a null one throws a
     * NullPointerException.
     */
    private Double lat;
    private Double lng;
    private String title;
    private String address;
    private String phone;
    private String distance;
    private String id;

    public LocationPoi(Double lat, Double lng, String title, String address, String phone, String distance, String id) {
        this.lat = lat;
        this.lng = lng;
        this.title = title;
        this.address = address;
        this.phone = phone;
        this.distance = distance;
        this.id = id;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getDistance() {
        return distance;
    }

    public String getId() {
        return id;
    }
}
