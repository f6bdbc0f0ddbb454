/*
 * Maps each form item type to the node name it is read from; findByNodeName does a linear lookup,
 * e.g. "textarea" gives TEXT_AREA, and any unmatched name, null included, gives null.
 */
package rs.wm.appbuilder.library.components.form.model;

public enum FormItemType {
    TEXT("text"),
    TEXT_AREA("textarea"),
    NUMBER("number"),
    CHECKBOX("checkbox"),
    SELECT("select"),
    EMAIL("email"),
    SECTION_HEADER("sectionheader");

    public String nodeName;

    FormItemType(String nodeName) {
        this.nodeName = nodeName;
    }

    public static FormItemType findByNodeName(String nodeName) {
        for(FormItemType type : values()) {
            if (type.nodeName.equals(nodeName)) {
                return type;
            }
        }
        return null;
    }
}
