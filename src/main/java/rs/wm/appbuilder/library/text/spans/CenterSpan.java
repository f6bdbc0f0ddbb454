/*
 * Alignment span whose getAlignment always returns ALIGN_CENTER, centering the paragraphs it
 * covers.
 */
package rs.wm.appbuilder.library.text.spans;

import android.text.Layout;
import android.text.style.AlignmentSpan;

public class CenterSpan implements AlignmentSpan {

	@Override
	public Layout.Alignment getAlignment() {
		return Layout.Alignment.ALIGN_CENTER;
	}
}
