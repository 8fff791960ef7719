/*
 * A screen where a visitor writes a message to one user and sends it. The recipient arrives as a
 * sticky EventBus User event while the activity is registered between onStart and onStop; it fills
 * the header and is required by send. The send button checks the text and posts it through
 * MessageAPI, and the status code in the response chooses the dialog shown. The draft is saved to
 * DataCenter under "msgTemp" in onPause and restored in onResume. The static isActive flag marks
 * the span between onResume and onPause and decides whether response dialogs appear.
 */
package com.alrenor.alrenor.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.message.MessageAPI;
import com.alrenor.alrenor.api.message.MessageResponse;
import com.alrenor.alrenor.api.request.MessageRequest;
import com.alrenor.alrenor.api.user.User;
import com.alrenor.alrenor.auth.AuthActivity;
import com.alrenor.alrenor.common.WarningDialog;
import com.alrenor.alrenor.helper.DataCenter;
import com.alrenor.alrenor.helper.LocaleContextWrapper;
import com.alrenor.alrenor.helper.OnOneOffClickListener;
import com.alrenor.alrenor.helper.util.AppSpecificUtil;
import com.alrenor.alrenor.helper.util.Util;
import com.alrenor.alrenor.helper.util.Validator;
import com.squareup.picasso.Picasso;
import com.tsengvn.typekit.Typekit;
import com.tsengvn.typekit.TypekitContextWrapper;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class PostMessageActivity extends AppCompatActivity {
    /**
     * this static parameter to check if new message sent from visitor
     */
    public static boolean newMessageSent = false;
    // this instance to check if the activity is active or not
    static boolean isActive = false;

    @BindView(R.id.progress_view)
    View progress;

    /**
     * Starting from an empty string keeps the trim check working even when the EditText gives null
     * text.
     */
    private String messageContent = "";

    // region Binding variables
    @BindView(R.id.profile_image)
    ImageView profile;
    @BindView(R.id.username)
    TextView tvUsername;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.message)
    EditText message;
    @BindView(R.id.send)
    TextView send;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.toolbar_container)
    RelativeLayout toolbarContainer;

    private MessageDialog dialog;
    // endregion

    private User user;
    private WarningDialog warningDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fonts are registered on the Typekit singleton in every onCreate. Any RuntimeException
        // from loading the assets is swallowed, so the screen still opens with the default fonts.
        try {
        Typekit.getInstance()
                .addNormal(Typekit.createFromAsset(this, "Cairo-Regular.ttf"))
                .addBold(Typekit.createFromAsset(this, "Cairo-Bold.ttf"))
                .addItalic(Typekit.createFromAsset(this, "Cairo-Light.ttf"))
                .addBoldItalic(Typekit.createFromAsset(this, "Cairo-SemiBold.ttf"));
        } catch (RuntimeException runtimeException){
        }

        setContentView(R.layout.activity_04_post_message);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // DataCenter is set up here if it is missing. attachBaseContext runs earlier and catches
        // the NullPointerException it gets when DataCenter is not ready.
        if (DataCenter.getInstance() == null)
            DataCenter.init(this);

        // send on click listener
        send.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View v) {
                // checking if the message the user write is valid or not
                if (message.getText() != null)
                    PostMessageActivity.this.messageContent = message.getText().toString();
                // Empty or whitespace-only text and text containing a URL are rejected.
                if (!messageContent.trim().equals("")) {
                    if (!Validator.isUrlExist(messageContent)) {
                        send();
                    } else {
                        new WarningDialog(PostMessageActivity.this, getResources().getString(R.string.invalid_message)).show();
                    }
                } else {
                    new WarningDialog(PostMessageActivity.this, getResources().getString(R.string.msg_empty_field)).show();
                }
            }
        });
        // the login action id or the keyboard send action submits the message
        message.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == R.id.login || actionId == EditorInfo.IME_ACTION_SEND)) {
                    // The editor action goes through performClick, so it passes the same one-off
                    // listener and the same checks as a tap.
                    send.performClick();
                    return true;
                }
                return false;
            }
        });
        // back on click
        back.setOnClickListener(new OnOneOffClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });
        AppSpecificUtil.logEvent(PostMessageActivity.this, "view_others_profile", "View Others Profile");

    }

    /**
     * this method to make extra actions while the use click to send
     */
    public void send() {
        // The button stays disabled while the request runs. It is enabled again for status 4 and
        // for a failed request, and it stays disabled when no user has arrived yet.
        send.setEnabled(false);
        // user stays null until the sticky User event has been delivered.
        if (user != null) {
            progress.setVisibility(View.VISIBLE);
            // create message request to send to the server
            MessageRequest messageRequest = new MessageRequest();
            // Leading and trailing whitespace is trimmed, and each run of line breaks becomes a
            // single one. For example, "hi\r\n\r\n\nthere " becomes "hi\nthere".
            messageRequest.text = messageContent.trim().replaceAll("(\r?\n)+", "\n");
            messageRequest.recipientId = user.getUserID();
            // initiate the call to the sever
            MessageAPI messageAPI = AlrenorService.getInstance().getRetrofitAPIHandler().create(MessageAPI.class);
            messageAPI.send(messageRequest).enqueue(new retrofit2.Callback<MessageResponse>() {
                @Override
                public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                    progress.setVisibility(View.GONE);
                    // When the activity is not in the foreground, nothing is shown and the button
                    // stays disabled. Only the progress view is hidden.
                    if (isActive)
                        if (response.isSuccessful()) {
                            if (!isDestroyed())
                                switch (response.body().getStatus()) {
                                    // Statuses 0 and 1 both count as sent. The button stays
                                    // disabled, and nothing else in this class enables it again,
                                    // so this screen cannot send a second time.
                                    case 0:
                                    case 1:
                                        dialog = new MessageDialog(PostMessageActivity.this, 1);
                                        dialog.show();
                                        if (!isDestroyed())
                                            AppSpecificUtil.logEvent(PostMessageActivity.this, "send_message", "Send Message");
                                        send.setEnabled(false);
                                        break;
                                    // Statuses 2 and 3 show a warning and leave the button
                                    // disabled. A status not listed here shows nothing.
                                    case 2:
                                        new WarningDialog(PostMessageActivity.this, getResources().getString(R.string.user_dosnt_allow)).show();
                                        break;
                                    case 3:
                                        warningDialog = new WarningDialog(PostMessageActivity.this, getResources().getString(R.string.error_occurred));
                                        warningDialog.show();
                                        break;
                                    case 4:
                                        // The seconds value from the body is put into the timeout
                                        // text; for example, 30 shows as "30". This is the one
                                        // status that enables the button again.
                                        warningDialog = new WarningDialog(PostMessageActivity.this, getResources().getString(R.string.message_timeout, "" + response.body().getTimeOutExpiresInSeconds()));
                                        warningDialog.show();
                                        send.setEnabled(true);
                                        break;
                                }
                        } else {
                            if (!isDestroyed()) {
                                // On an HTTP error, the retry dialog calls send() again with the
                                // current messageContent. The button is still disabled from the
                                // first attempt, and send() disables it again anyway.
                                dialog = new MessageDialog(PostMessageActivity.this, 2, new MessageDialog.OnTryAgain() {
                                    @Override
                                    public void onTryAgain() {
                                        send();
                                    }
                                });
                                dialog.show();
                            }
                        }
                }

                @Override
                public void onFailure(Call<MessageResponse> call, Throwable t) {
                    if (!isDestroyed()) {
                        progress.setVisibility(View.GONE);
                        // When the activity is active and offline, the button is re-enabled with a
                        // retry dialog. Every other failure re-enables it and shows a snackbar on
                        // the content root's first child.
                        if (isActive && !Util.isOnline(PostMessageActivity.this)) {
                            send.setEnabled(true);
                            dialog = new MessageDialog(PostMessageActivity.this, 2, new MessageDialog.OnTryAgain() {
                                @Override
                                public void onTryAgain() {
                                    send();
                                }
                            });
                            dialog.show();
                        } else {
                            send.setEnabled(true);
                            // The first child of the content frame is the root of the layout
                            // inflated in onCreate, and it serves as the snackbar's anchor.
                            ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content))
                                    .getChildAt(0);
                            AppSpecificUtil.showErrorSnackbar(PostMessageActivity.this, rootView, getResources().getString(R.string.unexpected_error));
                        }
                    }
                }
            });
        } else {
            send.setEnabled(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because the subscription is sticky, registering here delivers the most recently posted
        // User right away.
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(User user) {

        // Each delivery replaces the recipient, so later sends go to whichever User was posted
        // last.
        this.user = user;
        tvUsername.setText(user.getName());
        if (user.isVerified())
            AppSpecificUtil.setVarified(tvUsername);
        // When the photo URL is null or empty, the bundled default avatar is loaded instead.
        if (user.getPhotoURL()!=null && !user.getPhotoURL().isEmpty())
            Picasso.with(this).load(user.getPhotoURL()).fit().centerCrop().into(profile);
        else
            Picasso.with(this).load(R.drawable.avatar_defualt).fit().centerCrop().into(profile);
        title.setText(user.getSubdomain());


    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // The draft is saved on every pause. onBackPressed clears the field before finishing, so
        // leaving by back saves an empty draft and the next visit starts blank.
        isActive = false;
        if(DataCenter.getInstance()!=null)
            DataCenter.getInstance().save(message.getText().toString(), "msgTemp");
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        try {
            // If DataCenter has no instance, the NullPointerException is caught and the field
            // keeps its text. A stored null sets the field to empty.
            String cachedMessage = (String) DataCenter.getInstance().get("msgTemp");
            message.setText(cachedMessage);
        }catch (NullPointerException x){}
    }

    /**
     * clears the message and returns to the auth screen for anonymous visitors, otherwise to the main screen
     */
    @Override
    public void onBackPressed() {
        message.setText("");
        // When the launching intent has the "anonymous" extra set to true, back goes to
        // AuthActivity; otherwise it goes to MainActivity. CLEAR_TOP reuses the target if it is
        // already on the stack.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("anonymous")) {
            Intent i = new Intent(this, AuthActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
        // This is called after finish, so the custom enter and exit animations replace the default
        // transition.
        overridePendingTransition(R.anim.old_frag_comeback, R.anim.new_frag_leave);
    }
    /**
     * For custom font and locale injection
     *
     * @param newBase the reference to the working activity context
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(wrapLanguageAndFont(newBase));
    }

    /**
     * The context with the saved language and the custom fonts; MainActivity uses it too.
     */
    public static Context wrapLanguageAndFont(Context newBase) {
        try {
            // The saved "lang" is read first. If it is missing, the device language is saved as
            // "lang". A non-empty "tempLang" that differs from it wins for this context only and
            // is never saved; for example, with "lang" set to "en" and "tempLang" set to "fr", the
            // context uses "fr".
            String language = (String) DataCenter.getInstance().get("lang");
            if (language == null) {
                language = Locale.getDefault().getLanguage();
                DataCenter.getInstance().save(language, "lang");
            }
            String tempLang = (String) DataCenter.getInstance().get("tempLang");
            if (tempLang != null && !tempLang.equals("") && !tempLang.equals(language)) {
                language = tempLang;
            }
            Context languageContext = LocaleContextWrapper.wrap(newBase, language);
            return TypekitContextWrapper.wrap(languageContext);
        } catch (NullPointerException nullPointerException) {
            // When DataCenter is not ready, the NullPointerException lands here and only the fonts
            // are applied, keeping the locale of newBase.
            return TypekitContextWrapper.wrap(newBase);
        }
    }
}
