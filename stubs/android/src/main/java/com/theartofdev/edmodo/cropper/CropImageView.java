/*
 * Local stand-in for CropImageView of the edmodo android-image-cropper library, which no registry
 * serves for this build. The app uses only its Guidelines enum, passed to the CropImage builder.
 */
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    /** When crop guidelines are shown. Kept in the request; this stand-in draws no crop UI. */
    public enum Guidelines {
        ON_TOUCH
    }
}
