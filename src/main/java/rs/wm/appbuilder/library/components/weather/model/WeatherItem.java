/*
 * One dated forecast row: low and high temperature, wind and icon as strings, initially empty.
 */
package rs.wm.appbuilder.library.components.weather.model;

public class WeatherItem {
    public String lowTemp = "";
    public String highTemp = "";
    public String wind = "";
    public String date = "";
    public String icon = "";
}
