/*
 * Holds one parsed page: its name, theme, container properties and the components built from the
 * page's child elements. PageFactory fills it. Every component is appended to components. Only
 * components that are not a header, ad, fixed navigation or chat wall component also go into
 * listComponents. Each of those four kinds is kept in its own field instead, one per kind.
 * dynamicViewCount becomes true once any component reports a dynamic number of views.
 */
package rs.wm.appbuilder.library.page;

import java.util.ArrayList;
import java.util.List;

import rs.wm.appbuilder.library.components.AdMobComponent;
import rs.wm.appbuilder.library.components.ChatWallComponent;
import rs.wm.appbuilder.library.components.Component;
import rs.wm.appbuilder.library.components.FixedNavigationComponent;
import rs.wm.appbuilder.library.components.HeaderComponent;

public class Page {

    /**
     * Asset name the page was loaded from; PageFactory also uses it as the cache key.
     */
    private String amlName;

    private String theme;

    /**
     * All components in document order, including the four special kinds that are also held in
     * their own fields.
     */
    private List<Component> components = new ArrayList<Component>();
    /**
     * Only the components that are not one of the special kinds, in document order.
     */
    private List<Component> listComponents = new ArrayList<Component>();
    private PageProperties containerProperties;
    private HeaderComponent headerComponent;
    private AdMobComponent adMobComponent;
    private ChatWallComponent chatWallComponent;
    private FixedNavigationComponent fixedNavigationComponent;

    private boolean dynamicViewCount;


    public Page() {
    }

    public Page(String name) {
        this.amlName = name;
    }

    /**
     * Scans only components, so the special kinds are found too. When names repeat, the first
     * match wins. Null comes back when nothing matches, including for a null name.
     */
    public Component findComponentByName(String name) {
        for (Component component : components) {
            if (component.getName().equals(name)) {
                return component;
            }
        }
        return null;
    }

    public String getAmlName() {
        return amlName;
    }

    public void setAmlName(String amlName) {
        this.amlName = amlName;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public PageProperties getContainerProperties() {
        return containerProperties;
    }

    public void setContainerProperties(PageProperties containerProperties) {
        this.containerProperties = containerProperties;
    }

    /**
     * Returns the live list, not a copy; PageFactory appends to it directly.
     */
    public List<Component> getComponents() {
        return components;
    }

    public void setComponents(List<Component> components) {
        this.components = components;
    }

    public List<Component> getListComponents() {
        return listComponents;
    }

    public void setListComponents(List<Component> listComponents) {
        this.listComponents = listComponents;
    }

    public HeaderComponent getHeaderComponent() {
        return headerComponent;
    }

    public void setHeaderComponent(HeaderComponent headerComponent) {
        this.headerComponent = headerComponent;
    }

    public AdMobComponent getAdMobComponent() {
        return adMobComponent;
    }

    public void setAdMobComponent(AdMobComponent adMobComponent) {
        this.adMobComponent = adMobComponent;
    }

    public FixedNavigationComponent getFixedNavigationComponent() {
        return fixedNavigationComponent;
    }

    public void setFixedNavigationComponent(FixedNavigationComponent fixedNavigationComponent) {
        this.fixedNavigationComponent = fixedNavigationComponent;
    }


    public boolean isDynamicViewCount() {
        return dynamicViewCount;
    }

    public void setDynamicViewCount(boolean dynamicViewCount) {
        this.dynamicViewCount = dynamicViewCount;
    }

    public ChatWallComponent getChatWallComponent() {
        return chatWallComponent;
    }

    public void setChatWallComponent(ChatWallComponent chatWallComponent) {
        this.chatWallComponent = chatWallComponent;
    }
}
