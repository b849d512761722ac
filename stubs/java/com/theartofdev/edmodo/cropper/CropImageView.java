// Stand-in for Android-Image-Cropper by ArthurHub (not served by the registry): only the members this app calls.
package com.theartofdev.edmodo.cropper;

/**
 * Only the guideline option the app passes to CropImage.ActivityBuilder.
 */
public class CropImageView {

    public enum Guidelines {
        ON
    }
}
