/*
 * Local stand-in for CropImage of the edmodo android-image-cropper library, which no registry
 * serves for this build. Written from this app's calls only (utils/Utils.kt):
 * CropImage.activity(uri).setOutputUri(..).setFixAspectRatio(..).setGuidelines(..).start(activity),
 * CROP_IMAGE_ACTIVITY_REQUEST_CODE, CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and
 * getActivityResult(intent) with getUri()/getError().
 * start() opens CropImageActivity (this stand-in's own), which hands the whole image back.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    /** Request code of the crop screen, seen again in the caller's onActivityResult. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 7311;

    /** Result code the crop screen finishes with when it could not produce the image. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 7312;

    static final String EXTRA_SOURCE_URI = "com.theartofdev.edmodo.cropper.SOURCE_URI";
    static final String EXTRA_OUTPUT_URI = "com.theartofdev.edmodo.cropper.OUTPUT_URI";
    static final String EXTRA_FIX_ASPECT_RATIO = "com.theartofdev.edmodo.cropper.FIX_ASPECT_RATIO";
    static final String EXTRA_GUIDELINES = "com.theartofdev.edmodo.cropper.GUIDELINES";
    static final String EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI";
    static final String EXTRA_RESULT_ERROR = "com.theartofdev.edmodo.cropper.RESULT_ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result carried by the crop screen's result intent, or null when there is no intent. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getParcelableExtra(EXTRA_RESULT_URI);
        Exception error = (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR);
        return new ActivityResult(uri, error);
    }

    public static final class ActivityBuilder {

        private final Uri source;
        private Uri output;
        private boolean fixAspectRatio;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setOutputUri(Uri outputUri) {
            this.output = outputUri;
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE_URI, source);
            intent.putExtra(EXTRA_OUTPUT_URI, output);
            intent.putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio);
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name());
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** Where the image was written; null when the crop screen failed. */
        public Uri getUri() {
            return uri;
        }

        /** Why the crop screen failed; null on success. */
        public Exception getError() {
            return error;
        }
    }
}
