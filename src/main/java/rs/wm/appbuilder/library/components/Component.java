package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import org.w3c.dom.Element;

import rs.wm.appbuilder.library.adapters.PageListAdapter;
import rs.wm.appbuilder.library.page.PageProperties;

/**
 * Class which represents component from AML. It holds all information
 * about component and it must be able to create view for that component.
 * 
 */
public abstract class Component {

  /**
   * Constructor, which accepts component name (tag name) from
   * aml.xml file
   * 
   * @param name 
   *      Name (tag name) of component
   */
  public Component(String name) {
  }

  /**
   * Set component properties parser from aml.xml file for this
   * component
   */
  public void setProperties(PageProperties properties) {
    this.properties = properties;
  }

  /**
   * Get properties parser for this component
   */
  public PageProperties getProperties() {
    return this.properties;
  }

  /**
   * Initialize callback for this component
   * 
   * @param context
   *      Context where we are adding view for this component
   */
  public abstract void onCreate(Context context);

  /**
   * This method signalize how many head views are part of this component
   * on head level
   * 
   * @param context
   *      Application context
   * @return Number of views which this component needs on head level
   */
  public abstract int numberOfViews(Context context);

  /**
   * Parser for this component. This method is called for each component
   * from page when page.xml is parsed
   * 
   * @param context
   *      Context where we are adding view for this component
   * @param xmlNode
   *      XML Node for this component
   */
  public abstract void parseNode(Context context, Element xmlNode);

  /**
   * Create view for this component
   * 
   * @param context
   *      Context where we are adding view for this component
   * @param inflater
   *      Inflater for easier creating views from layout XML definition
   * @param position
   *      Position in ListView
   * @param convertView
   *      View from which we can reuse view
   * @param parent
   *      Parent to which this view is added
   * 
   * @return View which will be added to ListView
   */
  public abstract View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent);

  /**
   * Get the name of the component
   * 
   * @return Name of the component as it is in aml.xml file
   */
  public abstract String getName();

  /**
   * Lifecycle hooks with empty defaults; subclasses override only the ones they need.
   */
  public void onStart(Context context) {
  }

  public void onResume(Context context) {
  }

  public void onPause(Context context) {
  }

  public void onStop(Context context) {
  }

  public void onDestroy(Context context) {
  }
  
  public void setListAdapter(PageListAdapter adapter) {
    // Held weakly so the component does not keep the adapter, and the list and context behind it,
    // alive.
    listAdapterReference = new WeakReference<PageListAdapter>(adapter);
  }
  
  public void notifyDataSetChanged() {
    // Does nothing until setListAdapter has been called, or once the adapter has been
    // garbage-collected.
    if (listAdapterReference != null) {
      PageListAdapter pageListAdapter = listAdapterReference.get();
      if (pageListAdapter != null) {
        pageListAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * The default refresh does nothing. DynamicComponent overrides it to fetch its content again.
   */
  public void doRefresh() {
  }

  /**
   * This method allows component to signalize if it has dynamic number of views, since this
   * is tricky case which needs to be handled in order to resolve position (index) of that component
   * when is added in list of all components
   */
  public boolean hasDynamicNumberOfViews() {
    return false;
  }

  /**
   * When state is saved this method is called to get Parcelable object which will contain all 
   * state needed in order to restore state of this component.
   */
  public Parcelable getExportData() {
    // null means the component has no state to save.
    return null;
  }
  
  private WeakReference<PageListAdapter> listAdapterReference;

  private PageProperties properties = null;
}
