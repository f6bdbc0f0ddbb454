package rs.wm.appbuilder.library.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The countries of the sign-in screen's spinner, each shown with the given layout.
 */
public class CountrySpinnerAdapter extends ArrayAdapter<String> {

    public CountrySpinnerAdapter(Context context, int layoutRes, ArrayList<String> names) {
        super(context, layoutRes, names);
        setDropDownViewResource(layoutRes);
    }
}
