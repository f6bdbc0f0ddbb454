/*
 * Holds current weather as display strings plus a list of dated entries; fields start empty rather
 * than null.
 */
package rs.wm.appbuilder.library.components.weather.model;

import java.util.ArrayList;
import java.util.List;

public class WeatherData {
    public String city = "";
    public String currentTemp = "";
    public String wind = "";
    public String humidity = "";
    public String date = "";
    public String icon = "";

    public List<WeatherItem> weatherItems = new ArrayList<>();
}
