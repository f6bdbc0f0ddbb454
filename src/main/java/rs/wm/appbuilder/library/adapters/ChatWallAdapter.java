/*
 * Shows chat-wall posts in a RecyclerView in three bubble styles: the user's own post, the user's
 * own post marked for resending, and other people's posts. An optional load-more footer can follow
 * the last post. Callers change the list through addItems, addNewItem, updateItem,
 * updateItemAndCheckDuplicates and removeItem, and switch the footer with enableLoadMore and
 * disableLoadMore. Binding the footer asks the ChatWallListener for the page after the last post's
 * id, and a resend button passes its post to the same listener. Sent and new posts go to the front
 * of the list and loaded pages go to the end.
 */
package rs.wm.appbuilder.library.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.chatwall.ChatWallItem;
import rs.wm.appbuilder.library.imageloader.HexagonTransform;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.NumericUtils;

public class ChatWallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both sizes are converted to pixels once, when the class loads, and then passed to every
     * HexagonTransform this class creates.
     */
    private static final int PROFILE_IMAGE_SIZE = NumericUtils.getPixelSize(80);
    private static final int BORDER_SIZE = NumericUtils.getPixelSize(5);

    /**
     * TYPE_LOAD_MORE is returned only for the footer row; the other three come from a post's own
     * flags.
     */
    private static final int TYPE_USER_POST = 0;
    private static final int TYPE_USER_RESEND_POST = 1;
    private static final int TYPE_OTHERS_POST = 2;
    private static final int TYPE_LOAD_MORE = 3;

    /**
     * When true, the footer exists as one extra row at position items.size().
     */
    private boolean loadMore = false;
    private Context context;
    private LayoutInflater inflater;

    private List<ChatWallItem> items;
    /**
     * One transform per adapter is reused for every profile image it loads.
     */
    private HexagonTransform hexagonTransform;

    private ChatWallListener chatWallListener;

    public ChatWallAdapter(Context context, ChatWallListener chatWallListener) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.chatWallListener = chatWallListener;
        items = new ArrayList<>();
        hexagonTransform = new HexagonTransform(context, PROFILE_IMAGE_SIZE, BORDER_SIZE);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView userImage;
        public ImageView postImage;

        public TextView userName;
        public TextView time;
        public TextView text;

        public View sendingProgress;

        /**
         * Colours and the resend button are set once here, per view type. That works because
         * RecyclerView reuses a holder only for rows of the same type.
         */
        public ViewHolder(View view, int type) {
            super(view);
            userImage = (ImageView) view.findViewById(R.id.chat_wall_user_image);
            postImage = (ImageView) view.findViewById(R.id.chat_wall_image);

            userName = (TextView) view.findViewById(R.id.chat_wall_user_name);
            time = (TextView) view.findViewById(R.id.chat_wall_time);
            text = (TextView) view.findViewById(R.id.chat_wall_text);

            sendingProgress = view.findViewById(R.id.chat_wall_send_progress);

            View bubbleContainer = view.findViewById(R.id.chat_wall_bubble_container);
            int bubbleColor;

            if (type == TYPE_USER_POST) {
                int titleColor = Theme.getTheme().getColor(ThemeAttr.CHAT_WALL_TEXT_COLOR_CAPTION);
                userName.setTextColor(titleColor);
                time.setTextColor(titleColor);
                text.setTextColor(Theme.getTheme().getColor(ThemeAttr.TEXT_COLOR));
                bubbleColor = Theme.getTheme().getColor(ThemeAttr.CHAT_WALL_BUBBLE_USER);
            } else if (type == TYPE_USER_RESEND_POST) {
                userName.setTextColor(0xFFFFFFFF);
                time.setTextColor(0xFFFFFFFF);
                text.setTextColor(0xFFFFFFFF);
                bubbleColor = Theme.getTheme().getColor(ThemeAttr.CHAT_WALL_BUBBLE_RESEND);

                // Both own-post types inflate the my-post layout, which holds this button; only
                // resend holders make it visible.
                View resendButton = view.findViewById(R.id.chat_wall_resend_button);
                resendButton.setVisibility(View.VISIBLE);
                resendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getLayoutPosition resolves the post at click time, so inserts above this
                        // row after binding don't send the wrong post.
                        chatWallListener.openResendDialog(items.get(getLayoutPosition()));
                    }
                });
            } else {
                bubbleColor = Theme.getTheme().getColor(ThemeAttr.CHAT_WALL_BUBBLE);
            }
            // MULTIPLY tints the layout's own bubble background with the chosen colour.
            bubbleContainer.getBackground().setColorFilter(bubbleColor, PorterDuff.Mode.MULTIPLY);

            postImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The gallery gets every post image in list order. indexOf finds the first
                    // equal URL, so if posts 2 and 5 share one image string, tapping post 5 opens
                    // the gallery at post 2's slot.
                    ArrayList<String> images = new ArrayList<>();
                    for (ChatWallItem item : items) {
                        if (item.hasImage()) {
                            images.add(item.getImage());
                        }
                    }
                    ActivityManager.getManager().openGallerySlider(images, images.indexOf(items.get(getLayoutPosition()).getImage()));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 posts with the footer enabled give 11 rows, and the footer is at
        // position 10.
        return loadMore ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is checked first because items.get(items.size()) would be out of range.
        if (loadMore && position == items.size()) {
            return TYPE_LOAD_MORE;
        } else {
            // A post that isn't the user's is always TYPE_OTHERS_POST; the resend flag is checked
            // only on the user's own posts.
            return !items.get(position).isMyPost() ? TYPE_OTHERS_POST : items.get(position).isResend() ? TYPE_USER_RESEND_POST : TYPE_USER_POST;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        // Each time the footer is bound, usually as it scrolls into view, the listener is asked
        // for posts after the post just above it (position - 1).
        if (itemType == TYPE_LOAD_MORE) {
            if (loadMore) {
                chatWallListener.loadMore(items.get(position - 1).getId());
            }
        } else {
            ViewHolder viewHolder = (ViewHolder) holder;
            ChatWallItem item = items.get(position);

            // TextUtils.isEmpty covers both null and empty text, so the text view is hidden in
            // either case.
            if (!TextUtils.isEmpty(item.getText())) {
                viewHolder.text.setVisibility(View.VISIBLE);
                viewHolder.text.setText(item.getText());
            } else {
                viewHolder.text.setVisibility(View.GONE);
            }

            // The date string is rendered as HTML. On null it is cleared so a reused row doesn't
            // keep the previous post's time.
            if (item.getDateString() != null) {
                viewHolder.time.setText(Html.fromHtml(item.getDateString()));
            } else {
                viewHolder.time.setText(null);
            }

            viewHolder.userName.setText(item.getName());

            if (item.hasImage()) {
                viewHolder.postImage.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(item.getImage())
                        .fitCenter()
                        .into(viewHolder.postImage);
            } else {
                viewHolder.postImage.setVisibility(View.GONE);
            }

            // findViewById returns null when the inflated layout has no progress view, so this
            // guards rows built from a layout without one.
            if (viewHolder.sendingProgress != null) {
                viewHolder.sendingProgress.setVisibility(item.isSending() ? View.VISIBLE : View.GONE);
            }

            // dontAnimate stops a cross-fade from running when a reused row switches avatars, and
            // the placeholder shows until the hexagon image arrives.
            Glide.with(context)
                    .load(item.getProfileImage())
                    .transform(hexagonTransform)
                    .dontAnimate()
                    .placeholder(R.drawable.chat_wall_user_logo)
                    .into(viewHolder.userImage);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            // The footer holder is an empty anonymous subclass because nothing in the load-more
            // row is bound.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.load_more, parent, false)) {
            };
        } else {
            // Only other people's posts use chat_wall_item; both own-post types share the my-post
            // layout.
            View view = inflater.inflate((viewType == TYPE_OTHERS_POST ? R.layout.chat_wall_item : R.layout.chat_wall_item_my_post), parent, false);
            return new ViewHolder(view, viewType);
        }
    }

    public void enableLoadMore() {
        // The footer's position equals items.size(); it is inserted only when it was not there.
        if (!loadMore) {
            loadMore = true;
            notifyItemInserted(items.size());
        }
    }

    public void disableLoadMore() {
        if (loadMore) {
            // The footer sits at items.size(), so that is the position reported as removed.
            loadMore = false;
            notifyItemRemoved(items.size());
        }
    }

    public void addItems(List<ChatWallItem> addingItems, boolean isSend) {
        // isSend puts the posts at the front; otherwise they are appended. For example, with 5
        // posts and 3 appended, they take positions 5 to 7 and the footer moves to 8.
        int positionStart = isSend ? 0 : items.size();
        items.addAll(positionStart, addingItems);
        notifyItemRangeInserted(positionStart, addingItems.size());
    }

    public void updateItem(ChatWallItem item) {
        // indexOf uses ChatWallItem equality to find the row to redraw.
        int index = items.indexOf(item);
        notifyItemChanged(index);
    }

    /**
     * Scans from the end and stops after two posts with the same id are found. If there are two,
     * the one nearer the front is removed; if there is one, it is redrawn. For example, matches at
     * 7 and 0 give [7, 0], so position 0 is removed.
     */
    public void updateItemAndCheckDuplicates(ChatWallItem item) {
        List<Integer> positionList = new ArrayList<>(2);

        for (int i = items.size() - 1; i >= 0; i--) {
            if (item.getId().equals(items.get(i).getId())) {
                positionList.add(i);
            }

            if (positionList.size() > 1) {
                break;
            }
        }

        if (positionList.size() > 1) {
            // intValue() makes this call remove(int) by index, not remove(Object), which would
            // look for an Integer element.
            items.remove(positionList.get(1).intValue());
            notifyItemRemoved(positionList.get(1));
        } else if (positionList.size() == 1) {
            notifyItemChanged(positionList.get(0));
        }
    }

    public void addNewItem(ChatWallItem item) {
        items.add(0, item);
        notifyItemInserted(0);
    }

    public void removeItem(ChatWallItem item) {
        int index = items.indexOf(item);
        items.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Returns the id of the first post from the front that has a non-null id. It returns null for
     * an empty list or when no post has an id.
     */
    public String getLatestItemId() {
        for (ChatWallItem item : items) {
            String id = item.getId();
            if (id != null) {
                return id;
            }
        }
        return null;
    }

    /**
     * Returns the live backing list. Changes made through it bypass the adapter's notify calls.
     */
    public List<ChatWallItem> getItems() {
        return items;
    }

    /**
     * ChatWallListener is called on the adapter's view events: resend taps and footer binds.
     */
    public interface ChatWallListener {
        void openResendDialog(ChatWallItem item);
        void loadMore(String id);
    }
}
