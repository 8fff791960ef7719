/*
 * Stores objects in the app's private SharedPreferences as Gson JSON, together with each object's
 * class name, an optional expiry time and a list flag, so get can rebuild the right type later.
 * Every save also posts the object as a sticky EventBus event. Keys saved for startup are kept in
 * a set that is itself stored under "startup". When the object is created, startup reads that set
 * back and re-posts each still valid value. init must run with a Context before getInstance()
 * returns anything but null.
 */
package com.alrenor.alrenor.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.alrenor.alrenor.api.user.CurrentUser;
import com.alrenor.alrenor.api.user.UserSession;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class DataCenter {

    @SuppressLint("StaticFieldLeak")
    private static DataCenter instance;

    /**
     * The Class adapters let the "_class" entries round-trip through Gson as class names.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(new ClassTypeAdapterFactory())
            .registerTypeAdapter(Class.class, new ClassTypeAdapter())
            .create();

    private SharedPreferences preferences;

    public static boolean isNewMessage = false;
    public static String comingFrom = null;

    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * With a null context nothing is set up, so preferences stays null and any later read or write
     * on that object throws NullPointerException.
     */
    private DataCenter(Context context) {
        if (context != null) {
            preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            setmFirebaseAnalytics(FirebaseAnalytics.getInstance(context));
            startup();
        }
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new DataCenter(context);
        }
    }

    // return instance if it exists
    public static DataCenter getInstance() {
        return instance;
    }

    // return instance if it exists else creates new one
    @NonNull
    public static DataCenter getInstance(Context context) {
        // When no instance exists, this builds a fresh DataCenter without storing it in instance,
        // so each such call reads preferences and re-posts startup events again.
        return instance != null ? instance : new DataCenter(context);
    }


    // current user
    public void saveUser(CurrentUser user) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user", gson.toJson(user));
        // No "user_expiration" is written, so get("user") treats the user as never expiring
        // because it reads the default -1.
        editor.putString("user_class", gson.toJson(user.getClass()));
        editor.apply();

        EventBus.getDefault().postSticky(user);
        // Adding "user" lets startup re-post the saved user as a sticky event on the next launch.
        startupKeys.add("user");
        saveAppStartupKeys();
    }

    public void saveUserSession(Object object, Long expirationDate) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("session", gson.toJson(object));
        editor.putString("session_class", gson.toJson(object.getClass()));
        // hasActiveSession compares the current time against this value, and get("session")
        // returns null once the value has passed.
        editor.putLong("session_expiration", expirationDate);
        editor.apply();

        EventBus.getDefault().postSticky(object);
        startupKeys.add("session");
        saveAppStartupKeys();

    }

    public Object getUserSession() {
        Object user = get("session");
        // Falls back to an empty UserSession when nothing is stored or the session has expired, so
        // callers never receive null.
        return user != null ? user : new UserSession();
    }


    /**
     * The keys stay in startupKeys. startup skips them because get returns null once their values
     * are gone. The sticky user and session are removed too, so no later subscriber receives them.
     */
    public void logout() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("user");
        editor.remove("user_class");
        editor.remove("session");
        editor.remove("session_class");
        editor.remove("session_expiration");
        editor.apply();
        EventBus.getDefault().removeStickyEvent(CurrentUser.class);
        EventBus.getDefault().removeStickyEvent(UserSession.class);
    }

    public void completeFirstLaunchGoal() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstTime", false);
        editor.apply();
    }

    public boolean isFistTime() {
        return preferences.getBoolean("isFirstTime", true);
    }


    public void setFirstTimeLogin(String userName) {
        // The list comes back as ArrayList<String> because save stored String as its element class
        // with the list flag set.
        ArrayList<String> name = (ArrayList<String>) get("FirstTimeLogin");
        if (name == null) {
            name = new ArrayList<>();
        }

        // A name that is already present is not added a second time.
        for (String str : name) {
            if (str.equals(userName))
                return;
        }
        name.add(userName);
        // The list is saved with no expiry, and saving also posts the whole list as a sticky
        // ArrayList event.
        DataCenter.getInstance()
                .save(name, "FirstTimeLogin");
    }

    /**
     * Returns true when no list is stored, when the list is empty or when the name is absent. It
     * returns false only for a name that setFirstTimeLogin has recorded.
     */
    public boolean isFistTimeLogin(String userName) {
        ArrayList<String> name = (ArrayList<String>) get("FirstTimeLogin");
        if (name == null || name.isEmpty()) {
            return true;
        }
        for (String str : name) {
            if (str.equals(userName)) {
                Log.i("firsttime/", "first time : " + str.equals(userName));
                return false;
            }
        }
        return true;
    }

    public boolean hasActiveSession() {
        // The default of -1 makes this false when no session expiry was ever saved.
        long sessionExpiry = preferences.getLong("session_expiration", -1);
        return System.currentTimeMillis() < sessionExpiry;
    }

    /**
     * Writes key, key + "_class" and key + "_expiration", plus key + "_isList" for non-empty
     * lists. For a list, the class entry holds the first element's class so get can rebuild an
     * ArrayList of that type. For example, saving [Foo, Foo] under "items" stores Foo's name and
     * sets items_isList to true.
     */
    public void save(Object object, String key, Long expirationDate) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key + "_expiration", expirationDate);
        editor.putString(key, gson.toJson(object));
        if (object instanceof List) {
            if (((List) object).size() > 0) {
                editor.putString(key + "_class", gson.toJson(((List) object).get(0).getClass()));
                editor.putBoolean(key + "_isList", true);
            } else {
                // An empty list gets the list's own class and no list flag, so get returns it as
                // that raw collection type.
                editor.putString(key + "_class", gson.toJson(object.getClass()));
            }
        } else
            editor.putString(key + "_class", gson.toJson(object.getClass()));

        editor.apply();
        // EventBus keeps sticky events per event class, so this replaces any earlier sticky object
        // of the same class.
        EventBus.getDefault().postSticky(object);
    }

    /**
     * @param object: object to save
     * @param key:    data key
     *                just save the data without checking for its expiration date
     */
    public void save(Object object, String key) {
        long no_expiryDate = -1;
        save(object, key, no_expiryDate);
    }

    /**
     * @param object: data to save
     * @param key:    static key for data storage
     *                save data for posting EventBus sticky posting during app startup
     */
    public void saveForAppStartup(Object object, String key) {
        long no_expiryDate = -1;
        save(object, key, no_expiryDate);
        // Adding the key makes startup re-post this value on the next launch, and the whole set is
        // rewritten each time.
        startupKeys.add(key);
        saveAppStartupKeys();
    }

    /**
     * @param object         data to be saved -> can be any of primitive type, class or List/ArrayList of class
     * @param key            data key identifier inside the preferences
     * @param expirationDate data expiration date
     */

    public void saveForAppStartup(Object object, String key, Long expirationDate) {
        save(object, key, expirationDate);
        startupKeys.add(key);
        saveAppStartupKeys();
    }


    public Object get(String key) {
        Object object = null;
        // An expiration of -1 means the entry never expires, and both save overloads that take no
        // date write -1.
        long expiryDate = preferences.getLong(key + "_expiration", -1);
        // if no expiration date is set or expiration time not reached
        if (expiryDate == -1 || System.currentTimeMillis() < expiryDate) {
            String objectJson = preferences.getString(key, "");
            if (!objectJson.equals("")) {
                String classJson = preferences.getString(key + "_class", "");
                boolean isList = preferences.getBoolean(key + "_isList", false);
                // if object is a list then get list ojb
                if (isList) {
                    // Builds the type ArrayList<E> from the stored element class so that Gson
                    // fills the list with E objects instead of generic maps.
                    Type klassType = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class,
                            gson.fromJson(classJson, Class.class));

                    object = gson.fromJson(objectJson, klassType);
                } else {
                    Class klass = gson.fromJson(classJson, Class.class);
                    object = gson.fromJson(objectJson, klass);
                }
            }
        }
        // Returns null for a missing key and for an expired one. Expired entries stay in
        // preferences until they are overwritten or cleared.
        return object;
    }


    public void clear() {
        SharedPreferences.Editor editor = preferences.edit();
        // Clears every key, including "startup" and "isFirstTime". completeFirstLaunchGoal then
        // writes isFirstTime back as false, so isFistTime stays false after a clear.
        editor.clear();
        editor.apply();
        EventBus.getDefault().removeAllStickyEvents();

        completeFirstLaunchGoal();
    }


    // app startup

    private Set<String> startupKeys = new HashSet<>(10);

    public void saveAppStartupKeys() {
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as a JSON array of key names under "startup".
        editor.putString("startup", gson.toJson(startupKeys));
        editor.apply();
    }

    private void startup() {
        String objectJson = preferences.getString("startup", "");
        Type type = new TypeToken<HashSet<String>>() {
        }.getType();
        // When "startup" was never written, Gson yields null here and the else branch replaces it
        // with an empty set. This runs from the constructor after the field initializers, so it
        // overwrites the initial empty set.
        startupKeys = gson.fromJson(objectJson, type);

        if (startupKeys != null) {
            for (String key : startupKeys) {
                // Keys whose values expired or were removed, for example by logout, read as null
                // and are skipped, but they stay in the set.
                Object object = get(key);
                if (object != null)
                    EventBus.getDefault().postSticky(object);
            }
        } else {
            startupKeys = new HashSet<>(10);
        }

    }

    public FirebaseAnalytics getmFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    public void setmFirebaseAnalytics(FirebaseAnalytics mFirebaseAnalytics) {
        this.mFirebaseAnalytics = mFirebaseAnalytics;
    }
}
