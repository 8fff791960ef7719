/*
 * Feeds a RecyclerView with one row per user plus one trailing footer row. getItemCount adds the
 * footer slot and getItemViewType maps the last position to it. onCreateViewHolder inflates the
 * matching layout and onBindViewHolder either sizes the footer or fills a user row. The caller's
 * list is held by reference, so clear and addAll change that same list. Tapping a user row posts
 * that user to EventBus and opens PostMessageActivity.
 */
package com.alrenor.alrenor.search;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.user.User;
import com.alrenor.alrenor.helper.OnOneOffClickListener;
import com.alrenor.alrenor.helper.util.AppSpecificUtil;
import com.alrenor.alrenor.messages.PostMessageActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserAdapterNative extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read only when the footer is bound: true gives the footer its natural height, false
     * collapses it to zero height. A change therefore shows only after the footer is rebound.
     */
    protected boolean showLoader;
    private static final int VIEWTYPE_USER = 1;
    private static final int VIEWTYPE_LOADER = 2;
    /**
     * The same list object the caller passed in. It is not copied, so outside changes also show
     * here after a notify call.
     */
    private List<User> users;
    private FragmentActivity activity;

    public UserAdapterNative(FragmentActivity activity, List<User> user) {
        this.users = user;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Only the two constants are accepted; any other view type throws.
        if (viewType == VIEWTYPE_LOADER) {
            // attachToRoot is false because the RecyclerView attaches the row itself; the parent
            // is passed only so the layout params are built for it.
            View v = inflater.inflate(R.layout.helper_load_more_footer, parent, false);
            holder = new LoaderViewHolder(v);
        } else if (viewType == VIEWTYPE_USER) {
            View v = inflater.inflate(R.layout.helper_user_item, parent, false);
            holder = new UserViewHolder(v);
        } else {
            throw new IllegalArgumentException("Invalid ViewType: " + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoaderViewHolder) {
            ViewGroup.LayoutParams params = ((LoaderViewHolder) holder).RLFooter.getLayoutParams();
            if (showLoader) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                // Zero height keeps the footer in the adapter and in getItemCount while hiding it
                // on screen; the width stays match_parent in both branches.
                params.height = 0;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            ((LoaderViewHolder) holder).RLFooter.setLayoutParams(params);

        } else {
            // Every non-footer holder is a user row. Its position is also the list index, because
            // the footer is always the last slot.
            bindUserViewHolder((UserViewHolder) holder, position);
        }
    }

    /**
     * Holders are recycled, so every bind resets the name, verified marker, subdomain, spinner and
     * click listener rather than relying on earlier state. The load spinner stays visible until
     * Picasso reports success or error for the avatar.
     */
    public void bindUserViewHolder(final UserViewHolder holder, int position) {
        final User currentUser = users.get(position);

        holder.tvText.setText(currentUser.getName());
        holder.load.setVisibility(View.VISIBLE);
        if (currentUser.isVerified()) {
            AppSpecificUtil.setVarified(holder.tvText);
        } else {
            AppSpecificUtil.cleerVarified(holder.tvText);
        }
        holder.tvSubdomain.setText(currentUser.getSubdomain());
        // A null or empty photo URL falls back to the bundled default avatar. Both branches hide
        // the spinner the same way.
        if (currentUser.getPhotoURL()!= null && !currentUser.getPhotoURL().equals("")) {
            Picasso.with(activity)
                    .load(currentUser.getPhotoURL())
                    .fit()
                    .centerCrop()
                    .into(holder.ivAvatar, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.load.setVisibility(View.GONE);

                        }

                        @Override
                        public void onError() {
                            holder.load.setVisibility(View.GONE);
                        }
                    });

        } else {
            Picasso.with(activity)
                    .load(R.drawable.avatar_defualt)
                    .fit()
                    .centerCrop()
                    .into(holder.ivAvatar, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.load.setVisibility(View.GONE);

                        }

                        @Override
                        public void onError() {
                            holder.load.setVisibility(View.GONE);
                        }
                    });


        }
        // The listener is replaced on each bind and captures the final currentUser, so a recycled
        // row opens the user it is bound to now.
        holder.rootView.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The post is sticky, so the bus keeps the user and delivers it to subscribers
                // that register after this call.
                EventBus.getDefault().postSticky(currentUser);
                activity.startActivity(new Intent(activity, PostMessageActivity.class));
                activity.overridePendingTransition(R.anim.new_frag_enter, R.anim.old_frag_leave);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // the last item is the load-more footer
        if (position == 0) {
            return VIEWTYPE_USER;
        } else if (position == getItemCount() - 1) {
            return VIEWTYPE_LOADER;
        }
        return VIEWTYPE_USER;
    }

    @Override
    public int getItemCount() {

        // An empty or null list yields zero rows, so no footer is shown either, whatever
        // showLoader is.
        return (users == null || users.size() == 0) ? 0 : users.size() + 1;
    }

    @Override
    public long getItemId(final int position) {
        if (position == 0) {
            return position;
        } else if (position == getItemCount() - 1) {
            // The footer gets id -1; every other row uses its position as its id.
            return -1;
        }
        return position;

    }


    /**
     * This empties the caller's list and requests a full rebind. showLoader is set after the
     * notify, but binding happens later on a layout pass, so the footer still reads the new value.
     */
    public void clear() {
        users.clear();
        notifyDataSetChanged();
        showLoader = true;
    }

    /**
     * The whole adapter is rebound, which also rebinds the footer with the current showLoader.
     */
    public void addAll(List<User> user) {
        users.addAll(user);
        notifyDataSetChanged();
    }

    /**
     * The annotated fields are package-visible so the matching binding class can assign them when
     * ButterKnife.bind runs in the constructor.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.content)
        TextView tvText;
        @BindView(R.id.subdomain)
        TextView tvSubdomain;
        @BindView(R.id.root_view)
        View rootView;
        @BindView(R.id.load)
        View load;
        @BindView(R.id.profile_image)
        ImageView ivAvatar;

        public UserViewHolder(View userView) {
            super(userView);
            ButterKnife.bind(this, userView);
        }
    }

    /**
     * Its footer and load_more fields are filled by ButterKnife.bind in the constructor. The
     * footer field's layout params are what onBindViewHolder resizes.
     */
    class LoaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.footer)
        RelativeLayout RLFooter;
        @BindView(R.id.load_more)
        View vLoadMore;
        private View vFotter;

        public LoaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            vFotter = itemView;
        }
    }
}
