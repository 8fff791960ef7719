/*
 * Tests the messages screen's tabs and how they load. The received tab pages newest first, and a
 * pull reloads from page one. Every tab shows its empty view when empty. An unauthorized token
 * leads back to sign in. A server error or busy answer is asked once, not again at once. A timeout
 * shows the overload panel, whose try-again reloads. apiAt points the API at a local failing
 * server or an unused port.
 */
package com.alrenor.alrenor.messages;

import android.view.View;

import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.auth.AuthActivity;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReceivedMessageFragmentTest extends MessageTestBase {

    @Test
    public void pagesNewestFirstAndPullStartsOver() throws Exception {
        String name = register(uniqueName());
        // Sent m1 first, so the list should read m12 to m1: ten on the first page, two more once
        // scrolled.
        send(name, reversed(texts("m", 12, 1)));
        signIn(name);
        ReceivedMessageFragment received = tab(openMain(), ReceivedMessageFragment.class);
        assertPages(received.recyclerView, texts("m", 12, 1));

        send(name, "m13");
        // Scrolling to the top first, since the refresh layout only takes a downward drag when its
        // list cannot scroll further up.
        row(received.recyclerView, 0);
        pull(received.swipeContainer);
        // The pull reloads only page one: ten messages plus the footer, with m13 first.
        waitUntil(() -> received.adapter.getItemCount() == 11);
        assertEquals("m13", text(received.recyclerView, 0));
    }

    @Test
    public void everyTabShowsItsEmptyViewWhenItHasNone() throws Exception {
        signIn(register(uniqueName()));
        MainActivity main = openMain();
        ReceivedMessageFragment received = tab(main, ReceivedMessageFragment.class);
        FavoriteMessageFragment favorite = tab(main, FavoriteMessageFragment.class);
        SentMessageFragment sent = tab(main, SentMessageFragment.class);
        waitUntil(() -> received.emptyView.getVisibility() == View.VISIBLE
                && favorite.emptyView.getVisibility() == View.VISIBLE && sent.emptyView.getVisibility() == View.VISIBLE);
        // With nothing to show, each adapter has no rows at all, not even the footer.
        assertEquals(0, received.adapter.getItemCount() + favorite.adapter.getItemCount() + sent.adapter.getItemCount());
        assertEquals(View.GONE, received.inProgressIndicator.getVisibility());
    }

    @Test
    public void unauthorizedReturnsToSignIn() throws Exception {
        signIn(register(uniqueName()));
        // This token makes requests unauthorized; MainActivity must start AuthActivity and finish.
        AlrenorService.getInstance().setToken("Bearer expired");
        MainActivity main = openMain();
        assertEquals(AuthActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void serverErrorsAndBusyAnswersAreNotAskedAgainAtOnce() throws Exception {
        signIn(register(uniqueName()));
        // Counts requests per path; every request gets the status held in the one-element array,
        // which the test changes between phases, and no body (length -1).
        Map<String, AtomicInteger> asked = new ConcurrentHashMap<>();
        int[] status = {500};
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            asked.computeIfAbsent(ex.getRequestURI().getPath(), path -> new AtomicInteger()).incrementAndGet();
            ex.sendResponseHeaders(status[0], -1);
            ex.close();
        });
        failing.start();
        try {
            apiAt("http://127.0.0.1:" + failing.getAddress().getPort() + "/");
            MainActivity main = openMain();
            ReceivedMessageFragment received = tab(main, ReceivedMessageFragment.class);
            FavoriteMessageFragment favorite = tab(main, FavoriteMessageFragment.class);
            waitUntil(() -> received.emptyView.getVisibility() == View.VISIBLE && favorite.emptyView.getVisibility() == View.VISIBLE);
            // settle runs before counting so any retry would already have come; one request per
            // tab means a 500 is not asked again.
            settle();
            assertEquals(1, asked.get("/messages/received").get());
            assertEquals(1, asked.get("/messages/favorited").get());

            // A 503 should show the overload panel; each tab's count rises by exactly one, from
            // the new activity only.
            status[0] = 503;
            MainActivity busy = openMain();
            ReceivedMessageFragment busyReceived = tab(busy, ReceivedMessageFragment.class);
            FavoriteMessageFragment busyFavorite = tab(busy, FavoriteMessageFragment.class);
            waitUntil(() -> busyReceived.vServerOverLoad.getVisibility() == View.VISIBLE
                    && busyFavorite.vServerOverLoad.getVisibility() == View.VISIBLE);
            settle();
            assertEquals(2, asked.get("/messages/received").get());
            assertEquals(2, asked.get("/messages/favorited").get());
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void timeoutShowsTheOverloadPanelAndTryAgainReloads() throws Exception {
        String name = register(uniqueName());
        send(name, "a");
        signIn(name);
        ReceivedMessageFragment received;
        // The socket is bound but never accepts, so requests connect and then get no answer until
        // they time out.
        try (ServerSocket silent = new ServerSocket(0)) {
            apiAt("http://127.0.0.1:" + silent.getLocalPort() + "/");
            received = tab(openMain(), ReceivedMessageFragment.class);
            waitUntil(() -> received.vServerOverLoad.getVisibility() == View.VISIBLE);
        }
        // Once the socket is closed and backToStandIn is called, try again must reload: one
        // message plus footer, with the panel hidden.
        backToStandIn();
        passClickGuard();
        received.vTryAgain.performClick();
        waitUntil(() -> received.adapter.getItemCount() == 2 && received.vServerOverLoad.getVisibility() == View.GONE);
        assertEquals("a", text(received.recyclerView, 0));
    }
}
