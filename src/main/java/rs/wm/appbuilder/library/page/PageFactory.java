/*
 * Builds Page objects from XML files under www/ and keeps each built page in a static cache keyed
 * by the file name. loadPage first parses the root element's attributes into the page's container
 * properties. It then turns each direct child element into a component through ComponentFactory.
 * Each component gets the child's attributes, plus the root's font and text color when the child
 * lacks them. The page is cached before parsing starts. A page whose parsing failed part-way
 * therefore stays cached in that state until reload, removeFromCache or clearCache replaces or
 * drops it.
 */
package rs.wm.appbuilder.library.page;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rs.wm.appbuilder.library.components.AdMobComponent;
import rs.wm.appbuilder.library.components.ChatWallComponent;
import rs.wm.appbuilder.library.components.Component;
import rs.wm.appbuilder.library.components.ComponentFactory;
import rs.wm.appbuilder.library.components.FixedNavigationComponent;
import rs.wm.appbuilder.library.components.HeaderComponent;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.IOUtils;

public class PageFactory {

    /**
     * Static and shared by every caller; loadPage both reads and writes it.
     */
    private static Map<String, Page> pageCache = new HashMap<String, Page>();

    public static void clearCache() {
        pageCache.clear();
    }

    /**
     * Method for removing only 1 page from cache
     * To clear cache use clearCache method instead
     */
    public static void removeFromCache(String pageName) {
        // The next loadPage for this name parses the file again, even when reload is false.
        pageCache.remove(pageName);
    }

    /**
     * Method used for loading static pages, from assets
     */
    public static Page loadPage(Context context, String amlName, boolean reload) {
        ALog.v("PageFactory", "Load page from assets " + amlName);
        Page amlPage;
        // With reload true, the cached page is ignored and replaced by a fresh parse.
        if (!reload) {
            amlPage = pageCache.get(amlName);
            if (amlPage != null) {
                return amlPage;
            }
        }
        amlPage = new Page(amlName);
        // Stored before parsing, so after any failure below, later calls get this partly filled
        // page from the cache.
        pageCache.put(amlName, amlPage);
        InputStream inputStream = null;
        try {
            inputStream = IOUtils.getFile("www/" + amlName);
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // parse inputstream
            Document document = builder.parse(inputStream, null);

            Element root = document.getDocumentElement();

            amlPage.setContainerProperties(IOUtils.getProperties(root));
            amlPage.setTheme(amlPage.getContainerProperties().getString(PageAttrs.THEME));

            NodeList childs = root.getChildNodes();

            for (int i = 0; i < childs.getLength(); i++) {
                Node child = childs.item(i);
                // Text and comment nodes between elements are skipped; only direct children of the
                // root become components.
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    Element xmlNode = (Element) child;
                    PageProperties properties = IOUtils.getProperties(xmlNode);

                    // add parent font property to child
                    String containerFont = amlPage.getContainerProperties().getString(PageAttrs.FONT);
                    // An explicit font on the child wins; the root's value is filled in only when
                    // the child has none.
                    if (containerFont != null && !properties.isSet(PageAttrs.FONT)) {
                        properties.add(PageAttrs.FONT, containerFont);
                    }
                    // add parent color property to components child
                    String containerColor = amlPage.getContainerProperties().getString(PageAttrs.TEXT_COLOR);
                    if (containerColor != null && !properties.isSet(PageAttrs.TEXT_COLOR)) {
                        properties.add(PageAttrs.TEXT_COLOR, containerColor);
                    }

                    Component component = ComponentFactory.getFactory().getComponent(xmlNode.getNodeName());
                    // Element names for which the factory returns null are skipped and added
                    // nowhere.
                    if (component != null) {
                        component.setProperties(properties);
                        component.parseNode(context, xmlNode);

                        // A later header, ad, navigation or chat wall element replaces an earlier
                        // one of the same kind in its field, though both stay in components.
                        if (component instanceof HeaderComponent) {
                            amlPage.setHeaderComponent((HeaderComponent) component);
                        } else if (component instanceof AdMobComponent) {
                            amlPage.setAdMobComponent((AdMobComponent) component);
                        } else if (component instanceof FixedNavigationComponent) {
                            amlPage.setFixedNavigationComponent((FixedNavigationComponent) component);
                        } else if (component instanceof ChatWallComponent) {
                            amlPage.setChatWallComponent((ChatWallComponent) component);
                        } else {
                            amlPage.getListComponents().add(component);
                        }

                        // check if component has at least 1 dynamic view
                        if (component.hasDynamicNumberOfViews()) {
                            amlPage.setDynamicViewCount(true);
                        }
                        amlPage.getComponents().add(component);

                    }
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including parse and I/O errors, is logged, and the partly filled page
            // is still returned.
            ALog.e("PageFactory", "Error while parsing xml page", e);

        } finally {
            IOUtils.closeGracefully(inputStream);
        }
        return amlPage;
    }
}
