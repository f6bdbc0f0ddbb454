/*
 * Fetches the comments of one Google+ post over the network and shows them as ListView rows. The
 * constructor starts a Volley GET request at once. On success the JSON is parsed with Gson into
 * the shared comments object, the progress bar is hidden and the list is refreshed; on error only
 * the bar is hidden and the list refreshed. Until a parsed response with comments exists, getCount
 * reports zero, so the list asks for no rows. Rows reuse a view holder kept in each row's tag.
 */
package rs.wm.appbuilder.library.components.googleplus;

import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.googleplus.model.Comment;
import rs.wm.appbuilder.library.components.googleplus.model.GooglePlusComments;
import rs.wm.appbuilder.library.constants.UrlManager;

/**
 * Adapter used to display comments from Google+ screen.
 * 
 */
public class GooglePlusCommentsAdapter extends BaseAdapter {
	/**
	 * Views
	 */
	private ProgressBar progressBarGooglePlusComments;
	/**
	 * object which holds all comments from currently displayed Google+ screen
	 */
	private GooglePlusComments googlePlusComments;
	/**
	 * {@link com.google.gson.Gson} which converts JSON strings to JAVA objects.
	 */
	private Gson gson = new Gson();
	
	/**
	 * Supplied by the caller and used only to inflate comment rows in getCommentViewHolder.
	 */
	private LayoutInflater inflater;

	/**
	 * Constructor
	 * 
	 * @param postId id of the currently displayed post
	 * @param inflater {@link LayoutInflater} used to inflate layout.
	 * @param progressBar {@link android.widget.ProgressBar} shown when loading comments.
	 */
	public GooglePlusCommentsAdapter(String postId, LayoutInflater inflater, ProgressBar progressBar) {

		this.inflater = inflater;
		
		// Initilize all fields in constructor
		progressBarGooglePlusComments = progressBar;

		// Get url which returns JSON string
		String url = UrlManager.getGooglePlusWallCommentsUrl(postId);

		/* 
		 * Performs an HTTP GET request
		 */
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {

			// Called when the response is delivered
			@Override
			public void onResponse(String response) {
				// Convert JSON string to GooglePlusComments object
				googlePlusComments = gson.fromJson(response, GooglePlusComments.class);
				// Hiding the bar and notifying the adapter makes the ListView call getCount again,
				// which now returns the parsed comment count.
				progressBarGooglePlusComments.setVisibility(View.GONE);

				notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {

			// Called when error status is received
			@Override
			public void onErrorResponse(VolleyError error) {
				// No comments are stored on failure, so getCount stays zero and the list shows no
				// rows.
				progressBarGooglePlusComments.setVisibility(View.GONE);	
				notifyDataSetChanged();
			}
		});
		MainApplication.getApp().addToRequestQueue(request); // Start network request (thread operation not blocking the UI)
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = getItem(position);
		
		// Reuses convertView when its tag holds a holder, otherwise inflates a new row.
		CommentViewHolder holder = getCommentViewHolder(convertView, parent, inflater);
		
		// getItem gives null when the comment list is empty; the row is then returned without
		// being filled.
		if (comment != null) {
			Glide.with(MainApplication.getApp()).load(comment.getActor().getImage().getUrl()).into(holder.imageViewCommentProfilePhoto);
			if (!TextUtils.isEmpty(comment.getActor().getDisplayName())) {
				// The bold span covers only the name: for a 5-character name the text is the name,
				// " - " and the date, and characters 0 to 5 are bold.
				int nameIndex = comment.getActor().getDisplayName().length();
				String nameAndDate = comment.getActor().getDisplayName() + " - " + comment.getFormattedDate();
				SpannableString spanString = new SpannableString(nameAndDate);
				spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, nameIndex, 0);
				holder.textViewGooglePlusCommentNameAndDate.setText(spanString);
			}
			if (!TextUtils.isEmpty(comment.getCommentObject().getContent())) {
				// Comment content is HTML, so it is rendered as styled text rather than shown raw.
				holder.textViewGooglePlusCommentText.setText(Html.fromHtml(comment.getCommentObject().getContent()));
			}

		}

		return holder.view;
	}

	@Override
	public int getCount() {
		// Zero while the response is pending, after an error, or when the post has no comments.
		return googlePlusComments != null && googlePlusComments.getComments() != null && !googlePlusComments.getComments().isEmpty() ? googlePlusComments.getComments()
				.size() : 0;
		
	}

	@Override
	public Comment getItem(int position) {
		// The position is used directly as an index into the list, so callers must stay below
		// getCount.
		return googlePlusComments.getComments() != null && !googlePlusComments.getComments().isEmpty() ? googlePlusComments.getComments().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private CommentViewHolder getCommentViewHolder(View convertView, ViewGroup parent, LayoutInflater inflater) {
		CommentViewHolder holder;

		// A recycled row is reused only when its tag is a CommentViewHolder; any other view is
		// ignored and a new row is inflated.
		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof CommentViewHolder) {
			holder = (CommentViewHolder) convertView.getTag();
		} else {
			View view = inflater.inflate(R.layout.component_google_wall_comment, parent, false);
			holder = new CommentViewHolder();
			
			holder.imageViewCommentProfilePhoto = (ImageView) view.findViewById(R.id.imageViewCommentProfilePhoto);
			holder.textViewGooglePlusCommentNameAndDate = (TextView) view.findViewById(R.id.textViewGooglePlusCommentNameAndDate);
			holder.textViewGooglePlusCommentText = (TextView) view.findViewById(R.id.textViewGooglePlusCommentText);
			
			// Keeping the holder in the tag lets later getView calls on this recycled row skip the
			// findViewById lookups.
			view.setTag(holder);
			
			holder.view = view;
		}
		return holder;
	}
	
	/**
	 * Caches a row's child views and the row itself, so getView returns holder.view whether the
	 * row was inflated or recycled.
	 */
	private class CommentViewHolder {
		ImageView imageViewCommentProfilePhoto;
		TextView textViewGooglePlusCommentNameAndDate;
		TextView textViewGooglePlusCommentText;
		View view;
	}
}
