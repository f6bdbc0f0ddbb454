/*
 * Shows the current weather for a city and, in the compact layout, a three-day forecast row, using
 * data fetched over the network. parseNode reads the font, colours, city and layout type from the
 * component's properties, and onCreate then sends one Volley string request whose response is
 * parsed into weatherData. getView inflates the layout for the chosen type, stores its views in
 * the shared viewHolder and shows a progress bar. The view and the data can arrive in either
 * order, and whichever comes second fills the views: the response handler fills them only once a
 * holder exists, and getView fills them only once data exists.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import org.w3c.dom.Element;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.weather.WeatherHelper;
import rs.wm.appbuilder.library.components.weather.model.WeatherData;
import rs.wm.appbuilder.library.components.weather.model.WeatherItem;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.IOUtils;

public class WeatherComponent extends Component {
	
	public enum WeatherType {
		WEATHER_MINIMAL,
		WEATHER_COMPACT
	}
	
	private WeatherType weatherType = WeatherType.WEATHER_MINIMAL;

	private WeatherData weatherData;
	
	private Typeface font = Typeface.DEFAULT;
	private int textColor = Color.BLACK;
	/**
	 * A null value leaves the inflated layout's own background in place, because both view
	 * builders skip setBackgroundColor when it is null.
	 */
	private Integer bgColor = Color.TRANSPARENT;
	
	private String city = null;
	
	/**
	 * Holds the views of the most recently built view; the network callback writes into whatever
	 * holder is here when the response arrives.
	 */
	private ViewHolder viewHolder = null;
	
	private static class ViewHolderItem {
		ImageView image;
		TextView day, temperature;
	}
	
	private static class ViewHolder {
		ImageView image;
		TextView location, temperature, wind, humidity;
		ProgressBar progress;
		/**
		 * Three forecast slots, where slot i shows weatherData.weatherItems at position i.
		 */
		ViewHolderItem[] items = new ViewHolderItem[3];
	}
	
	private static final String COMPONENT_NAME = "weather";

	public WeatherComponent(String name) {
		super(name);
	}
	
	@Override
	public int numberOfViews(Context context) {
		return 1;
	}
	
	@Override
	public void parseNode(Context context, Element item) {

		font = getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
		textColor = getProperties().getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
		bgColor = getProperties().getColor(PageAttrs.BG_COLOR);
		city = getProperties().getString(PageAttrs.CITY);
		
		String type = getProperties().getString(PageAttrs.TYPE);
		// Any type other than "compact", including a missing one, selects the minimal layout.
		if ("compact".equals(type)) {
			weatherType = WeatherType.WEATHER_COMPACT;
		} else {
			weatherType = WeatherType.WEATHER_MINIMAL;
		}
	}

	@Override
	public void onCreate(Context context) {
		doRequest();
	}
	
	private void doRequest() {
		
		// An empty or missing city falls back to the current location, and the result is kept in
		// the field.
		if (TextUtils.isEmpty(city)) {
			city = IOUtils.getCurrentLocation();
		}
		
		// Spaces become %20, so "New York" is sent as "New%20York"; the request asks for four days
		// of data in JSON.
		String url = UrlManager.getWeatherUrl() 
				+ "&q=" + city.replace(" ", "%20") + "&num_of_days=4&format=json";
		
		ALog.d("Getting weather info from: " + url);
		
		// Volley delivers this listener on the main thread, so it can update the views directly.
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// If parsing yields null, the views are not touched and the progress bar stays
				// visible.
				weatherData = WeatherHelper.parseWeather(response);
				if (viewHolder != null && weatherData != null) {
					if (weatherType == WeatherType.WEATHER_COMPACT) {
						initCompactViewValues();
					} else {
						initMinimalViewValues();
					}
				}
			}
		}, new Response.ErrorListener() {
			// On failure nothing changes, so a view built earlier keeps showing its progress bar.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		
		MainApplication.getApp().addToRequestQueue(request);
	}

	public WeatherItem getWeatherItem(int position) {
		// Returns null when no data has arrived yet or the position is past the end of the list.
		if (weatherData != null && position < weatherData.weatherItems.size()) {
			return weatherData.weatherItems.get(position);
		}
		return null;
	}
	
	@Override
	public View getView(Context context, LayoutInflater inflater, int position, View oldView, ViewGroup container) {
		// numberOfViews is 1, so position is not used; only the layout type picks which view is
		// built.
		if (weatherType == WeatherType.WEATHER_COMPACT) {
			return getCompactView(context, inflater, container);
		} else {
			return getMinimalView(inflater, container);
		}
	}
		
	private View getMinimalView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.component_weather_minimal, container, false);
		
		viewHolder = new ViewHolder();
		viewHolder.progress = (ProgressBar)view.findViewById(R.id.weather_progress);
		viewHolder.image = (ImageView)view.findViewById(R.id.weather_image);
		viewHolder.location = (TextView)view.findViewById(R.id.weather_location);
		viewHolder.temperature = (TextView)view.findViewById(R.id.weather_temperature);
		viewHolder.wind = (TextView)view.findViewById(R.id.weather_wind);
		viewHolder.humidity = (TextView)view.findViewById(R.id.weather_humidity);
		
		// The spinner stays visible until one of the init methods hides it once data is present.
		viewHolder.progress.setVisibility(View.VISIBLE);
		
		if (bgColor != null) {
			view.setBackgroundColor(bgColor);
		}
		
		// Data that arrived before this view was built is applied at once, because the response
		// handler found no holder to fill at that time.
		if (weatherData != null) {
			initMinimalViewValues();
		}
		
		return view;
	}
	
	/**
	 * Requires both viewHolder and weatherData to be non-null; each caller checks both before
	 * calling.
	 */
	private void initMinimalViewValues() {
		viewHolder.progress.setVisibility(View.GONE);
		Glide.with(MainApplication.getApp())
				.load(Theme.getTheme().getImageLoaderUrl(weatherData.icon))
				.into(viewHolder.image);
		viewHolder.location.setText(weatherData.city);
		viewHolder.location.setTextColor(textColor);
		viewHolder.location.setTypeface(font, Typeface.BOLD);
		viewHolder.temperature.setText(weatherData.currentTemp);
		viewHolder.temperature.setTextColor(textColor);
		viewHolder.temperature.setTypeface(font);
		viewHolder.wind.setText(weatherData.wind);
		viewHolder.wind.setTextColor(textColor);
		viewHolder.wind.setTypeface(font);
		viewHolder.humidity.setText(weatherData.humidity);
		viewHolder.humidity.setTextColor(textColor);
		viewHolder.humidity.setTypeface(font);
	}
	
	private View getCompactView(Context context, LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.component_weather_compact, container, false);
		
		viewHolder = new ViewHolder();
		viewHolder.progress = (ProgressBar)view.findViewById(R.id.weather_compact_progress);
		viewHolder.image = (ImageView)view.findViewById(R.id.weather_compact_image);
		viewHolder.location = (TextView)view.findViewById(R.id.weather_compact_location);
		viewHolder.temperature = (TextView)view.findViewById(R.id.weather_compact_temperature);
		viewHolder.wind = (TextView)view.findViewById(R.id.weather_compact_wind);
		viewHolder.humidity = (TextView)view.findViewById(R.id.weather_compact_humidity);
		
		// forecast day views are looked up by name: weather_dayN, temperatureN, image_previewN
		for (int i = 1; i <= viewHolder.items.length; i++) {
			ViewHolderItem item = new ViewHolderItem();
			viewHolder.items[i - 1] = item;
			// The name suffix runs from 1 to 3 while the slot index is i - 1, so weather_day1
			// fills slot 0 and shows the first forecast item.
			int day = context.getResources().getIdentifier("weather_day" + i , "id", context.getPackageName());
			item.day = (TextView)view.findViewById(day);
			int temperature = context.getResources().getIdentifier("temperature" + i , "id", context.getPackageName());
			item.temperature = (TextView)view.findViewById(temperature);
			int image = context.getResources().getIdentifier("image_preview" + i , "id", context.getPackageName());
			item.image = (ImageView)view.findViewById(image);
		}

		// The progress bar is shown before the data check so that a view built without data shows
		// it until the response handler fills the views.
		viewHolder.progress.setVisibility(View.VISIBLE);
		
		if (bgColor != null) {
			view.setBackgroundColor(bgColor);
		}
		
		if (weatherData != null) {
			initCompactViewValues();
		}
		
		return view;
	}
	
	private void initCompactViewValues() {
		viewHolder.progress.setVisibility(View.GONE);
		Glide.with(MainApplication.getApp())
				.load(Theme.getTheme().getImageLoaderUrl(weatherData.icon))
				.into(viewHolder.image);
		viewHolder.location.setText(weatherData.city);
		viewHolder.location.setTextColor(textColor);
		viewHolder.location.setTypeface(font, Typeface.BOLD);
		viewHolder.temperature.setText(weatherData.currentTemp);
		viewHolder.temperature.setTextColor(textColor);
		viewHolder.temperature.setTypeface(font);
		viewHolder.wind.setText(weatherData.wind);
		viewHolder.wind.setTextColor(textColor);
		viewHolder.wind.setTypeface(font);
		viewHolder.humidity.setText(weatherData.humidity);
		viewHolder.humidity.setTextColor(textColor);
		viewHolder.humidity.setTypeface(font);
		
		// With fewer forecast items than slots, for example two, the last slot keeps its layout
		// defaults because getWeatherItem returns null for it.
		for (int i = 0; i < viewHolder.items.length; i++) {
			ViewHolderItem item = viewHolder.items[i];
			if (item == null) continue;
			WeatherItem weatherItem = getWeatherItem(i);
			if (weatherItem != null) {
				Glide.with(MainApplication.getApp())
						.load(Theme.getTheme().getImageLoaderUrl(weatherItem.icon))
						.into(item.image);
				item.image.setVisibility(View.VISIBLE);
				item.day.setText(weatherItem.date);
				item.day.setTypeface(font, Typeface.BOLD);
				item.day.setTextColor(textColor);
				// Shown as high then low, so a high of 20 and a low of 12 display as "20/12".
				item.temperature.setText(weatherItem.highTemp + "/" + weatherItem.lowTemp);
				item.temperature.setTextColor(textColor);
				item.temperature.setTypeface(font);
			}
		}
	}

	@Override
	public String getName() {
		return COMPONENT_NAME;
	}
}
