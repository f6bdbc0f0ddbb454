package rs.wm.appbuilder.library.components.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.theme.Theme;

/**
 * Adapter used to add images to {@link android.support.v4.view.ViewPager}
 * 
 */
public class ImagePagerAdapter extends PagerAdapter {
    /**
     * List containing images which will be added to {@link android.support.v4.view.ViewPager}
     */
    private ArrayList<String> images;
    /**
     * List containig larger images which will be displayed in GallerySliderActivity.
     */
    private ArrayList<String> imagesLarge;
    /**
     * Used to calculate maximum height
     */
    private int maxHeight = 0;
    
    /**
     * Pixel height applied to the pager, or -1 to let the pager grow to fit the tallest image
     * loaded so far.
     */
    private int fixedHeight;

    /**
     * Constructor
     * 
     * @param images List with images
     * @param imagesLarge List with large images
     * @param fixedHeight Height of the pager, or -1 to fit the tallest image
     */
    public ImagePagerAdapter(ArrayList<String> images, ArrayList<String> imagesLarge, int fixedHeight) {
        this.images = images;
        this.imagesLarge = imagesLarge;
        this.fixedHeight = fixedHeight;
    }

    /**
     * Constructor which sets imagesLarge to images.
     * 
     * @param images List with images
     */
    public ImagePagerAdapter(ArrayList<String> images) {
        this(images, images, -1);
    }

    public ImagePagerAdapter(ArrayList<String> images, int fixedHeight) {
    	this(images,images,fixedHeight);
    }
    
    /**
     * Constructor
     * 
     * @param images List with images
     * @param imagesLarge List with large images
     */
    public ImagePagerAdapter(ArrayList<String> images, ArrayList<String> imagesLarge) {
    	this(images,imagesLarge,-1);
    }

    /**
     * Creates view for given position
     * 
     * @param position Position of the view which will be created
     * @return created view
     */
    public View getView(final int position, final ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The cast assumes the parent is a ViewPager, so only instantiateItem should call this.
        final ViewPager pager = (ViewPager) parent;

        // Inflate slide layout...
        View view = inflater.inflate(R.layout.imageslider_slide, parent, false);

        // ...and get ImageView where image will be drawn
        final ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        
        // Each slide fills the page width, whatever width the layout declares.
        imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        
        // A null URL shows the placeholder image instead of loading a bitmap.
        if(images.get(position) != null) {
        	Glide.with(parent.getContext()).load(images.get(position)).asBitmap()
    		.into(new SimpleTarget<Bitmap>() {
    			
    			@Override
    			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
    				// With -1 the pager height only ever grows, because maxHeight is raised and
    				// never lowered as images arrive.
    				if(fixedHeight == -1) {
	        			int width = resource.getWidth();
	        			int height = resource.getHeight();
	        			if(width > Theme.getTheme().getWidthPixels()) {
	        				// Images wider than the screen are scaled to its width first. For
	        				// example, a 2000x1000 image on a 1080 px screen gives 1000 * 1080 /
	        				// 2000 = 540. The double math avoids losing precision in integer
	        				// division.
	        				height = (int)((double) height * Theme.getTheme().getWidthPixels() / width);
	        			}
	        			if(height > maxHeight ) {
	        	                  maxHeight = height;
	        	                  pager.getLayoutParams().height = maxHeight;
	        			}
    				} else {
    					pager.getLayoutParams().height = fixedHeight;
    				}
        			
                	imageView.setImageBitmap(resource);
        		};
        	});
        } else {
        	Glide.with(context).load(Theme.getTheme().getImageLoaderUrl("null_image_slider.jpg")).into(imageView);
        }        
        		
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// The click opens the large list at the same index, so imagesLarge must have at
            	// least as many entries as images.
            	ActivityManager.getManager().openGallerySlider(imagesLarge, position);
            }
        });

        return view;
    }
    
    @Override
    public float getPageWidth(int position) {
  	  // Each page takes 90% of the pager width, so part of the next page shows.
  	  return 0.9f;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view that instantiateItem returns.
        return view.equals(object);
    }

    @Override
    public int getCount() {
        // Only images sets the count; imagesLarge is used only on click.
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPager pager = (ViewPager) container;
        View view = getView(position, pager);
        pager.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
    	container.removeView((View) view);
    }

}
