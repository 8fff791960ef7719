/*
 * Checks the search tab against a backend seeded with users sharing a fresh prefix: typing lists
 * matches in pages, scrolling loads the next page, repeats and stale answers leave no duplicate
 * rows, a timeout shows a busy panel, and a tapped row opens the post screen for that user.
 * openSearch and type wrap the shared steps of opening the tab and typing with time for posted
 * work to run.
 */
package com.alrenor.alrenor.search;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alrenor.alrenor.AppTestBase;
import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.messages.PostMessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import okhttp3.OkHttpClient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchFragmentTest extends AppTestBase {

    private static MainActivity openSearch() throws Exception {
        signIn(register(uniqueName()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> MainActivity.currentUser != null);
        passClickGuard();
        main.findViewById(R.id.tab_search).performClick();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    private static void type(EditText box, String text) {
        box.setText(text);
        // Advances the main looper 200 ms so work the text change posts, up to that delay, runs
        // before the caller checks the list.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void typingListsUsersScrollingLoadsMoreTheSameQueryAgainSearchesAgainAndTapOpensPostScreen() throws Exception {
        String prefix = uniqueName() + "q";
        // Users are prefix0 to prefix11. Counts include one row beyond the matched users: a first
        // page reads 11, all twelve read 13, and prefix plus 11, matching one user, reads 2.
        for (int i = 0; i < 12; i++) register(prefix + i);
        MainActivity main = openSearch();
        EditText box = main.findViewById(R.id.etSearch);
        RecyclerView list = main.findViewById(R.id.list);

        type(box, prefix);
        waitUntil(() -> list.getAdapter().getItemCount() >= 11);
        list.scrollBy(0, 5000);
        waitUntil(() -> list.getAdapter().getItemCount() == 13);

        // A two-character query is expected to empty the list, so the next full-prefix search must
        // rebuild from the first page rather than add to old rows.
        type(box, prefix.substring(0, 2));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_list).getVisibility());
        type(box, prefix);
        waitUntil(() -> list.getAdapter().getItemCount() >= 11);
        list.scrollBy(0, 5000);
        waitUntil(() -> list.getAdapter().getItemCount() == 13);

        type(box, prefix + "11");
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(prefix + "11", ((TextView) row.findViewById(R.id.subdomain)).getText().toString());
        passClickGuard();
        row.findViewById(R.id.root_view).performClick();
        Intent next = nextStarted(main);
        PostMessageActivity post = Robolectric.buildActivity(PostMessageActivity.class, next).setup().get();
        assertEquals("Name " + prefix + "11", ((TextView) post.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void anOlderAnswerOrTheSearchKeyListsNoRowTwice() throws Exception {
        String prefix = uniqueName() + "q";
        for (int i = 0; i < 12; i++) register(prefix + i);
        MainActivity main = openSearch();
        EditText box = main.findViewById(R.id.etSearch);
        RecyclerView list = main.findViewById(R.id.list);
        // While the lock is held the prefix search goes out unanswered, and the box changes to
        // prefix plus 1 without idling, so the newer search is still waiting on the looper.
        synchronized (backend) {
            type(box, prefix);
            box.setText(prefix + "1");
        }
        // The older answer arrives before the newer search starts.
        OkHttpClient client = (OkHttpClient) AlrenorService.getInstance().getRetrofitAPIHandler().callFactory();
        while (client.dispatcher().runningCallsCount() > 0) Thread.sleep(10);
        shadowOf(getMainLooper()).idle();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        settle();
        // prefix1, prefix10 and prefix11 plus the extra row make 4; rows kept from the older
        // prefix answer would raise it.
        assertEquals(4, list.getAdapter().getItemCount());

        type(box, prefix);
        settle();
        assertEquals(11, list.getAdapter().getItemCount());
        passClickGuard();
        // The search key repeats the current query; the count staying 11 means the new answer
        // replaces rows instead of being appended.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void timeoutShowsBusyPanelWhoseTryAgainSearches() throws Exception {
        String name = register(uniqueName() + "q");
        apiAt(backend.url());
        MainActivity main = openSearch();
        RecyclerView list = main.findViewById(R.id.list);
        View busy = main.findViewById(R.id.v_severOverLoad);
        // Holding the lock keeps the request unanswered until it times out and the busy panel
        // shows; Try again can only succeed once it is released.
        synchronized (backend) {
            type(main.findViewById(R.id.etSearch), name);
            waitUntil(() -> busy.getVisibility() == View.VISIBLE);
        }
        assertEquals(0, list.getAdapter().getItemCount());
        passClickGuard();
        main.findViewById(R.id.tv_tryAgain).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, busy.getVisibility());
    }
}
