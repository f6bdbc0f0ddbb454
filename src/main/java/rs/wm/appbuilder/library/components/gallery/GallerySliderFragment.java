package rs.wm.appbuilder.library.components.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import rs.wm.appbuilder.library.R;

/**
 * One full-screen image of the gallery slider.
 */
public class GallerySliderFragment extends Fragment {

    public static GallerySliderFragment newInstance(String imageUri) {
        GallerySliderFragment fragment = new GallerySliderFragment();
        Bundle arguments = new Bundle();
        arguments.putString("image_uri", imageUri);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_slider_item, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.gallery_slider_image);
        Glide.with(this).load(getArguments().getString("image_uri")).into(image);
        return view;
    }
}
