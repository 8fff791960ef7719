/*
 * Gives a new user one plain message and eleven whose text starts with f, favorites the f messages
 * through the API, then expects the favorites tab to list f11 down to f1, newest first.
 */
package com.alrenor.alrenor.messages;

import com.alrenor.alrenor.api.message.ReceivedMessage;

import org.junit.Test;

public class FavoriteMessageFragmentTest extends MessageTestBase {

    @Test
    public void listsTheFavoritesPaged() throws Exception {
        String name = register(uniqueName());
        send(name, "plain");
        send(name, reversed(texts("f", 11, 1)));
        signIn(name);
        // Twelve messages need two pages of ten, so pages 0 and 1 are both scanned.
        for (int page = 0; page < 2; page++) {
            for (ReceivedMessage message : messageApi().received(page).execute().body()) {
                if (message.getText().startsWith("f")) messageApi().favorite(message.getMessageID(), true).execute();
            }
        }
        FavoriteMessageFragment favorites = tab(openMain(), FavoriteMessageFragment.class);
        assertPages(favorites.recyclerView, texts("f", 11, 1));
    }
}
