package com.alrenor.alrenor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrenor.alrenor.api.AlrenorService;
import com.alrenor.alrenor.api.request.RegistrationRequest;
import com.alrenor.alrenor.api.user.AuthAPI;
import com.alrenor.alrenor.api.user.UserSession;
import com.alrenor.alrenor.helper.DataCenter;
import com.alrenor.alrenor.helper.Expiration;
import com.alrenor.stub.BackendStub;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.SocketFactory;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the backend stand-in, started once per sandbox on a free local port, and
 * resets the app's static state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendStub backend;
    private static Retrofit standIn;
    private static final AtomicInteger names = new AtomicInteger();

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = BackendStub.start(0);
            System.setProperty("alrenor.api.url", backend.url());
            // As on a device, Retrofit answers run on the main looper (Retrofit does so by itself
            // only on Dalvik).
            standIn = AlrenorService.getInstance().getRetrofitAPIHandler()
                    .newBuilder().callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r)).build();
        }
        backToStandIn();
        // Click guards compare with elapsedRealtime, which starts near 0 under Robolectric.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @After
    public void resetStatics() throws Exception {
        settle();
        AlrenorService.getInstance().removeToken();
        setStatic(DataCenter.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        MainActivity.currentUser = null;
        MainActivity.isRunning = true;
    }

    protected static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A name no other test has used in this run: letters and digits only. */
    protected static String uniqueName() {
        return "user" + names.incrementAndGet() + (System.nanoTime() % 100000);
    }

    /** Registers an account on the stand-in through the app's own API; the password is "secret1". */
    protected static String register(String name) throws Exception {
        RegistrationRequest request = new RegistrationRequest();
        request.email = name + "@mail.com";
        request.subdomain = name;
        request.password = "secret1";
        request.name = "Name " + name;
        assertTrue(api().register(request).execute().body().status);
        return name;
    }

    /** Signs in as the app does after a password grant: token, session and Authorization header. */
    protected static UserSession signIn(String name) throws Exception {
        UserSession session = api().getLoginToken(name, "secret1", "password", "offline_access").execute().body();
        String token = session.getTokenType() + " " + session.getAccessToken();
        DataCenter.getInstance().save(token, "token");
        DataCenter.getInstance().saveUserSession(session, Expiration.inMins(session.getExpiresIn() / 60));
        AlrenorService.getInstance().setToken(token);
        return session;
    }

    protected static AuthAPI api() {
        return AlrenorService.getInstance().getRetrofitAPIHandler().create(AuthAPI.class);
    }

    /**
     * Runs the main looper until the condition holds, as answers arrive on OkHttp's threads; a
     * frame's time passes at each turn, so that layouts run meanwhile, as they do on a device.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /**
     * Points the app at a server with one second to read each answer. The sockets, new for each
     * call, leave that limit to OkHttp's own watchdog, so a held answer fails with "timeout" every
     * time, as the screens expect, and never with the socket's own "Read timed out".
     */
    protected static void apiAt(String url) throws Exception {
        OkHttpClient client = ((OkHttpClient) standIn.callFactory()).newBuilder()
                .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
                .readTimeout(1, TimeUnit.SECONDS).socketFactory(new SocketFactory() {
                    @Override
                    public Socket createSocket() {
                        return new Socket() {
                            @Override
                            public void setSoTimeout(int timeout) {
                            }
                        };
                    }

                    @Override
                    public Socket createSocket(String host, int port) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public Socket createSocket(String host, int port, InetAddress local, int localPort) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public Socket createSocket(InetAddress host, int port) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) {
                        throw new UnsupportedOperationException();
                    }
                }).build();
        setApi(standIn.newBuilder().baseUrl(url).client(client).build());
    }

    protected static void backToStandIn() throws Exception {
        setApi(standIn);
    }

    private static void setApi(Retrofit retrofit) throws Exception {
        Field field = AlrenorService.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        field.set(AlrenorService.getInstance(), retrofit);
    }

    /** Lets the requests in flight answer, so none lands in a later test. */
    protected static void settle() throws Exception {
        OkHttpClient client = (OkHttpClient) AlrenorService.getInstance().getRetrofitAPIHandler().callFactory();
        waitUntil(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(getMainLooper()).idle();
    }

    /** The next activity that the given one started, waited for. */
    protected static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Whether the view or one inside it shows the text, as a snackbar or a dialog does. */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Moves the clock past the click guards. */
    protected static void passClickGuard() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** No network: the active network is gone and the owner's authAPI calls a port nothing listens on. */
    protected static void goOffline(Object owner) throws Exception {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Field api = owner.getClass().getDeclaredField("authAPI");
        api.setAccessible(true);
        api.set(owner, AlrenorService.getInstance().getRetrofitAPIHandler().newBuilder()
                .baseUrl("http://127.0.0.1:" + port + "/").build().create(AuthAPI.class));
    }

    /** The push token the stand-in keeps for the account with this e-mail (read from its memory). */
    protected static String deviceTokenOf(String email) throws Exception {
        Field accounts = BackendStub.class.getDeclaredField("accounts");
        accounts.setAccessible(true);
        for (Object account : (java.util.List<?>) accounts.get(backend)) {
            Field mail = account.getClass().getDeclaredField("email");
            Field token = account.getClass().getDeclaredField("deviceToken");
            mail.setAccessible(true);
            token.setAccessible(true);
            if (email.equals(mail.get(account))) return (String) token.get(account);
        }
        return null;
    }
}
