/*
 * Builds a single Retrofit for the app. Its OkHttp interceptor reads the current token on every
 * request, and its Gson turns Dates to and from UTC text. getInstance creates the object lazily on
 * the first call, and all callers then share it. setToken and removeToken affect only requests
 * sent after the call.
 */
package com.alrenor.alrenor.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the whole app. While a token is set, every request carries it as the
 * Authorization header ("type token", e.g. "Bearer abc").
 */
public class AlrenorService {

    /**
     * Dates travel as ISO-8601 in UTC, e.g. "2018-05-01T13:45:00Z".
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Stays null until the first getInstance call.
     */
    private static AlrenorService instance;

    private final Retrofit retrofit;
    /**
     * volatile, because setToken may run on one thread while the interceptor reads the token on
     * OkHttp's threads.
     */
    private volatile String token;

    private AlrenorService() {
        // The server's address is a setting, read once.
        String baseUrl = System.getProperty("alrenor.api.url", "http://localhost:8080/");
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Copied to a local first, so a removeToken that runs between the check
                        // and the use cannot put a null header on the request.
                        String header = token;
                        if (header != null) {
                            // header() replaces any Authorization header the request already has,
                            // instead of adding a second one.
                            request = request.newBuilder().header("Authorization", header).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        // nullSafe writes a null Date as JSON null and reads JSON null back as null, without
        // calling read or write.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                    @Override
                    public void write(JsonWriter out, Date date) throws IOException {
                        // Each call gets a new formatter, because SimpleDateFormat is not
                        // thread-safe and calls can run on several threads.
                        out.value(dateFormat().format(date));
                    }

                    @Override
                    public Date read(JsonReader in) throws IOException {
                        String text = in.nextString();
                        try {
                            return dateFormat().parse(text);
                        } catch (ParseException e) {
                            // Text that does not match the pattern makes the conversion, and with
                            // it the call, fail. The exception carries the raw string.
                            throw new JsonParseException(text, e);
                        }
                    }
                }.nullSafe())
                .create();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * synchronized, so two threads calling at the same time cannot each build an instance.
     */
    public static synchronized AlrenorService getInstance() {
        if (instance == null) {
            instance = new AlrenorService();
        }
        return instance;
    }

    public Retrofit getRetrofitAPIHandler() {
        return retrofit;
    }

    /**
     * @param token the whole header value: token type, a space, then the access token
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void removeToken() {
        token = null;
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // With UTC fixed, 13:45 UTC prints as 13:45 whatever the device's time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
