/*
 * Shows one Google+ post followed by its comments. onCreate reads the post from the intent's
 * "parcelable_extra" Parcelable, inflates the post layout as the header of the comments ListView
 * and attaches a GooglePlusCommentsAdapter, which loads comments by the post id. initLayout then
 * fills the header: author image and name, time, text, at most one attachment section chosen by
 * the first attachment's type, and the plus-one and reply counts. The four attachment sections and
 * the load-more bar start hidden, and at most one attachment section is made visible.
 */
package rs.wm.appbuilder.library.components.googleplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.gallery.ImagePagerAdapter;
import rs.wm.appbuilder.library.components.googleplus.model.Attachment;
import rs.wm.appbuilder.library.components.googleplus.model.GooglePlusItem;
import rs.wm.appbuilder.library.components.googleplus.model.Thumbnail;
import rs.wm.appbuilder.library.imageloader.CircleTransform;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.theme.Theme;

public class GooglePlusPostActivity extends Activity {
	/**
	 * Constants for each post's type
	 */
	private static final String CONST_IMAGE_TYPE = "photo";
	/**
	 * Matched case-insensitively against the objectType of the post's first attachment.
	 */
	private static final String CONST_ARTICLE_TYPE = "article";
	private static final String CONST_VIDEO_TYPE = "video";
	private static final String CONST_ALBUM_TYPE = "album";
	/**
	 *  Views for one google post in {@link android.widget.ListView}
	 */
	private ImageView userImage;
	private TextView userName;
	private TextView timePost;
	private ImageView countImage;
	private TextView countComments;
	private TextView countPlus;
	private TextView textPost;
	private ImageView imagePost;
	private ViewPager googlePlusImageGallery;
	/**
	 * Found in the header but only ever hidden by initLayout.
	 */
	private ProgressBar loadMoreProgressBar;
	private LinearLayout textLayout;
	private LinearLayout imageLayout;
	private RelativeLayout imageGalleryLayout;
	private ImageView videoThumbnail;
	private TextView videoDisplayName;
	private RelativeLayout videoLayout;
	private ImageView articleThumbnail;
	private TextView articleDomain;
	private TextView articleDisplayName;
	private RelativeLayout articleLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.google_plus_post_page);

		// Lives outside the header; the adapter hides it once the comment request succeeds or
		// fails.
		ProgressBar progressBarGooglePlusComments = (ProgressBar) findViewById(R.id.progressBarGooglePlusComments);
		ListView listViewGooglePlusComments = (ListView) findViewById(R.id.listViewGoogelPlusComments);
		
		// Inflated against the ListView so it gets matching layout params, but not attached; it
		// joins the list only through addHeaderView.
		View header = getLayoutInflater().inflate(R.layout.component_google_wall, listViewGooglePlusComments, false);
		// The post must arrive under this key; its id drives the comment request and its other
		// fields fill the header.
		GooglePlusItem gWall = getIntent().getExtras().getParcelable("parcelable_extra");
		
		userImage = (ImageView) header.findViewById(R.id.google_plus_image);
		userName = (TextView) header.findViewById(R.id.google_plus_user_name);
		timePost = (TextView) header.findViewById(R.id.google_plus_time);
		textLayout = (LinearLayout) header.findViewById(R.id.google_plus_text);
		textPost = (TextView) header.findViewById(R.id.google_plus_text_feed);
		imageLayout = (LinearLayout) header.findViewById(R.id.google_plus_image_feed);
		imagePost = (ImageView) header.findViewById(R.id.google_plus_image_post);
		imageGalleryLayout = (RelativeLayout) header.findViewById(R.id.google_plus_image_gallery);
		googlePlusImageGallery = (ViewPager) header.findViewById(R.id.photobar);
		countPlus = (TextView) header.findViewById(R.id.google_plus_count_text);
		countImage = (ImageView) header.findViewById(R.id.google_plus_count_image);
		countComments = (TextView) header.findViewById(R.id.google_comment_count_text);
		videoLayout = (RelativeLayout) header.findViewById(R.id.google_plus_video_layout);
		videoThumbnail = (ImageView) header.findViewById(R.id.google_plus_video_thumbnail);
		videoDisplayName = (TextView) header.findViewById(R.id.google_plus_video_display_name);
		articleLayout = (RelativeLayout) header.findViewById(R.id.google_plus_article_layout);
		articleThumbnail = (ImageView) header.findViewById(R.id.google_plus_article_thumbnail);
		articleDisplayName = (TextView) header.findViewById(R.id.google_plus_article_display_name);
		articleDomain = (TextView) header.findViewById(R.id.google_plus_article_domain);
		
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is added before setAdapter, an order some Android versions require for
		// ListView headers.
		listViewGooglePlusComments.addHeaderView(header);
		// The adapter starts its network request in its constructor, so comments begin loading
		// before the header is filled.
		listViewGooglePlusComments.setAdapter(new GooglePlusCommentsAdapter(gWall.getId(), inflater, progressBarGooglePlusComments));
		loadMoreProgressBar = (ProgressBar) header.findViewById(R.id.progressBarGooglePlusLoadMore);
		
		// Must run after every header view above is looked up, since initLayout uses all of those
		// fields.
		initLayout(gWall);

	}
	
	/**
	 * Fills the header views from the post. With a null post only the attachment sections and the
	 * load-more bar are hidden and the other views keep their inflated state.
	 */
	private void initLayout(GooglePlusItem wallItem) {
		
		/* Initialize layout sections */
		imageLayout.setVisibility(View.GONE);
		imageGalleryLayout.setVisibility(View.GONE);
		videoLayout.setVisibility(View.GONE);
		articleLayout.setVisibility(View.GONE);
		loadMoreProgressBar.setVisibility(View.GONE);
		
		if(wallItem != null) {
			
			// user image
			String profileImageUrl = null;
			// Everything from "?sz" to the end is replaced with "?sz=500", so "img.jpg?sz=50"
			// becomes "img.jpg?sz=500"; a URL without "?sz" is left as it is.
			if(wallItem.getActor().getImage().getUrl() != null){
				profileImageUrl = wallItem.getActor().getImage().getUrl().replaceAll("\\?sz.*", "?sz=500");
			}
			int imageSize = getResources().getDimensionPixelSize(R.dimen.profile_image_size);		
			// Loaded at the profile image size and cropped to a circle, with the default profile
			// drawable shown while loading.
			Glide.with(MainApplication.getApp()).
					load(profileImageUrl).
					override(imageSize, imageSize).
					placeholder(R.drawable.ic_profile_default).
					bitmapTransform(new CircleTransform(MainApplication.getApp(), imageSize)).
					into(userImage);

			// post author name
			userName.setText(wallItem.getActor().getDisplayName());
			// post published time
			timePost.setText(wallItem.getPublished());
			
			/*Display proper section depending on post's type */
			// text section
			if (!TextUtils.isEmpty(wallItem.getObject().getContent())) {
				textLayout.setVisibility(View.VISIBLE);
				// Post content is HTML and is rendered as styled text.
				textPost.setText(Html.fromHtml(wallItem.getObject().getContent()));
			} else {
				textLayout.setVisibility(View.GONE);
			}
			
			List<Attachment> attachments = wallItem.getObject().getAttachments();
			// Only the first attachment is used; a null or empty list, or a null first element,
			// shows no attachment section.
			if (attachments != null && !attachments.isEmpty() && attachments.get(0) != null) {
				final Attachment attachment = attachments.get(0);
				String postType = attachment.getObjectType();
				
				// album section
				if (CONST_ALBUM_TYPE.equalsIgnoreCase(postType)) {
					imageGalleryLayout.setVisibility(View.VISIBLE);
					
					// Each thumbnail's image URL becomes one page; the single-list constructor
					// reuses these URLs for the full-screen gallery and sizes the pager to the
					// tallest image.
					ArrayList<String> galleryImgList = new ArrayList<String>();
					for (Thumbnail thumbnail : attachment.getThumbnails()) {
						galleryImgList.add(thumbnail.getImage().getUrl());
					}					
					googlePlusImageGallery.setAdapter(new ImagePagerAdapter(galleryImgList));
				}
				// image section
				else if (CONST_IMAGE_TYPE.equalsIgnoreCase(postType) && attachment.getImage() != null) {
					// A photo attachment without an image skips this branch and matches none of
					// the later types, so no attachment section shows.
					imageLayout.setVisibility(View.VISIBLE);
					// Both limits are the theme's screen width in pixels, capping the image at a
					// square as wide as the screen.
					imagePost.setMaxWidth(Theme.getTheme().getWidthPixels());
					imagePost.setMaxHeight(Theme.getTheme().getWidthPixels());
					final String imageUrl = attachment.getImage().getUrl();
					Glide.with(this).load(imageUrl).into(imagePost);
					
					imagePost.setOnClickListener(new OnClickListener() {				
						@Override
						public void onClick(View v) {					
							// Opens the full-screen gallery with only this one image.
							ActivityManager.getManager().openGallerySlider(imageUrl);
						}
					});
				}
				// video section
				else if (CONST_VIDEO_TYPE.equalsIgnoreCase(postType)) {
					videoLayout.setVisibility(View.VISIBLE);
					videoDisplayName.setText(attachment.getDisplayName());
					Glide.with(this).load(attachment.getImage().getUrl()).into(videoThumbnail);
					
					videoLayout.setOnClickListener(new OnClickListener() {		
						@Override
						public void onClick(View view) {
							// The embed URL is read when the section is tapped, not when it is
							// built.
							Uri uri = Uri.parse(attachment.getEmbed().getUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							
							GooglePlusPostActivity.this.startActivity(intent);
						}
					});
				}
				// article section
				else if (CONST_ARTICLE_TYPE.equalsIgnoreCase(postType)) {
					articleLayout.setVisibility(View.VISIBLE);
					articleDisplayName.setText(attachment.getDisplayName());
					String domain = Uri.parse(attachment.getUrl()).getHost().replace("www.", "");
					articleDomain.setText(domain);
					Glide.with(this).load(attachment.getImage().getUrl()).into(articleThumbnail);
					
					articleLayout.setOnClickListener(new OnClickListener() {		
						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse(attachment.getUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							
							GooglePlusPostActivity.this.startActivity(intent);
						}
					});
				}
			}
			
			// plus one details section
			if (wallItem.getObject().getPlusoners().getTotalItems() > 0) {
				// A positive count gets the highlighted icon and white text, zero gets the default
				// icon and black text; both show the count after "+ ", as "+ 3" or "+ 0".
				countImage.setImageResource(R.drawable.plus);
				countPlus.setTextColor(Color.WHITE);
				countPlus.setText("+ " + wallItem.getObject().getPlusoners().getTotalItems());
				
			} else {
				countImage.setImageResource(R.drawable.plus_default);
				countPlus.setTextColor(Color.BLACK);
				countPlus.setText("+ " + wallItem.getObject().getPlusoners().getTotalItems());
			}
			// comments count section
			countComments.setText(wallItem.getObject().getReplies().getTotalItems() + "");
		}
	}
}
