/*
 * Drives the profile tab against the backend: two messages go to a new user, that user uploads an
 * avatar, and the tab must then show the name, a count of 2, the uploaded image and the share
 * link. Clicking the link must open a chooser wrapping a text share, and a manual timeline refresh
 * must leave the progress view hidden.
 */
package com.alrenor.alrenor.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrenor.alrenor.AppTestBase;
import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.message.MessageAPI;
import com.alrenor.alrenor.api.request.MessageRequest;
import com.alrenor.alrenor.api.user.UserAPI;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProfileFragmentTest extends AppTestBase {

    @Test
    public void showsNameCountAvatarAndSharesLink() throws Exception {
        String me = register(uniqueName());
        MessageRequest message = new MessageRequest();
        message.text = "hello";
        // The recipient id comes from the public profile lookup by username, so the message can be
        // addressed before that user signs in.
        message.recipientId = AlrenorService.getInstance().getRetrofitAPIHandler().create(UserAPI.class)
                .getUserProfile(me).execute().body().getUserID();
        MessageAPI messages = AlrenorService.getInstance().getRetrofitAPIHandler().create(MessageAPI.class);
        messages.send(message).execute();
        // The same request goes out again from a second fresh account; these two sends are what
        // make the count read 2.
        signIn(register(uniqueName()));
        messages.send(message).execute();
        signIn(me);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 by 30 bitmap compressed to PNG gives real image bytes, so the tab later shows
        // a decoded drawable rather than the default avatar resource.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        api().updateUserAvatar(MultipartBody.Part.createFormData("file", "a.png",
                RequestBody.create(MediaType.parse("image/png"), png.toByteArray()))).execute();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> MainActivity.currentUser != null);
        passClickGuard();
        main.findViewById(R.id.tab_profile).performClick();
        shadowOf(getMainLooper()).idle();
        TextView link = main.findViewById(R.id.link);
        View load = main.findViewById(R.id.load);
        ImageView avatar = main.findViewById(R.id.profile_image);
        // Each poll advances the main looper 100 ms so posted UI work can run; it stops only once
        // loading has finished and the avatar has a drawable.
        waitUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return load.getVisibility() == View.GONE && avatar.getDrawable() != null;
        });
        assertNotEquals(R.drawable.avatar_defualt, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals("Name " + me, ((TextView) main.findViewById(R.id.username)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.message_count)).getText().toString());
        assertEquals(me + ".alrenor.com", link.getText().toString());

        passClickGuard();
        link.performClick();
        // The started intent is a chooser; the text is carried by the inner share intent in its
        // EXTRA_INTENT extra.
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(me + ".alrenor.com", share.getStringExtra(Intent.EXTRA_TEXT));

        ((ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.content)).fetchTimelineAsync();
        // Checked right after fetchTimelineAsync, called on the fragment found in the content
        // container, returns.
        assertEquals(View.GONE, main.findViewById(R.id.progress_view).getVisibility());
    }
}
