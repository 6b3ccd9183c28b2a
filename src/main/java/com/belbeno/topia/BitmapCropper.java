/*
 * Crops a bitmap to a fixed width-to-height ratio, for use as a Universal Image Loader processing
 * step.
 */
package com.belbeno.topia;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class BitmapCropper implements BitmapProcessor {
    @Override
    public Bitmap process(Bitmap bitmap) {
        // extractThumbnail center-crops and scales to the given size, so a bitmap 800 wide becomes
        // 800 by (800 + 100) / 2 = 450.
        return ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth(), (bitmap.getWidth() + 100) / 2);
    }
}
