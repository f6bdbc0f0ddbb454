/*
 * Turns a form element from page XML into one vertical view of input widgets followed by a submit
 * button. parseNode reads the form's own styling, collects each input child (with its option
 * children) into FormItem models, and takes the button's styling from a buttonitem child. getView
 * later builds one widget per stored item in document order and wires the button to submit those
 * widgets together with the form's name and email. parseNode has to run before getView, because
 * getView loops over the items list that parseNode creates.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.form.AbstractFormComponent;
import rs.wm.appbuilder.library.components.form.FormCheckbox;
import rs.wm.appbuilder.library.components.form.FormEmail;
import rs.wm.appbuilder.library.components.form.FormNumber;
import rs.wm.appbuilder.library.components.form.FormSectionHeader;
import rs.wm.appbuilder.library.components.form.FormSelect;
import rs.wm.appbuilder.library.components.form.FormSubmit;
import rs.wm.appbuilder.library.components.form.FormText;
import rs.wm.appbuilder.library.components.form.FormTextArea;
import rs.wm.appbuilder.library.components.form.model.FormItem;
import rs.wm.appbuilder.library.components.form.model.FormOptionItem;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.page.PageProperties;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.IOUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;

public class FormComponent extends Component {

	public static final String COMPONENT_NAME = "form";
	
	private String name;

	private String email;

	/**
	 * Input models in document order, created by parseNode and turned into fresh widgets on every
	 * getView call.
	 */
	private List<FormItem> items;

	private int textColor;

	private Typeface font;

	private int fontSize;

	/**
	 * Boxed so that a missing background colour stays null, and getView then leaves the inflated
	 * layout's own background in place.
	 */
	private Integer bgColor;

	private int align;

	private String buttonText;

	private int buttonTextColor;

	private int buttonFontSize;

	private Typeface buttonFont;

	/**
	 * Nullable like bgColor and passed to FormSubmit unchanged.
	 */
	private Integer buttonBgColor;

	/**
	 * Both button image fields hold addresses already run through ImageUtils.getImageLoaderUrl,
	 * one for the default state and one for the pressed state.
	 */
	private String buttonBgImageDefault;

	private String buttonBgImageActive;

	public FormComponent(String tagName) {
		super(tagName);
	}

	@Override
	public void onCreate(Context context) {
	}

	@Override
	public int numberOfViews(Context context) {
		// The whole form, its items and its button all render inside a single view.
		return 1;
	}

	@Override
	public void parseNode(Context context, Element root) {
		// Any failure while reading is printed and swallowed, so fields set before the failure
		// keep their values and the rest stay at their defaults.
		try {
			// form
			name = this.getProperties().getString(PageAttrs.NAME);
			email = this.getProperties().getString(PageAttrs.EMAIL);
			textColor = this.getProperties().getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
			bgColor = this.getProperties().getColor(PageAttrs.BG_COLOR);
			font = this.getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
			fontSize = this.getProperties().getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.FONT_SIZE);
			// With no align value, text is left-aligned and vertically centred.
			align = this.getProperties().getAlign(PageAttrs.ALIGN, Gravity.LEFT | Gravity.CENTER_VERTICAL);

			// items
	    	NodeList childNodes = root.getChildNodes();
	    	// A new list on each parse, so parsing again replaces the items instead of adding to
	    	// them.
	    	items = new ArrayList<FormItem>();
	    	for (int i = 0; i < childNodes.getLength(); i++) {
	    		Node child = childNodes.item(i);
				// Text, comment and whitespace nodes between elements are skipped.
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					Element xmlNode = (Element) child;
					if ("input".equals(xmlNode.getNodeName())) {
						FormItem formItem = new FormItem(IOUtils.getProperties(xmlNode));

						//options
						if (xmlNode.hasChildNodes()) {
							NodeList childNode = xmlNode.getChildNodes();
							List<FormOptionItem> optionItems = new ArrayList<FormOptionItem>();
							for (int j = 0; j < childNode.getLength(); j++) {
								Node childOption = childNode.item(j);
								if (childOption.getNodeType() == Node.ELEMENT_NODE) {
									Element optionElement = (Element) childOption;
									if ("option".equals(optionElement.getNodeName())) {
										optionItems.add(new FormOptionItem(IOUtils.getProperties(optionElement)));
									}
								}
							}
							formItem.setOptionItems(optionItems);
						}
						items.add(formItem);
					}

					// Each buttonitem overwrites the values set by an earlier one, so the last one
					// wins; with none, the button text stays null.
					if ("buttonitem".equals(xmlNode.getNodeName())) {
						PageProperties buttonProp = IOUtils.getProperties(xmlNode);
						buttonText = buttonProp.getString(PageAttrs.TEXT);
						buttonTextColor = buttonProp.getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
						buttonBgColor = buttonProp.getColor(PageAttrs.BG_COLOR);
						buttonFont = buttonProp.getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
						buttonFontSize = buttonProp.getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.FONT_SIZE);
						buttonBgImageDefault = ImageUtils.getImageLoaderUrl(buttonProp.getString(PageAttrs.BG_IMAGE_DEFAULT));
						buttonBgImageActive = ImageUtils.getImageLoaderUrl(buttonProp.getString(PageAttrs.BG_IMAGE_ACTIVE));
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(final Context context, final LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		// attachToRoot is false so the caller places the view; the cast to LinearLayout is why
		// items and button stack in the order they are added.
		LinearLayout itemContainer = (LinearLayout) inflater.inflate(R.layout.component_form, parent, false);
		
		// form items
		final List<AbstractFormComponent> formComponents = new ArrayList<AbstractFormComponent>();
		for (FormItem formItem : items) {
			AbstractFormComponent itemComponent = null;
			// Every item shares the form-level colour, size, font and alignment; only the widget
			// class depends on the item's type.
			switch (formItem.getType()) {
			case TEXT:
				itemComponent = new FormText(formItem, textColor, fontSize, font, align);
				break;
			case TEXT_AREA:
				itemComponent = new FormTextArea(formItem, textColor, fontSize, font, align);
				break;
			case CHECKBOX:
				itemComponent = new FormCheckbox(formItem, textColor, fontSize, font, align);
				break;
			case EMAIL:
				itemComponent = new FormEmail(formItem, textColor, fontSize, font, align);
				break;
			case NUMBER:
				itemComponent = new FormNumber(formItem, textColor, fontSize, font, align);
				break;
			case SECTION_HEADER:
				itemComponent = new FormSectionHeader(formItem, textColor, fontSize, font, align);
				break;
			case SELECT:
				itemComponent = new FormSelect(formItem, textColor, fontSize, font, align);
				break;
			}
			
			// Components are kept next to their views so that submission can read the values
			// entered into them.
			formComponents.add(itemComponent);
			itemContainer.addView(itemComponent.getView(context, inflater, itemContainer));
		}
		
		// submit
		final FormSubmit formSubmitItem = new FormSubmit(buttonText, buttonTextColor, buttonFontSize, buttonFont, buttonBgColor, buttonBgImageDefault, buttonBgImageActive);
		View submitView = formSubmitItem.getView(context, inflater, itemContainer);
		submitView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The form name and email are read when the button is clicked, not when the view
				// is built.
				formSubmitItem.submitForm(context, name, email, formComponents);
			}
		});
		itemContainer.addView(submitView);
		
		// Only an explicit form colour overrides the layout background.
		if (bgColor != null) {
			itemContainer.setBackgroundColor(bgColor);
		}
		return itemContainer;
	}

	@Override
	public String getName() {
		return COMPONENT_NAME;
	}

}
