/*
 * Tests PostMessageActivity, the screen that sends a message to one user. A sent text reaches the
 * recipient tidied. Empty text, a link and a second message within the gap are each refused with
 * their own dialog. An unknown recipient shows the error. A draft survives a pause but not a back
 * press. A send that fails on the network or offline leaves the button usable and can be retried.
 * write sets the text, calls passClickGuard, then taps send.
 */
package com.alrenor.alrenor.messages;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.user.User;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostMessageActivityTest extends MessageTestBase {

    private static void write(PostMessageActivity post, String text) {
        post.message.setText(text);
        passClickGuard();
        post.send.performClick();
    }

    @Test
    public void sentMessageReachesTheRecipient() throws Exception {
        String to = register(uniqueName());
        signIn(register(uniqueName()));
        PostMessageActivity post = openPostScreen(to).get();
        // The title is the recipient's name, taken from the profile link that MainActivity passed
        // on.
        assertEquals(to, post.title.getText().toString());
        // Outer spaces are trimmed and the run of blank lines becomes one line break, so the
        // recipient reads hello, newline, there.
        write(post, "  hello\n\n\nthere ");
        waitUntil(() -> latestDialog() instanceof MessageDialog && latestDialog().isShowing());
        assertEquals(post.getString(R.string.thanks),
                ((TextView) latestDialog().findViewById(R.id.desc_title)).getText().toString());
        // After a successful send the thanks dialog shows and send stays disabled.
        assertFalse(post.send.isEnabled());

        signIn(to);
        ReceivedMessageFragment received = tab(openMain(), ReceivedMessageFragment.class);
        waitUntil(() -> received.adapter.getItemCount() == 2);
        assertEquals("hello\nthere", text(received.recyclerView, 0));
    }

    @Test
    public void refusesEmptyTextLinksAndTooSoon() throws Exception {
        String to = register(uniqueName());
        signIn(register(uniqueName()));
        PostMessageActivity post = openPostScreen(to).get();
        write(post, "");
        waitForDialog(post.getString(R.string.msg_empty_field));
        write(post, "see www.example.com");
        waitForDialog(post.getString(R.string.invalid_message));

        // The helper sends as the same signed-in user with no gap, then sets the gap back to 30
        // seconds, so the screen's next send comes too soon.
        send(to, "first");
        write(post, "again");
        // The message names the seconds left; any value from 1 to 30 is accepted since the exact
        // wait depends on how long the steps before took.
        waitUntil(() -> latestDialog().findViewById(R.id.message) != null && IntStream.rangeClosed(1, 30)
                .anyMatch(n -> dialogMessage().equals(post.getString(R.string.message_timeout, "" + n))));
        // A refused send leaves the button enabled for another try.
        assertTrue(post.send.isEnabled());
    }

    @Test
    public void unknownRecipientShowsTheError() throws Exception {
        // With no profile link the screen takes its recipient from this sticky User; user 999999
        // is expected not to exist on the backend.
        EventBus.getDefault().postSticky(new Gson().fromJson("{\"userID\":999999,\"subdomain\":\"gone\"}", User.class));
        PostMessageActivity post = Robolectric.buildActivity(PostMessageActivity.class).setup().get();
        write(post, "hello");
        waitForDialog(post.getString(R.string.error_occurred));
    }

    @Test
    public void draftSurvivesPauseAndBackDiscardsIt() throws Exception {
        String to = register(uniqueName());
        signIn(register(uniqueName()));
        ActivityController<PostMessageActivity> first = openPostScreen(to);
        first.get().message.setText("my draft");
        // Destroying after a pause keeps the draft, which the next screen built from the same
        // intent restores.
        first.pause().stop().destroy();

        ActivityController<PostMessageActivity> second = Robolectric.buildActivity(PostMessageActivity.class, first.getIntent()).setup();
        assertEquals("my draft", second.get().message.getText().toString());
        // A back press discards the draft, so the third screen starts empty.
        second.get().onBackPressed();
        second.pause().stop().destroy();

        PostMessageActivity third = Robolectric.buildActivity(PostMessageActivity.class, first.getIntent()).setup().get();
        assertEquals("", third.message.getText().toString());
    }

    @Test
    public void failedSendCanBeSentAgainOnlineAndOffline() throws Exception {
        String to = register(uniqueName());
        signIn(register(uniqueName()));
        PostMessageActivity post = openPostScreen(to).get();
        int closedPort;
        // Port 0 picks a free port; closing the socket at once leaves nothing listening there, so
        // connecting to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        apiAt("http://127.0.0.1:" + closedPort + "/");
        write(post, "hello");
        String error = post.getString(R.string.unexpected_error);
        // This error is looked for anywhere in the window, not in a dialog.
        waitUntil(() -> shows(post.getWindow().getDecorView(), error));
        assertTrue(post.send.isEnabled());

        ConnectivityManager connectivity = (ConnectivityManager) post.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network means no connection; the screen then shows the no_internet dialog
        // instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        write(post, "hello");
        waitUntil(() -> latestDialog() instanceof MessageDialog && latestDialog().isShowing());
        assertEquals(post.getString(R.string.no_internet),
                ((TextView) latestDialog().findViewById(R.id.desc_title)).getText().toString());
        assertTrue(post.send.isEnabled());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network restored and backToStandIn called, tapping cancel on that dialog is
        // expected to send again, and a new thanks dialog replaces it.
        backToStandIn();
        Dialog retry = latestDialog();
        retry.findViewById(R.id.cancel).performClick();
        waitUntil(() -> latestDialog() != retry && latestDialog() instanceof MessageDialog);
        assertEquals(post.getString(R.string.thanks),
                ((TextView) latestDialog().findViewById(R.id.desc_title)).getText().toString());
    }
}
