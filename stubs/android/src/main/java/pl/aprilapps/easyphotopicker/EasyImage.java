/*
 * Local stand-in for EasyImage (1.x static API) of the EasyImage library
 * (pl.aprilapps.easyphotopicker), which no registry serves for this build. Written from this
 * app's calls only: openCameraForImage(Activity, int), openGallery(Activity, int),
 * openChooserWithGallery(Activity, String, int), handleActivityResult(...) with Callbacks,
 * ImageSource, lastlyTakenButCanceledPhoto(Context).
 * The open* methods start the system intents; handleActivityResult turns their results into a
 * File in the app's cache folder "EasyImage" and hands it to the callbacks. The int "type" the
 * caller passes is kept and given back with the result.
 */
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class EasyImage {

    private static final int REQ_CHOOSER = 7301;
    private static final int REQ_GALLERY = 7302;
    private static final int REQ_CAMERA = 7303;

    private static final String PREFS = "pl.aprilapps.easyphotopicker.state";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CAMERA_FILE = "camera_file";

    public enum ImageSource {
        GALLERY,
        DOCUMENTS,
        CAMERA
    }

    public interface Callbacks {

        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagesPicked(List<File> imageFiles, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    private EasyImage() {
    }

    public static void openCameraForImage(Activity activity, int type) {
        activity.startActivityForResult(cameraIntent(activity, type), REQ_CAMERA);
    }

    public static void openGallery(Activity activity, int type) {
        prefs(activity).edit().putInt(KEY_TYPE, type).apply();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQ_GALLERY);
    }

    /** A chooser of the apps that give an image, with the camera offered beside them. */
    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        Intent camera = cameraIntent(activity, type);
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(gallery, chooserTitle);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        activity.startActivityForResult(chooser, REQ_CHOOSER);
    }

    /**
     * Handles the results of the open* methods and ignores every other request code. A picked or
     * photographed image reaches onImagesPicked as a file in the cache folder; a result other
     * than RESULT_OK reaches onCanceled.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data,
                                            Activity activity, Callbacks callbacks) {
        if (requestCode != REQ_CHOOSER && requestCode != REQ_GALLERY && requestCode != REQ_CAMERA) {
            return;
        }
        SharedPreferences prefs = prefs(activity);
        int type = prefs.getInt(KEY_TYPE, 0);
        Uri picked = pickedUri(activity, data);
        ImageSource source;
        if (requestCode == REQ_CAMERA) {
            source = ImageSource.CAMERA;
        } else if (requestCode == REQ_GALLERY) {
            source = ImageSource.GALLERY;
        } else if (resultCode == Activity.RESULT_OK && picked == null) {
            // From the chooser, an OK without picked content is the camera's answer.
            source = ImageSource.CAMERA;
        } else {
            source = ImageSource.GALLERY;
        }

        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type);
            return;
        }

        File file;
        try {
            if (source == ImageSource.CAMERA) {
                String path = prefs.getString(KEY_CAMERA_FILE, null);
                file = path == null ? null : new File(path);
                if (file == null || !file.exists() || file.length() == 0) {
                    throw new IOException("The camera gave no photo");
                }
            } else {
                if (picked == null) {
                    throw new IOException("No image was picked");
                }
                file = copyToCache(activity, picked);
            }
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, type);
            return;
        }
        prefs.edit().remove(KEY_CAMERA_FILE).apply();
        List<File> files = new ArrayList<>();
        files.add(file);
        callbacks.onImagesPicked(files, source, type);
    }

    /** The photo file of the last camera request that gave no picked image, if it exists. */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        String path = prefs(context).getString(KEY_CAMERA_FILE, null);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Records the type and a new photo file, and returns the camera intent that writes it. */
    private static Intent cameraIntent(Context context, int type) {
        File photo = new File(CameraOutputProvider.folder(context),
                "camera_" + System.currentTimeMillis() + ".jpg");
        prefs(context).edit()
                .putInt(KEY_TYPE, type)
                .putString(KEY_CAMERA_FILE, photo.getAbsolutePath())
                .apply();
        Uri output = CameraOutputProvider.uriFor(context, photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.setClipData(ClipData.newRawUri("", output));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** The content a gallery or document app handed back; null for none or the camera's own. */
    private static Uri pickedUri(Context context, Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getData();
        ClipData clip = data.getClipData();
        if (uri == null && clip != null && clip.getItemCount() > 0) {
            uri = clip.getItemAt(0).getUri();
        }
        if (uri == null || CameraOutputProvider.isOwnUri(context, uri)) {
            return null;
        }
        return uri;
    }

    private static File copyToCache(Context context, Uri uri) throws IOException {
        String extension = null;
        String mimeType = context.getContentResolver().getType(uri);
        if (mimeType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }
        if (extension == null) {
            extension = "jpg";
        }
        File file = new File(CameraOutputProvider.folder(context),
                "picked_" + System.currentTimeMillis() + "." + extension);
        try (InputStream in = openInput(context, uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }

    private static InputStream openInput(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }
}
