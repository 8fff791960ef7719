/*
 * Tests the row actions of the received-messages adapter on real data from the backend: favorite,
 * delete, report, block and share. It also checks the footer row. Each action is tapped through
 * the tap helper, which waits until the last page has loaded, and confirmed where a dialog asks.
 * receivedTab sets the name and main fields before each test reads them. Results are checked in
 * both tabs, on the server and on the shared file.
 */
package com.alrenor.alrenor.messages;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReceivedMessagesAdapterNativeTest extends MessageTestBase {
    /**
     * Name of the user whose inbox is shown; set by receivedTab or by the test itself.
     */
    private String name;
    /**
     * The screen holding the tabs, used for dialogs' strings and started activities.
     */
    private MainActivity main;

    /** Signs in a new user who got these messages from a visitor, and shows the received tab. */
    private ReceivedMessageFragment receivedTab(String... oldestFirst) throws Exception {
        name = register(uniqueName());
        send(name, oldestFirst);
        signIn(name);
        main = openMain();
        ReceivedMessageFragment received = tab(main, ReceivedMessageFragment.class);
        // At most ten rows on the first page, plus the footer.
        waitUntil(() -> received.adapter.getItemCount() == Math.min(oldestFirst.length, 10) + 1);
        return received;
    }

    @Test
    public void favoriteAndUnfavoriteUpdateTheFavoritesTab() throws Exception {
        RecyclerView list = receivedTab("a", "b").recyclerView;
        FavoriteMessageFragment favorites = tab(main, FavoriteMessageFragment.class);
        // Row 0 is b, the newest: favoriting it adds b (plus footer) to the favorites tab and
        // selects the row's favorite view.
        tap(list, 0, R.id.favorite);
        waitUntil(() -> favorites.adapter.getItemCount() == 2);
        assertEquals("b", text(favorites.recyclerView, 0));
        waitUntil(() -> row(list, 0).findViewById(R.id.favorite).isSelected());

        // A second tap unfavorites: the favorites tab is left with no rows and shows its empty
        // view.
        tap(list, 0, R.id.favorite);
        waitUntil(() -> favorites.adapter.getItemCount() == 0 && favorites.emptyView.getVisibility() == View.VISIBLE);
        waitUntil(() -> !row(list, 0).findViewById(R.id.favorite).isSelected());
    }

    @Test
    public void deleteRemovesTheRowOnceConfirmed() throws Exception {
        ReceivedMessageFragment received = receivedTab("a", "b");
        tap(received.recyclerView, 0, R.id.delete);
        confirm(main.getString(R.string.confirm_delete));
        waitUntil(() -> received.adapter.getItemCount() == 2);
        // One message plus footer remain, and the server agrees.
        assertEquals("a", text(received.recyclerView, 0));
        assertEquals(1, messageApi().received(0).execute().body().size());
    }

    @Test
    public void favoriteAndDeleteKeepToTheirMessageWhenItsRowIsReused() throws Exception {
        ReceivedMessageFragment received = receivedTab(reversed(texts("m", 12, 1)));
        RecyclerView list = received.recyclerView;
        // Reading position 11 scrolls down and loads the second page, so all twelve rows exist
        // before the taps.
        text(list, 11);
        tap(list, 0, R.id.favorite);
        // Scrolling far down and back makes rows be reused for other positions; the selected state
        // must stay with m12 at row 0 and nowhere else.
        list.scrollBy(0, 5000);
        settle();
        waitUntil(() -> row(list, 0).findViewById(R.id.favorite).isSelected());
        for (int i = 1; i < 12; i++) assertFalse(row(list, i).findViewById(R.id.favorite).isSelected());

        tap(list, 0, R.id.delete);
        confirm(main.getString(R.string.confirm_delete));
        list.scrollBy(0, 5000);
        settle();
        // Deleting m12 leaves eleven messages plus footer, m11 down to m1.
        waitUntil(() -> received.adapter.getItemCount() == 12);
        String[] left = texts("m", 11, 1);
        for (int i = 0; i < left.length; i++) assertEquals(left[i], text(list, i));
    }

    @Test
    public void reportShowsItsSuccessDialog() throws Exception {
        RecyclerView list = receivedTab("a").recyclerView;
        tap(list, 0, R.id.report);
        confirm(main.getString(R.string.confirm_flag));
        waitForDialog(main.getString(R.string.report_successfully));
        // After a report the row's report button is disabled.
        assertFalse(row(list, 0).findViewById(R.id.report).isEnabled());
    }

    @Test
    public void blockedSenderCanNoLongerWrite() throws Exception {
        String sender = register(uniqueName());
        name = register(uniqueName());
        signIn(sender);
        // The sender is signed in while sending, so the message comes from a user who can be
        // blocked.
        send(name, "hi");
        signIn(name);
        main = openMain();
        ReceivedMessageFragment received = tab(main, ReceivedMessageFragment.class);
        waitUntil(() -> received.adapter.getItemCount() == 2);
        tap(received.recyclerView, 0, R.id.block);
        confirm(main.getString(R.string.block_user));
        waitForDialog(main.getString(R.string.block_successful));
        // The blocked sender's only message goes, leaving no rows, footer included.
        waitUntil(() -> received.adapter.getItemCount() == 0);

        signIn(sender);
        PostMessageActivity post = openPostScreen(name).get();
        post.message.setText("again");
        passClickGuard();
        post.send.performClick();
        // The blocked sender's next attempt is refused with the user_dosnt_allow message.
        waitForDialog(post.getString(R.string.user_dosnt_allow));
    }

    @Test
    public void shareWritesTheCardAndOffersItThroughTheFileProvider() throws Exception {
        ReceivedMessageFragment received = receivedTab("card text");
        tap(received.recyclerView, 0, R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.alrenor.alrenor.fileprovider", uri.getAuthority());
        // The read grant lets the app chosen for sharing open the provider URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File card = new File(main.getCacheDir(), "images/" + received.adapter.getMessageId(0) + ".png");
        assertTrue(card.length() > 0);
        assertEquals("image/png", main.getContentResolver().getType(uri));
    }

    @Test
    public void footerFollowsTheRowsAndCollapsesAfterTheLastPage() throws Exception {
        ReceivedMessageFragment received = receivedTab(reversed(texts("m", 12, 1)));
        RecyclerView list = received.recyclerView;
        // After the last page the footer at position 12 is collapsed to zero height, not removed,
        // so the count stays 13.
        waitUntil(() -> row(list, 12).getLayoutParams().height == 0);
        assertEquals(13, received.adapter.getItemCount());
        assertEquals(R.id.footer, row(list, 12).getId());
        assertEquals("m1", text(list, 11));
        assertEquals(View.GONE, received.emptyView.getVisibility());
    }

    @Test
    public void actionsInTheFavoritesTabRefreshTheReceivedTab() throws Exception {
        ReceivedMessageFragment received = receivedTab("a", "b");
        FavoriteMessageFragment favorites = tab(main, FavoriteMessageFragment.class);
        // Row 1 is a, the older message; deleting it from the favorites tab must also remove it
        // from the received tab, leaving b.
        tap(received.recyclerView, 1, R.id.favorite);
        waitUntil(() -> favorites.adapter.getItemCount() == 2);
        tap(favorites.recyclerView, 0, R.id.delete);
        confirm(main.getString(R.string.confirm_delete));
        waitUntil(() -> favorites.adapter.getItemCount() == 0 && received.adapter.getItemCount() == 2);
        assertEquals("b", text(received.recyclerView, 0));
    }
}
