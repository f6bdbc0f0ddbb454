/*
 * Builds a WeatherData from a JSON response in three steps: current conditions from the first
 * current_condition entry, the city from the first request entry's query, and a forecast list from
 * the weather array starting at its second entry. Display text, including unit suffixes, is built
 * here, and getIcon turns weather codes into icon file names. Any parse error is logged and the
 * partly filled object is returned, keeping whatever was set before the error.
 */
package rs.wm.appbuilder.library.components.weather;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.wm.appbuilder.library.components.weather.model.WeatherData;
import rs.wm.appbuilder.library.components.weather.model.WeatherItem;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.DateUtils;

/**
 * Weather helper - parser and icons by codes
 */
public class WeatherHelper {

    /**
     * The suppression covers the toUpperCase call below, which uses the default locale.
     */
    @SuppressLint("DefaultLocale")
    public static WeatherData parseWeather(String data) {
        // Created before parsing, so a non-null result is returned even when the data does not
        // parse at all.
        WeatherData weather = new WeatherData();

        try {
            JSONObject weatherObject = new JSONObject(data).getJSONObject("data");
            // Only the first current_condition entry is read; a missing data object or an empty
            // array ends parsing with every field unset.
            JSONObject currentWeatherCondition = weatherObject.getJSONArray("current_condition").getJSONObject(0);

            if (currentWeatherCondition.has("humidity")) {
                // A humidity of 65 becomes "Humidity: 65%".
                weather.humidity = "Humidity: " + currentWeatherCondition.getString("humidity") + "%";
            }

            if (currentWeatherCondition.has("temp_C")) {
                // The Celsius value is used, so 21 shows as "21°".
                weather.currentTemp = currentWeatherCondition.getString("temp_C") + "°";
            }

            // Wind is set only when both direction and speed exist; for example, NW and 11 give
            // "Wind: NW at 11 km/h".
            if (currentWeatherCondition.has("winddir16Point") && currentWeatherCondition.has("windspeedKmph")) {
                weather.wind = "Wind: " + currentWeatherCondition.getString("winddir16Point")
                        + " at " + currentWeatherCondition.getString("windspeedKmph") + " km/h";
            }

            if (currentWeatherCondition.has("weatherCode")) {
                weather.icon = getIcon(currentWeatherCondition.getString("weatherCode"));
            }

            // A failure from here on leaves the current conditions set but the city and forecast
            // empty.
            JSONObject request = weatherObject.getJSONArray("request").getJSONObject(0);

            // Without a query the city shows the placeholder; a query such as "Paris, France"
            // becomes "PARIS".
            if (request.has("query")) {
                // Keep only the part of the query before the first comma
                weather.city = request.getString("query").split(",")[0].toUpperCase();
            } else {
                weather.city = "NO INFO";
            }

            JSONArray weatherArray = weatherObject.getJSONArray("weather");
            // Items go straight into the list held by weather, which must already exist for any
            // forecast to be kept; nothing is assigned back.
            List<WeatherItem> weatherItems = weather.weatherItems;

            // Starts at index 1, so the first weather entry never becomes an item; with three
            // entries, two items result.
            for (int i = 1; i < weatherArray.length(); i++) {
                JSONObject weatherCondition = weatherArray.getJSONObject(i);

                WeatherItem item = new WeatherItem();

                // Missing temperatures show as "?" and a missing date as an empty string, so only
                // the icon can stay null on an item.
                if (weatherCondition.has("tempMaxC")) {
                    item.highTemp = weatherCondition.getString("tempMaxC") + "°";
                } else {
                    item.highTemp = "?";
                }

                if (weatherCondition.has("tempMinC")) {
                    item.lowTemp = weatherCondition.getString("tempMinC") + "°";
                } else {
                    item.lowTemp = "?";
                }

                if (weatherCondition.has("date")) {
                    item.date = DateUtils.getNameOfDate(weatherCondition.getString("date"));
                } else {
                    item.date = "";
                }

                if (weatherCondition.has("weatherCode")) {
                    item.icon = getIcon(weatherCondition.getString("weatherCode"));
                }

                weatherItems.add(item);
            }
        } catch (Exception e) {
            ALog.e("Error while parsing weather data:", e);
        }

        return weather;
    }


    /**
     * Maps a weather code string to an icon file name by exact string match; several codes share
     * one icon.
     */
    private static String getIcon(String code) {
        if (!TextUtils.isEmpty(code)) {
            // Codes are compared as whole strings, so a value such as "0395" or " 395" matches
            // nothing and gets the unknown icon.
            if ("395".equals(code)) {
                return "weather_snow.png";
            }
            if ("392".equals(code)) {
                return "weather_thunderstorm.png";
            }
            if ("389".equals(code)) {
                return "weather_thunderstorm.png";
            }
            if ("386".equals(code)) {
                return "weather_chance_of_tstorm.png";
            }
            if ("377".equals(code)) {
                return "weather_sleet.png";
            }
            if ("376".equals(code)) {
                return "weather_sleet.png";
            }
            if ("371".equals(code)) {
                return "weather_snow.png";
            }
            if ("368".equals(code)) {
                return "weather_flurries.png";
            }
            if ("365".equals(code)) {
                return "weather_sleet.png";
            }
            if ("362".equals(code)) {
                return "weather_sleet.png";
            }
            if ("359".equals(code)) {
                return "weather_storm.png";
            }
            if ("356".equals(code)) {
                return "weather_rain.png";
            }
            if ("353".equals(code)) {
                return "weather_chance_of_rain.png";
            }
            if ("350".equals(code)) {
                return "weather_sleet.png";
            }
            if ("338".equals(code)) {
                return "weather_snow.png";
            }
            if ("335".equals(code)) {
                return "weather_snow.png";
            }
            if ("332".equals(code)) {
                return "weather_snow.png";
            }
            if ("329".equals(code)) {
                return "weather_snow.png";
            }
            if ("326".equals(code)) {
                return "weather_chance_of_snow.png";
            }
            if ("323".equals(code)) {
                return "weather_chance_of_snow.png";
            }
            if ("320".equals(code)) {
                return "weather_snow.png";
            }
            if ("317".equals(code)) {
                return "weather_sleet.png";
            }
            if ("314".equals(code)) {
                return "weather_icy.png";
            }
            if ("311".equals(code)) {
                return "weather_icy.png";
            }
            if ("308".equals(code)) {
                return "weather_storm.png";
            }
            if ("305".equals(code)) {
                return "weather_storm.png";
            }
            if ("302".equals(code)) {
                return "weather_storm.png";
            }
            if ("299".equals(code)) {
                return "weather_storm.png";
            }
            if ("296".equals(code)) {
                return "weather_rain.png";
            }
            if ("293".equals(code)) {
                return "weather_chance_of_rain.png";
            }
            if ("284".equals(code)) {
                return "weather_icy.png";
            }
            if ("281".equals(code)) {
                return "weather_sleet.png";
            }
            if ("266".equals(code)) {
                return "weather_rain.png";
            }
            if ("263".equals(code)) {
                return "weather_rain.png";
            }
            if ("260".equals(code)) {
                return "weather_fog.png";
            }
            if ("248".equals(code)) {
                return "weather_fog.png";
            }
            if ("230".equals(code)) {
                return "weather_snow.png";
            }
            if ("227".equals(code)) {
                return "weather_snow.png";
            }
            if ("200".equals(code)) {
                return "weather_thunderstorm.png";
            }
            if ("185".equals(code)) {
                return "weather_sleet.png";
            }
            if ("182".equals(code)) {
                return "weather_sleet.png";
            }
            if ("179".equals(code)) {
                return "weather_chance_of_rain.png";
            }
            if ("176".equals(code)) {
                return "weather_chance_of_rain.png";
            }
            if ("149".equals(code)) {
                return "weather_mist.png";
            }
            if ("143".equals(code)) {
                return "weather_mist.png";
            }
            if ("122".equals(code)) {
                return "weather_cloudy.png";
            }
            if ("119".equals(code)) {
                return "weather_cloudy.png";
            }
            if ("116".equals(code)) {
                return "weather_mostly_sunny.png";
            }
            // The checks run from the highest code down; each code appears once, so their order
            // does not change the result.
            if ("113".equals(code)) {
                return "weather_sunny.png";
            }
        }

        // Reached for a null or empty code and for any code not listed above.
        return "weather_unknown.png";
    }

}
