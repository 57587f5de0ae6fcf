/*
 * Local stand-in for the crop screen of the edmodo android-image-cropper library, which no
 * registry serves for this build. It shows no crop UI: it decodes the image to check it is one,
 * copies the whole image as picked to the output uri (nothing to do when both are the same), and
 * finishes with RESULT_OK and the output uri for CropImage.getActivityResult. When the image
 * cannot be read or written it finishes with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the error.
 * Must be declared in the app's manifest.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri source = request.getParcelableExtra(CropImage.EXTRA_SOURCE_URI);
        Uri output = request.getParcelableExtra(CropImage.EXTRA_OUTPUT_URI);
        if (output == null) {
            output = source;
        }
        Intent result = new Intent();
        try {
            if (source == null) {
                throw new IOException("No image to crop");
            }
            checkIsImage(source);
            if (!source.equals(output)) {
                copy(source, output);
            }
            result.setData(output);
            result.putExtra(CropImage.EXTRA_RESULT_URI, output);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private void checkIsImage(Uri uri) throws IOException {
        // A reduced decode is enough to know the data is an image.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        Bitmap bitmap;
        try (InputStream in = openInput(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Not a readable image: " + uri);
        }
        bitmap.recycle();
    }

    private void copy(Uri from, Uri to) throws IOException {
        try (InputStream in = openInput(from); OutputStream out = openOutput(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private InputStream openInput(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileOutputStream(new File(uri.getPath()));
        }
        OutputStream out = getContentResolver().openOutputStream(uri, "wt");
        if (out == null) {
            throw new IOException("Cannot write " + uri);
        }
        return out;
    }
}
