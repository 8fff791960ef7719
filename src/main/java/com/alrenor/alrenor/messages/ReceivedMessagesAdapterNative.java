/*
 * Shows a list of received messages as RecyclerView rows, followed by one extra footer row that
 * can be collapsed or expanded to act as a load-more indicator. Each message row wires share,
 * delete, report, block and favorite buttons. Delete, report, block and favorite send Retrofit
 * requests; successful replies update the shared list, refresh the adapter and broadcast to the
 * other message fragment. Share renders the text to a PNG in the cache and sends it through a
 * FileProvider URI. The list passed in is held by reference, so clear and addAll change the
 * caller's list as well.
 */
package com.alrenor.alrenor.messages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.message.MessageAPI;
import com.alrenor.alrenor.api.message.ReceivedMessage;
import com.alrenor.alrenor.api.response.StatusResponse;
import com.alrenor.alrenor.api.user.AuthAPI;
import com.alrenor.alrenor.api.user.CurrentUser;
import com.alrenor.alrenor.common.ConfirmDialog;
import com.alrenor.alrenor.common.WarningDialog;
import com.alrenor.alrenor.helper.DataCenter;
import com.alrenor.alrenor.helper.OnOneOffClickListener;
import com.alrenor.alrenor.helper.util.AppSpecificUtil;
import com.alrenor.alrenor.helper.util.FragmentUtl;
import com.alrenor.alrenor.helper.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sa.dalroren.timesincetextview.TimeSinceTextView;

public class ReceivedMessagesAdapterNative extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Values for comingFrom; the only one tested in this class is FAV_FRAG, which picks which
     * other fragment gets refresh broadcasts.
     */
    public static final int PROFILE_FRAG = 1;
    public static final int FAV_FRAG = 2;
    public static final int RECEIVED_FRAG = 3;
    private static final int VIEWTYPE_ITEM = 1;
    private static final int VIEWTYPE_LOADER = 2;
    /**
     * Stays 0 when the two-argument constructor is used, which is not FAV_FRAG, so broadcasts then
     * go to "fav_fragment".
     */
    private int comingFrom = 0;
    private List<ReceivedMessage> messageList;
    private Activity activity;
    private MessageAPI messageAPI;
    private DataCenter mDataCenter = DataCenter.getInstance();
    /**
     * Read only when the footer row is bound; clear sets it true, and it is false until something
     * sets it.
     */
    protected boolean showLoader;

    public ReceivedMessagesAdapterNative(Activity activity, List<ReceivedMessage> messageList) {
        this.activity = activity;
        messageAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(MessageAPI.class);
        this.messageList = messageList;
    }

    public ReceivedMessagesAdapterNative(Activity activity, List<ReceivedMessage> messageList, int comingFrom) {
        this.comingFrom = comingFrom;
        this.activity = activity;
        messageAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(MessageAPI.class);
        this.messageList = messageList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The view type comes from getItemViewType, so only the two constants reach here; any
        // other value throws.
        switch (viewType) {
            case VIEWTYPE_LOADER: {
                View loaderView = LayoutInflater.from(activity).inflate(R.layout.helper_load_more_footer, parent, false);
                holder = new LoaderViewHolder(loaderView);
                break;
            }
            case VIEWTYPE_ITEM: {
                View v = LayoutInflater.from(activity).inflate(R.layout.helper_message_revieved_item, parent, false);
                holder = new RecievedViewHolder(v);
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid ViewType: " + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoaderViewHolder) {//Loader
            ViewGroup.LayoutParams params = ((LoaderViewHolder) holder).RLFooter.getLayoutParams();
            // The footer is never removed from the list; setting its height to 0 hides it while it
            // keeps its last position.
            if (showLoader) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            } else {
                params.height = 0;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            ((LoaderViewHolder) holder).RLFooter.setLayoutParams(params);

        } else {
            bindMessageViewHolder((RecievedViewHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row is the footer. With 3 messages, getItemCount is 4, positions 0 to 2
        // are items and position 3 is the loader. Position 0 is always an item, since a non-empty
        // list gives at least 2 rows.
        if (position == 0 || position != getItemCount() - 1) {
            return VIEWTYPE_ITEM;
        } else {
            return VIEWTYPE_LOADER;
        }
    }

    @Override
    public int getItemCount() {
        // An empty or null list yields no rows at all, so no lone footer is shown.
        if (messageList == null || messageList.size() == 0) {
            return 0;
        } else {
            return messageList.size() + 1; // plus 1 for load more footer
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the same rule as getItemViewType; the footer gets id -1, and message rows use their
        // server message id.
        if (position == 0 || position != getItemCount() - 1) {
            return getMessageId(position);
        } else {
            return -1;
        }
    }

    /**
     * The position must index a message, not the footer, or the list lookup throws.
     */
    public long getMessageId(int position) {
        return messageList.get(position).getMessageID();
    }

    /**
     * Listeners are set again on every bind, and each one captures the message bound at this
     * moment.
     */
    public void bindMessageViewHolder(final RecievedViewHolder holder, int position) {
        final ReceivedMessage currentMessage = messageList.get(position);
        holder.tvText.setText(currentMessage.getText());
        holder.tvDate.setDate(currentMessage.getDateSent());
        holder.share.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    // Draws the share card layout with the message text into a square bitmap as
                    // wide as the screen, e.g. 1080x1080 on a 1080-pixel-wide display.
                    DisplayMetrics metrics = MainActivity.mainActivity.getResources().getDisplayMetrics();
                    Bitmap bitmap = Util.drawToBitmap(MainActivity.mainActivity, R.layout.dialog_share_card, metrics.widthPixels, metrics.widthPixels, currentMessage.getText());
                    String imageName = currentMessage.getMessageID() + "";

                    // The file must be written before shareBitmap builds its URI, since both use
                    // the same cache path built from the message id.
                    saveImageToStorage(bitmap, imageName);
                    shareBitmap(imageName);
                } catch (NullPointerException ignored) {
                }
            }
        });

        holder.delete.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View v) {
                // getAdapterPosition is -1 once the row has left the adapter, and the activity
                // checks stop a dialog from opening on a closing or destroyed screen.
                if (holder.getAdapterPosition() >= 0 && !activity.isFinishing() && MainActivity.isRunning && !activity.isDestroyed()) {
                    new ConfirmDialog(MainActivity.mainActivity, MainActivity.mainActivity.getResources().getString(R.string.confirm_delete), new ConfirmDialog.OnConfirmDeleteListener() {
                        @Override
                        public void onConfirmDelete() {
                            delete(currentMessage.getMessageID() + "", holder);
                        }
                    }).show();
                }
            }
        });

        holder.report.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (holder.getAdapterPosition() >= 0 && !activity.isFinishing() && MainActivity.isRunning && !activity.isDestroyed()) {
                    new ConfirmDialog(MainActivity.mainActivity, MainActivity.mainActivity.getResources().getString(R.string.confirm_flag), new ConfirmDialog.OnConfirmDeleteListener() {
                        @Override
                        public void onConfirmDelete() {
                            // The button is disabled as soon as the user confirms, before the
                            // server replies, and it is not re-enabled if the request fails.
                            report(currentMessage.getMessageID() + "");
                            holder.report.setEnabled(false);

                        }
                    }).show();
                }
            }
        });

        // Unlike the other buttons, this uses a plain click listener, so rapid taps are not
        // filtered.
        holder.block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() >= 0 && !activity.isFinishing() && MainActivity.isRunning && !activity.isDestroyed()) {
                    if (!activity.isDestroyed()) {
                        new ConfirmDialog(MainActivity.mainActivity, activity.getResources().getString(R.string.block_user), new ConfirmDialog.OnConfirmDeleteListener() {
                            @Override
                            public void onConfirmDelete() {
                                blockUser(currentMessage.getMessageID() + "");
                                delete(currentMessage.getMessageID() + "", holder);
                                notifyDataSetChanged();
                            }
                        }).show();
                    }
                }
            }
        });

        // The button state comes from the message's stored flag, so a successful favorite call
        // shows up after notifyDataSetChanged rebinds the row.
        holder.favorite.setSelected(currentMessage.isFavorited());
        holder.favorite.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (holder.getAdapterPosition() >= 0) {
                    favorite(currentMessage.getMessageID(), holder);
                }
            }
        });
    }

    /**
     * Fetches the current profile and posts it as a sticky event, so subscribers registered later
     * still get the latest copy; errors and failed responses are ignored.
     */
    private void updateUserInfo() {
        AuthAPI authAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(AuthAPI.class);
        authAPI.getUserProfile().enqueue(new Callback<CurrentUser>() {
            @Override
            public void onResponse(Call<CurrentUser> call, Response<CurrentUser> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().postSticky(response.body());
                }
            }

            @Override
            public void onFailure(Call<CurrentUser> call, Throwable t) {

            }
        });
    }

    /**
     * Success needs both a 2xx reply and a true status in the body; only then, and only if the
     * screen is alive, the user sees a confirmation and the profile is refreshed.
     */
    private void report(final String messageId) {
        messageAPI.report(messageId).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (response.isSuccessful() && response.body().status) {
                    if (!activity.isFinishing() && MainActivity.isRunning && !activity.isDestroyed()) {
                        new WarningDialog(MainActivity.mainActivity, MainActivity.mainActivity.getResources().getString(R.string.report_successfully)).show();
                        AppSpecificUtil.logEvent(activity, "flag_message", "flag message");
                        updateUserInfo();
                    }
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Here success is judged by the HTTP result alone; the status flag in the body is not checked.
     */
    private void blockUser(String messageId) {
        messageAPI.block(messageId).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (response.isSuccessful()) {
                    if (!activity.isFinishing() && MainActivity.isRunning && !activity.isDestroyed()) {
                        AppSpecificUtil.logEvent(activity, "block_user", "block_user");
                        new WarningDialog(MainActivity.mainActivity, MainActivity.mainActivity.getResources().getString(R.string.block_successful)).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
            }
        });
    }

    private void favorite(final int messageId, final RecievedViewHolder holder) {
        // The view is not toggled here. It only flips after the server confirms, through the list
        // flag and the rebind. The message and its new state are taken at tap time, as the holder
        // may show another message by the time the reply arrives.
        final ReceivedMessage message = messageList.get(holder.getAdapterPosition());
        final boolean favorited = !holder.favorite.isSelected();
        messageAPI.favorite(messageId, favorited).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                if (response.isSuccessful() && response.body().status) {
                    if (!activity.isFinishing() && MainActivity.isRunning) {
                        try {
                            if (!activity.isDestroyed()) {
                                message.setFavorited(favorited);
                                notifyDataSetChanged();
                                Bundle bundle = new Bundle();
                                // Broadcasts to the opposite list: from the favorites screen it
                                // notifies "recieved_fragment", from any other screen
                                // "fav_fragment", so the other list can reload.
                                String filter = (comingFrom == FAV_FRAG) ? "recieved_fragment" : "fav_fragment";
                                FragmentUtl.broadcast(bundle, filter, MainActivity.mainActivity);
                                if (favorited) {
                                    AppSpecificUtil.logEvent(activity, "like_message", "like message");

                                }
                            }
                        } catch (ArrayIndexOutOfBoundsException | IllegalStateException ignored) {
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Does nothing if the holder no longer has an adapter position; otherwise the message is taken
     * from the list before the request is sent.
     */
    private void delete(final String messageId, final RecievedViewHolder holder) {
        if (holder.getAdapterPosition() >= 0) {
            final ReceivedMessage message = messageList.get(holder.getAdapterPosition());
            messageAPI.delete(messageId).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    if (response.isSuccessful() && response.body().status) {
                        if (!activity.isFinishing() && MainActivity.isRunning) {
                            try {
                                if (!activity.isDestroyed()) {
                                    // Removes the message taken at request time, so the right row
                                    // goes even if the holder was reused meanwhile.
                                    messageList.remove(message);
                                    notifyDataSetChanged();
                                    // The profile is fetched again after a delete, as after a
                                    // report.
                                    updateUserInfo();
                                    Bundle bundle = new Bundle();
                                    String filter = (comingFrom == FAV_FRAG) ? "recieved_fragment" : "fav_fragment";
                                    FragmentUtl.broadcast(bundle, filter, MainActivity.mainActivity);
                                    AppSpecificUtil.logEvent(activity, "delete_message", "delete message");
                                }
                            } catch (ArrayIndexOutOfBoundsException | IllegalStateException ignored) {
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Expects saveImageToStorage to have written cache/images/<name>.png; the authority must match
     * the app's FileProvider declaration, and the file must be under a path that provider exposes.
     */
    private void shareBitmap(String imageName) {
        File imagePath = new File(MainActivity.mainActivity.getCacheDir(), "images");
        File newFile = new File(imagePath, imageName + ".png");
        Uri contentUri = FileProvider.getUriForFile(MainActivity.mainActivity, "com.alrenor.alrenor.fileprovider", newFile);
        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Without this flag the receiving app cannot open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
            // The MIME type is taken from the content resolver, which for a .png name gives the
            // image type.
            shareIntent.setDataAndType(contentUri, MainActivity.mainActivity.getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.hashtag_alrenor));
            MainActivity.mainActivity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.choose_app)));
            AppSpecificUtil.logEvent(activity, "share_message", "share message");
        }
    }

    /**
     * Writes the bitmap as PNG into cache/images; an existing file with the same name is
     * overwritten. Any exception is swallowed, and the caller still goes on to share.
     */
    public void saveImageToStorage(Bitmap bitmap, String imageName) {
        try {
            File cachePath = new File(MainActivity.mainActivity.getCacheDir(), "images");
            cachePath.mkdirs(); // don't forget to make the directory
            FileOutputStream stream = new FileOutputStream(cachePath + "/" + imageName + ".png"); // overwrites this image every time
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (Exception ignored) {
        }
    }

    public ViewGroup drawLayout() {
        RelativeLayout layout = new RelativeLayout(MainActivity.mainActivity);

        LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView tv = new TextView(MainActivity.mainActivity);

        tv.setText("TextView");

        tv.setLayoutParams(lpView);
        layout.addView(tv);

        return layout;
    }

    /**
     * Clears the caller's list too, since it is the same object; with no messages, getItemCount
     * drops to 0. showLoader is set after the refresh, so the footer shows it the next time it is
     * bound.
     */
    public void clear() {
        messageList.clear();
        notifyDataSetChanged();
        showLoader = true;
    }

    /**
     * Appends to the shared list; the footer moves to the new last position on refresh.
     */
    public void addAll(List<ReceivedMessage> list) {
        messageList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * ButterKnife.bind fills the annotated fields through the matching
     * RecievedViewHolder_ViewBinding class, so each id here must exist in the row layout.
     */
    class RecievedViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.body)
        TextView tvText;
        @BindView(R.id.root_view)
        View rootView;
        @BindView(R.id.date_TV)
        TimeSinceTextView tvDate;
        @BindView(R.id.delete)
        View delete;
        @BindView(R.id.report)
        View report;
        @BindView(R.id.share)
        View share;
        @BindView(R.id.block)
        View block;
        @BindView(R.id.favorite)
        View favorite;
        private View myView;

        RecievedViewHolder(View currentMessageView) {
            super(currentMessageView);
            ButterKnife.bind(this, currentMessageView);
            myView = currentMessageView;
        }
    }

    /**
     * Bound through LoaderViewHolder_ViewBinding; onBindViewHolder changes only the size of
     * RLFooter.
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
