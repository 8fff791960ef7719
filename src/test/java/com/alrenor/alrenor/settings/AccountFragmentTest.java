/*
 * Checks the account settings form against the backend: editing name and email, refusing taken or
 * malformed emails, recovering from a timeout through the busy banner, and setting, replacing and
 * deleting the avatar from the gallery or the camera. MediaStoreStandIn, registered under the
 * media authority, backs each image Uri with a cache file so images can be read and written
 * through the content resolver. openAccount, type and message are shared with other settings
 * tests; results are checked on the server profile and on the user cached in DataCenter.
 */
package com.alrenor.alrenor.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alrenor.alrenor.AppTestBase;
import com.alrenor.alrenor.MainActivity;
import com.alrenor.alrenor.R;
import com.alrenor.alrenor.api.user.CurrentUser;
import com.alrenor.alrenor.helper.DataCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AccountFragmentTest extends AppTestBase {

    /** Stands in for the device's media store: each image is a file, written once, with its DATA path. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * The Uri id of an entry is its index plus one, so the first file added gets id 1; file()
         * relies on this.
         */
        final List<File> files = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // values are ignored; the name uses the count before adding, so the first insert makes
            // media0.jpg with id 1.
            return add(uri, new File(getContext().getCacheDir(), "media" + files.size() + ".jpg"));
        }

        /** The platform has a file given to a camera app scanned in, as a content Uri. */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // path names the file; its new Uri under the external images collection goes back in
            // the bundle under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(path)));
            return out;
        }

        /**
         * Registers stream suppliers on the shadow resolver so every open of the Uri gets a fresh
         * stream on the real file; a missing file becomes an IllegalStateException because the
         * supplier cannot throw the checked exception.
         */
        private Uri add(Uri uri, File file) {
            files.add(file);
            Uri item = ContentUris.withAppendedId(uri, files.size());
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try { return new FileOutputStream(file); } catch (FileNotFoundException e) { throw new IllegalStateException(e); }
            });
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(item, () -> {
                try { return new FileInputStream(file); } catch (FileNotFoundException e) { throw new IllegalStateException(e); }
            });
            return item;
        }

        /**
         * Reverses add's numbering: id 1 is index 0, and an unknown id throws
         * IndexOutOfBoundsException.
         */
        private File file(Uri uri) { return files.get((int) ContentUris.parseId(uri) - 1); }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored; the one row gives the file path in the
            // DATA column, the only column offered.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file(uri).getPath()});
            return cursor;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 1; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
    }

    /**
     * Writes a 60 by 40 PNG and closes the stream, so each stream passed in is used once.
     */
    private static void writeImage(OutputStream out) throws Exception {
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Waits for a non-empty email field, which shows the profile has been loaded into the form,
     * not just laid out.
     */
    static MainActivity openAccount(String name) throws Exception {
        MainActivity main = PrefFragmentTest.openSettings(name);
        passClickGuard();
        main.findViewById(R.id.account).performClick();
        waitUntil(() -> main.findViewById(R.id.ET_email) != null
                && ((TextView) main.findViewById(R.id.ET_email)).getText().length() > 0);
        return main;
    }

    /** Types as the keyboard does: focus, select all, commit. */
    static void type(EditText field, String text) {
        field.requestFocus();
        field.selectAll();
        // commitText replaces the selected text, so old content is overwritten, and cursor
        // position 1 leaves the cursor after the new text.
        field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void doneUpdatesNameAndEmail() throws Exception {
        String me = register(uniqueName());
        MainActivity main = openAccount(me);
        EditText name = main.findViewById(R.id.ET_username);
        EditText email = main.findViewById(R.id.ET_email);
        String newEmail = uniqueName() + "@mail.com";
        type(name, "Renamed");
        type(email, newEmail);
        // Focus leaves the email field, which the refusal test shows is when the email gets
        // checked; done is clicked only once it is enabled.
        name.requestFocus();
        waitUntil(MainActivity.done::isEnabled);
        passClickGuard();
        MainActivity.done.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && message(ShadowDialog.getLatestDialog()).equals(main.getString(R.string.user_updated_successfully)));
        // Reads the profile back from the server so the change is proved stored, not just shown.
        CurrentUser stored = api().getUserProfile().execute().body();
        assertEquals("Renamed", stored.getName());
        assertEquals(newEmail, stored.getEmail());
    }

    @Test
    public void takenOrInvalidEmailIsRefused() throws Exception {
        String me = register(uniqueName());
        String taken = register(uniqueName()) + "@mail.com";
        String alsoTaken = register(uniqueName()) + "@mail.com";
        MainActivity main = openAccount(me);
        EditText name = main.findViewById(R.id.ET_username);
        EditText email = main.findViewById(R.id.ET_email);
        String takenError = main.getString(R.string.email_already_exists);

        type(email, taken);
        name.requestFocus();
        // The taken-email error needs a server round trip, so it is awaited, and done stays
        // disabled while it shows.
        waitUntil(() -> email.getError() != null);
        assertEquals(takenError, email.getError().toString());
        assertFalse(MainActivity.done.isEnabled());

        type(email, alsoTaken);
        // Typing clears the error at once, before any focus change.
        assertNull(email.getError());
        passClickGuard();
        // Submitting a second taken email without leaving the field gets the same error from the
        // submit itself.
        MainActivity.done.performClick();
        waitUntil(() -> email.getError() != null);
        assertEquals(takenError, email.getError().toString());

        type(email, "bad@");
        name.requestFocus();
        assertEquals(main.getString(R.string.error_invalid_email), email.getError().toString());
        assertFalse(MainActivity.done.isEnabled());
        // The server still holds the registered address, name plus @mail.com, after all three
        // attempts.
        assertEquals(me + "@mail.com", api().getUserProfile().execute().body().getEmail());
    }

    @Test
    public void doneTimeoutShowsBusyBannerWhoseTryAgainUpdates() throws Exception {
        apiAt(backend.url());
        MainActivity main = openAccount(register(uniqueName()));
        type(main.findViewById(R.id.ET_username), "Renamed");
        View busy = main.findViewById(R.id.v_severOverLoad);
        // Holding the lock leaves the update unanswered until it times out and the banner shows;
        // the retry runs after release.
        synchronized (backend) {
            passClickGuard();
            MainActivity.done.performClick();
            waitUntil(() -> busy.getVisibility() == View.VISIBLE);
        }
        passClickGuard();
        main.findViewById(R.id.tv_tryAgain).performClick();
        // Polls the cached user so the check waits for the app to apply the retried update.
        waitUntil(() -> "Renamed".equals(user().getName()));
        assertEquals(View.GONE, busy.getVisibility());
    }

    @Test
    public void avatarFromGalleryFromCameraAndRemoved() throws Exception {
        // Permissions are granted up front so neither the picker nor the camera waits on a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        Uri picked = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        writeImage(RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(picked));
        MainActivity main = openAccount(register(uniqueName()));
        ShadowActivity shadow = shadowOf(main);

        passClickGuard();
        main.findViewById(R.id.edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitUntil(() -> user().getPhotoURL() != null);
        String fromGallery = api().getUserProfile().execute().body().getPhotoURL();
        assertEquals(fromGallery, user().getPhotoURL());

        passClickGuard();
        main.findViewById(R.id.edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        // Writes the image where the camera intent's EXTRA_OUTPUT points, as a camera app would;
        // the result then comes with no data intent.
        writeImage(main.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        // Waits for a URL different from the gallery one, then checks the server agrees.
        waitUntil(() -> !fromGallery.equals(user().getPhotoURL()));
        assertEquals(user().getPhotoURL(), api().getUserProfile().execute().body().getPhotoURL());

        passClickGuard();
        main.findViewById(R.id.edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_photo).performClick();
        // Deleting asks for confirmation first; ok on that dialog clears the URL locally and on
        // the server.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.confirm_delete_photo), message(confirm));
        confirm.findViewById(R.id.ok).performClick();
        waitUntil(() -> user().getPhotoURL() == null);
        assertNull(api().getUserProfile().execute().body().getPhotoURL());
    }

    @Test
    public void galleryAsksForTheStoragePermissionThenOpensThePicker() throws Exception {
        MainActivity main = openAccount(register(uniqueName()));
        passClickGuard();
        main.findViewById(R.id.edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
        // Without the storage permission, choosing a photo first asks for READ_EXTERNAL_STORAGE
        // alone.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(asked.requestCode, shadowOf(main).getNextStartedActivityForResult().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Grants, then delivers the answer as the platform would after the user allows; the pick
        // intent follows.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * The user object the app keeps in DataCenter under the key user.
     */
    private static CurrentUser user() {
        return (CurrentUser) DataCenter.getInstance().get("user");
    }
}
