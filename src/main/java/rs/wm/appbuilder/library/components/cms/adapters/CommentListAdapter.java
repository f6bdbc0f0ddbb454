/*
 * Shows comments and replies in a RecyclerView, with an optional trailing row that asks the
 * listener for more. Pages arrive through addComments and single new comments through addComment.
 * disableLoadMore removes the trailing row. The comments list and the loadMore flag are shared by
 * item count, view type and binding, so each change to them is followed by the matching notify
 * call. Binding the trailing row calls CommentListener.loadMore, and tapping reply on a top-level
 * comment calls CommentListener.reply.
 */
package rs.wm.appbuilder.library.components.cms.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.cms.model.SocialCommentItem;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.ViewHolder> {

    /**
     * Three row kinds: top-level comment, reply (indented, with no reply control) and the trailing
     * load-more row.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_ITEM_REPLY = 1;
    private static final int VIEW_TYPE_LOAD_MORE = 2;

    /**
     * Stays null until the first addComments call; while null the list shows no rows, not even the
     * load-more row.
     */
    private List<SocialCommentItem> comments;
    private boolean loadMore;
    private CommentListener commentListener;

    public CommentListAdapter(Context context, CommentListener commentListener) {
        this.commentListener = commentListener;
    }

    /**
     * The first page becomes the backing list and turns the load-more row on; later pages are
     * appended to that same list.
     */
    public void addComments(List<SocialCommentItem> comments) {
        if(this.comments == null) {
            this.comments = comments;
            loadMore = true;
            notifyDataSetChanged();
        } else {
            this.comments.addAll(comments);
            // The inserted range starts at the old size: with 20 comments and 10 added, size is 30
            // and rows 20 to 29 are inserted ahead of the load-more row.
            notifyItemRangeInserted(this.comments.size() - comments.size(), comments.size());
        }
    }

    public void addComment(SocialCommentItem comment) {
        // A reply goes directly below its parent; if no loaded comment has that parent id, nothing
        // is added. addComments must have run first so the list exists.
        if(comment.parentCommentId != null) {
            // this is reply
            for(int i = 0 ; i < comments.size() ; i++) {
                if(comments.get(i).id.equals(comment.parentCommentId)) {
                    // With the parent at index 3 the reply lands at 4, pushing earlier replies
                    // down one, so the newest reply shows first.
                    comments.add(i + 1, comment);
                    notifyItemInserted(i + 1);
                    return;
                }

            }
        } else {
            // New top-level comments appear at the top of the list.
            comments.add(0, comment);
            notifyItemInserted(0);
        }
    }

    public void disableLoadMore() {
        loadMore = false;
        // With loadMore now false, getItemCount equals comments.size(), which is the position the
        // load-more row had: with 30 comments, row 30 is removed.
        notifyItemRemoved(getItemCount());
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size() + (loadMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The load-more row is the one just past the last comment; any other row is a reply when
        // its comment has a parent id.
        return (loadMore && position == comments.size()) ? VIEW_TYPE_LOAD_MORE : (comments.get(position).parentCommentId != null) ? VIEW_TYPE_ITEM_REPLY : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding the load-more row, as it scrolls into view, is what requests the next page.
        if(getItemViewType(position) == VIEW_TYPE_LOAD_MORE) {
            commentListener.loadMore();
        } else {
            SocialCommentItem item = comments.get(position);
            holder.profileName.setText(item.userName);
            holder.dateText.setText(Html.fromHtml(item.date));
            holder.profileText.setText(item.text);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only comment rows get the reply flag; the load-more layout uses the one-argument holder,
        // which finds no comment views.
        return viewType == VIEW_TYPE_LOAD_MORE ? new ViewHolder(inflater.inflate(R.layout.load_more, parent, false)) : new ViewHolder(inflater.inflate(R.layout.social_comment_list_item, parent, false), viewType == VIEW_TYPE_ITEM_REPLY);
    }

    public interface CommentListener {
        void reply(SocialCommentItem commentItem);
        void loadMore();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(View v, boolean isReply) {
            super(v);
            profileName = (TextView) v.findViewById(R.id.comment_profile_name);
            profileText = (TextView) v.findViewById(R.id.comment_text);
            dateText = (TextView) v.findViewById(R.id.comment_date);

            profileText.setTextColor(Theme.getTheme().getColor(ThemeAttr.TEXT_COLOR));

            View replyView = v.findViewById(R.id.comment_reply);
            if(isReply) {
                // Replies triple the left margin from the inflated layout and hide the reply
                // control, so only top-level comments can be replied to.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
                params.leftMargin *= 3;
                replyView.setVisibility(View.GONE);
            } else {
                replyView.setOnClickListener(this);
            }
        }

        // holder for the "load more" row, which has no comment views
        public ViewHolder(View v) {
            super(v);
        }

        public TextView profileName;
        public TextView profileText;
        public TextView dateText;

        @Override
        public void onClick(View v) {
            // The layout position indexes comments directly, because only comment rows have this
            // listener and they come before the load-more row.
            commentListener.reply(comments.get(getLayoutPosition()));
        }
    }
}
