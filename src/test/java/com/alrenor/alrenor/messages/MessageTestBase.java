package com.alrenor.alrenor.messages;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrenor.alrenor.AppTestBase;
import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.message.MessageAPI;
import com.alrenor.alrenor.api.request.MessageRequest;
import com.alrenor.alrenor.api.user.UserAPI;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;


import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

abstract class MessageTestBase extends AppTestBase {
    /** FileProvider keeps each authority's folders for the process; every test has its own. */
    @Before
    public void forgetFileProviderPaths() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static MessageAPI messageApi() {
        return AlrenorService.getInstance().getRetrofitAPIHandler().create(MessageAPI.class);
    }

    static int userId(String name) throws Exception {
        return AlrenorService.getInstance().getRetrofitAPIHandler().create(UserAPI.class)
                .getUserProfile(name).execute().body().getUserID();
    }

    /** Sends the texts in order to the user, as whoever is signed in (a visitor when no one is). */
    static void send(String to, String... texts) throws Exception {
        backend.setMessageGapSeconds(0);
        MessageRequest request = new MessageRequest();
        request.recipientId = userId(to);
        for (String text : texts) {
            request.text = text;
            assertTrue(messageApi().send(request).execute().body().getStatus() <= 1);
        }
        backend.setMessageGapSeconds(30);
    }

    static String[] texts(String prefix, int newest, int oldest) {
        String[] texts = new String[newest - oldest + 1];
        for (int i = 0; i < texts.length; i++) texts[i] = prefix + (newest - i);
        return texts;
    }

    static String[] reversed(String[] texts) {
        String[] out = new String[texts.length];
        for (int i = 0; i < texts.length; i++) out[i] = texts[texts.length - 1 - i];
        return out;
    }

    static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The post screen that MainActivity opens for a profile link to the user. */
    static ActivityController<PostMessageActivity> openPostScreen(String to) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("subdomain", to)).setup().get();
        return Robolectric.buildActivity(PostMessageActivity.class, nextStarted(main)).setup();
    }

    /** The page of the messages screen's pager that holds the given tab. */
    static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.content);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f.getClass() == type) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    static void layout() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row at the position, scrolled into view (scrolling down loads the pages up to it). */
    static View row(RecyclerView list, int position) throws Exception {
        waitUntil(() -> {
            list.scrollToPosition(Math.min(position, list.getAdapter().getItemCount() - 1));
            layout();
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the message at the position, once that row is a message and not the footer. */
    static String text(RecyclerView list, int position) throws Exception {
        waitUntil(() -> row(list, position).findViewById(R.id.body) != null);
        return ((TextView) row(list, position).findViewById(R.id.body)).getText().toString();
    }

    /** The list shows these texts in this order: ten first, the rest as it is scrolled down. */
    static void assertPages(RecyclerView list, String... texts) throws Exception {
        waitUntil(() -> list.getAdapter().getItemCount() == Math.min(texts.length, 10) + 1);
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], text(list, i));
        }
        assertEquals(texts.length + 1, list.getAdapter().getItemCount());
    }

    /** Taps the view in the row at the position, once the list has loaded its last page. */
    static void tap(RecyclerView list, int position, int id) throws Exception {
        waitUntil(() -> !((ReceivedMessagesAdapterNative) list.getAdapter()).showLoader);
        passClickGuard();
        row(list, position).findViewById(id).performClick();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogMessage() {
        return ((TextView) latestDialog().findViewById(R.id.message)).getText().toString();
    }

    /** Waits for a dialog showing the message, as WarningDialog and ConfirmDialog show it. */
    static void waitForDialog(String message) throws Exception {
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.message) != null && message.equals(dialogMessage()));
    }

    static void confirm(String question) throws Exception {
        waitForDialog(question);
        latestDialog().findViewById(R.id.ok).performClick();
    }

    /**
     * A downward drag on the refresh layout, then the end of its spinner's animation, which only a
     * drawn frame delivers and Robolectric draws none.
     */
    static void pull(ViewGroup view) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 5 + i * 80, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 805, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                animationEnd.invoke(view.getChildAt(i));
            }
        }
    }
}
