/*
 * Tests OptionDialog, the per-message menu, against the backend. Report, delete, share and exit
 * each close the dialog. Their effects are checked through the server's received list, the next
 * started activity and the cached PNG. open builds the dialog from a message id and body text with
 * no list. The second test passes the list, position and row view instead, and expects the shared
 * picture to have that row's size.
 */
package com.alrenor.alrenor.messages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.message.ReceivedMessage;

import org.junit.Test;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OptionDialogTest extends MessageTestBase {

    @Test
    public void reportDeleteShareAndExit() throws Exception {
        String name = register(uniqueName());
        send(name, "first", "second");
        signIn(name);
        MainActivity main = openMain();
        List<ReceivedMessage> messages = messageApi().received(0).execute().body();
        // The received list is newest first, so index 0 is second and index 1 is first; appending
        // an empty string turns each id into a String.
        String second = messages.get(0).getMessageID() + "", first = messages.get(1).getMessageID() + "";

        OptionDialog dialog = open(main, second, "second");
        dialog.findViewById(R.id.report).performClick();
        assertFalse(dialog.isShowing());
        // The success message appears in a separate dialog after the menu has closed.
        waitForDialog(main.getString(R.string.report_successfully));

        dialog = open(main, first, "first");
        dialog.findViewById(R.id.delete).performClick();
        assertFalse(dialog.isShowing());
        confirm(main.getString(R.string.confirm_delete));
        // Deletion happens only after the confirm dialog's OK; the server then holds one message,
        // the second.
        waitUntil(() -> messageApi().received(0).execute().body().size() == 1);
        assertEquals("second", messageApi().received(0).execute().body().get(0).getText());

        dialog = open(main, second, "second");
        dialog.findViewById(R.id.share).performClick();
        // Share starts a chooser whose wrapped intent carries the image URI; the file is
        // images/<id>.png under the cache directory.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("sa.dalroren.alrenor.fileprovider", uri.getAuthority());
        assertTrue(new File(main.getCacheDir(), "images/" + second + ".png").length() > 0);
        assertEquals("image/png", main.getContentResolver().getType(uri));
        assertFalse(dialog.isShowing());

        dialog = open(main, second, "second");
        dialog.findViewById(R.id.exit).performClick();
        waitUntil(() -> true);
        assertFalse(dialog.isShowing());
        // Exit only closes the menu: the latest dialog is still this one and no activity was
        // started.
        assertSame(dialog, latestDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void shareWithTheMessageViewSharesAPictureOfThatView() throws Exception {
        String name = register(uniqueName());
        send(name, "shown");
        signIn(name);
        MainActivity main = openMain();
        ReceivedMessageFragment received = tab(main, ReceivedMessageFragment.class);
        // Two items: the one message plus the footer row.
        waitUntil(() -> received.adapter.getItemCount() == 2);
        View view = row(received.recyclerView, 0);
        String id = received.adapter.getMessageId(0) + "";
        OptionDialog dialog = new OptionDialog(main, id, received.recyclerView, 0, view);
        dialog.show();
        dialog.findViewById(R.id.share).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT) != null);
        Bitmap card = BitmapFactory.decodeFile(new File(main.getCacheDir(), "images/" + id + ".png").getPath());
        // The card is a picture of the given row view, so its size equals the row's width and
        // height.
        assertEquals(view.getWidth(), card.getWidth());
        assertEquals(view.getHeight(), card.getHeight());
    }

    private static OptionDialog open(MainActivity main, String id, String body) {
        // Null list and position 0, with the body text where the other test passes a row view.
        OptionDialog dialog = new OptionDialog(main, id, null, 0, body);
        dialog.show();
        return dialog;
    }
}
