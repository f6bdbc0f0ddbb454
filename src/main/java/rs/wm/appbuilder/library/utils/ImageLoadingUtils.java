/*
 * Loads images into views with Glide using a fixed fallback order: the remote url first, then,
 * when it is null or fails, a solid background color if one is given, otherwise a theme image
 * whose address comes from Theme.getTheme().getImageLoaderUrl. The state variants load a second
 * bitmap and join both with ImageUtils.createStateDrawable, so the view changes only after both
 * loads return. The progress-bar variants hide the bar once the final load finishes or the theme
 * load fails. Every load is asynchronous, and the view is updated inside Glide callbacks.
 */
package rs.wm.appbuilder.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;

import rs.wm.appbuilder.library.theme.Theme;

public class ImageLoadingUtils {

    /**
     * Tries url first; on failure or a null url, color wins over the theme images at stateUrl and
     * activeStateUrl.
     */
    public static void loadStateImage(final Context context, final ImageView img, final String url, final String stateUrl, final String activeUrl, final String activeStateUrl, final Integer color) {
        if (url != null) {
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap deviceBitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The active image is loaded only after the normal one is ready, so
                            // both bitmaps are in hand when the state drawable is built.
                            if (activeUrl != null) {
                                Glide.with(context)
                                        .load(activeUrl)
                                        .asBitmap()
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(final Bitmap deviceActiveBitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                                img.setImageDrawable(ImageUtils.createStateDrawable(deviceBitmap, deviceActiveBitmap));
                                            }
                                        });
                            } else {
                                // With no active image, the plain bitmap is shown without a state
                                // drawable.
                                img.setImageBitmap(deviceBitmap);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            if (color != null) {
                                img.setBackgroundColor(color);
                            } else {
                                loadThemeStateImage(context, img, stateUrl, activeStateUrl);
                            }
                        }
                    });
        } else if (color != null) {
            img.setBackgroundColor(color);
        } else {
            loadThemeStateImage(context, img, stateUrl, activeStateUrl);
        }
    }

    /**
     * Both paths are resolved through the current theme; with no active path the plain theme
     * bitmap is shown.
     */
    public static void loadThemeStateImage(final Context context, final ImageView img, final String stateUrl, final String activeStateUrl) {
        Glide.with(context)
                .load(Theme.getTheme().getImageLoaderUrl(stateUrl))
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap themeBitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (activeStateUrl != null) {
                            Glide.with(context)
                                    .load(Theme.getTheme().getImageLoaderUrl(activeStateUrl))
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(final Bitmap themeActiveBitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                            img.setImageDrawable(ImageUtils.createStateDrawable(themeBitmap, themeActiveBitmap));
                                        }
                                    });
                        } else {
                            img.setImageBitmap(themeBitmap);
                        }
                    }
                });

    }

    /**
     * On failure or a null url, the theme image is loaded straight into the view.
     */
    public static void loadImage(final Context context, final ImageView imageView, final String url, final String imageUrl) {
        if (url != null) {
            Glide.with(context).load(url).into(new GlideDrawableImageViewTarget(imageView) {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    Glide.with(context).load(Theme.getTheme().getImageLoaderUrl(imageUrl)).into(imageView);
                }
            });
        } else {
            Glide.with(context).load(Theme.getTheme().getImageLoaderUrl(imageUrl)).into(imageView);
        }
    }

    /**
     * On failure or a null url, loading falls to loadThemeImage, where a non-null color replaces
     * the theme image.
     */
    public static void loadImage(final Context context, final ImageView imageView, final String url, final String imageUrl, final Integer color) {
        if (url != null) {
            Glide.with(context).load(url).into(new GlideDrawableImageViewTarget(imageView) {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    loadThemeImage(context, imageView, imageUrl, color);
                }
            });
        } else {
            loadThemeImage(context, imageView, imageUrl, color);
        }
    }

    /**
     * When a color is given only the background is set, and no theme image is requested.
     */
    public static void loadThemeImage(final Context context, final ImageView imageView, final String imageUrl, final Integer color) {
        if (color == null) {
            Glide.with(context).load(Theme.getTheme().getImageLoaderUrl(imageUrl)).into(imageView);
        } else {
            imageView.setBackgroundColor(color);
        }
    }

    public static void loadThemeImage(final Context context, final ImageView imageView, final String imageUrl) {
        Glide.with(context).load(Theme.getTheme().getImageLoaderUrl(imageUrl)).into(imageView);
    }

    /**
     * On failure the theme image is tried, and that loader hides the progress bar whether it
     * succeeds or not.
     */
    public static void loadImage(final Context context, final ImageView imageView, final String url, final String imageUrl, final ProgressBar progressBar) {
        if (url != null) {
            Glide.with(context).load(url).into(new GlideDrawableImageViewTarget(imageView) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    // The super call is what places the drawable in the view; without it only the
                    // progress bar would change.
                    super.onResourceReady(resource, animation);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    loadThemeImage(context, imageView, imageUrl, progressBar);
                }
            });
        } else {
            loadThemeImage(context, imageView, imageUrl, progressBar);
        }
    }

    public static void loadThemeImage(final Context context, final ImageView imageView, final String imageUrl, final ProgressBar progressBar) {
        Glide.with(context).load(Theme.getTheme().getImageLoaderUrl(imageUrl)).into(new GlideDrawableImageViewTarget(imageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A SimpleTarget is used because the drawable goes on any View's background through ViewUtils
     * rather than into an ImageView.
     */
    public static void loadBackgroundImage(final Context context, final View view, final String url, final String imageUrl, final Integer color) {
        if (url != null) {
            Glide.with(context).load(url).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    ViewUtils.setBackgroundDrawable(view, glideDrawable);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    loadThemeBackgroundImage(context, view, imageUrl, color);
                }
            });
        } else {
            loadThemeBackgroundImage(context, view, imageUrl, color);
        }
    }

    /**
     * A non-null color is applied directly and skips loading the theme image.
     */
    private static void loadThemeBackgroundImage(final Context context, final View view, final String imageUrl, final Integer color) {
        if (color == null) {
            Glide.with(context).load(Theme.getTheme().getImageLoaderUrl(imageUrl)).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    ViewUtils.setBackgroundDrawable(view, glideDrawable);
                }
            });
        } else {
            view.setBackgroundColor(color);
        }
    }

}
