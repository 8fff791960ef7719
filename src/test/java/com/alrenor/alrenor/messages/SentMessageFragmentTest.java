/*
 * Checks that the sent-messages tab pages through exactly the texts the signed-in user sent; the
 * received message, sent to name before name signs in, is left out of the expected pages.
 */
package com.alrenor.alrenor.messages;

import org.junit.Test;

public class SentMessageFragmentTest extends MessageTestBase {

    @Test
    public void listsTheSentMessagesPaged() throws Exception {
        String name = register(uniqueName());
        String friend = register(uniqueName());
        send(name, "received");
        signIn(name);
        send(friend, reversed(texts("s", 11, 1)));
        SentMessageFragment sent = tab(openMain(), SentMessageFragment.class);
        assertPages(sent.recyclerView, texts("s", 11, 1));
    }
}
