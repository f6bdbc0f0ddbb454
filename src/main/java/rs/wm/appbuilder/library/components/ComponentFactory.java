/*
 * Maps tag names from the page description to component classes and creates instances by
 * reflection. getFactory lazily creates one shared factory whose constructor fills the table.
 * getComponent looks up a tag and calls the matching class's constructor that takes a single
 * String, passing the tag itself. An unknown tag or any reflection failure is logged and returns
 * null, so callers must handle a null component. Some tags share a class: "facebookalbum" and
 * "facebookcamera" both create FacebookAlbumComponent, and "admob" and "admobfix" both create
 * AdMobComponent.
 */
package rs.wm.appbuilder.library.components;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import rs.wm.appbuilder.library.components.cms.EventComponent;
import rs.wm.appbuilder.library.components.cms.LocationComponent;
import rs.wm.appbuilder.library.components.cms.NewsComponent;
import rs.wm.appbuilder.library.components.cms.PricelistComponent;
import rs.wm.appbuilder.library.utils.ALog;

/**
 * Simple factory class which is used for creating component.
 * 
 */
public class ComponentFactory {

  /**
   * Factory method which creates component instance for specific tag name.
   */
  public Component getComponent(String componentName) {
    // The lookup is an exact, case-sensitive HashMap match, so "Image" does not find the "image"
    // entry.
    Class<? extends Component> componentClass = components.get(componentName);
    if (componentClass == null) {
      ALog.e(ComponentFactory.class, "Component class not found for tag name: " + componentName);
    } else {
      try {
        // getConstructor finds only public constructors, so every registered class needs a public
        // constructor taking one String.
        Constructor<? extends Component> constructor = componentClass.getConstructor(String.class);
        return constructor.newInstance(componentName);
      } catch (Throwable e) {
        ALog.e(this, "Error while getting component", e);
      }
    }
    return null;
  }
  
  /**
   * The private constructor means the table is built once, through getFactory only.
   */
  private ComponentFactory() {
    components.put("image", ImageComponent.class);
    components.put("buttonitem", ButtonComponent.class);
    components.put("rss", RssComponent.class);
    components.put("line", LineComponent.class);
    components.put("shadow", ShadowComponent.class);
    components.put("titlebar", HeaderComponent.class);
    components.put("footer", FooterComponent.class);
    components.put("soundonclick", SoundOnClickComponent.class);
    components.put("embededaudio", EmbeddedAudioComponent.class);
    components.put("imageslider", ImageSliderComponent.class);
    components.put("p", TextComponent.class);
    components.put("h", HeadingComponent.class);
    components.put("twoimageitem", TwoImageItemComponent.class);
    components.put("twoimagelistitem", TwoImageListItemComponent.class);
    components.put("imagenavigation", ImageNavigationComponent.class);
    components.put("imagelistitem", ImageListItemComponent.class);
    components.put("horizontalnavigation", HorizontalNavigationComponent.class);
    components.put("verticalnavigation", VerticalNavigationComponent.class);
    components.put("facebookalbum", FacebookAlbumComponent.class);
    // Camera and album tags create the same class; each instance receives its own tag name.
    components.put("facebookcamera", FacebookAlbumComponent.class);
    components.put("videolist", VideoListComponent.class);
    components.put("webview", WebViewComponent.class);
    components.put("weather", WeatherComponent.class);
    components.put("sensor", SensorComponent.class);
    components.put("timer", TimerComponent.class);
    components.put("radio", RadioPlayerComponent.class);
    components.put("imagegallery", ImageGalleryComponent.class);
    components.put("instagram", InstagramComponent.class);
    components.put("foursquarecheckin", FoursquareComponent.class);
    components.put("fixednavigation", FixedNavigationComponent.class);
    components.put("grid", GridComponent.class);
    components.put("form", FormComponent.class);
    components.put(AdMobComponent.COMPONENT_NAME, AdMobComponent.class);
    // Registers "admobfix" as a second tag for the same ad component.
    components.put(AdMobComponent.COMPONENT_NAME + "fix", AdMobComponent.class);
    components.put("chatwall", ChatWallComponent.class);
    components.put("facebookwall", FacebookWallComponent.class);
    components.put("twitterwall", TwitterWallComponent.class);
    components.put("gpluswall", GooglePlusWallComponent.class);
    components.put("table", TableComponent.class);
    components.put("news", NewsComponent.class);
    components.put("pricelist", PricelistComponent.class);
    components.put("event", EventComponent.class);
    components.put("location", LocationComponent.class);
  }

  /**
   * The factory is created on the first call, and later calls return that same instance.
   */
  public static ComponentFactory getFactory() {
    if (instance == null) {
      instance = new ComponentFactory();
    }

    return instance;
  }
  
  /**
   * The table is filled only by the constructor and only read afterwards.
   */
  private HashMap<String, Class<? extends Component>> components = new HashMap<String, Class< ? extends Component>>();

  /**
   * Single instance for Component factory class
   */
  private static ComponentFactory instance = null;
}
