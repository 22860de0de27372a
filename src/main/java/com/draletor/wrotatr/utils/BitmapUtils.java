package com.draletor.wrotatr.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Util class for some Bitmap operations
 *
 */
public class BitmapUtils {

    /**
     * Downsamples a Bitmap
     *
     * @param file The file path to the Bitmap
     * @param targetWidth The destination width
     * @param targetHeight The destination height
     * @param qualityOverPerformance Whether the decoded Bitmap is dithered
     * @return A stream of the adapted Bitmap encoded as JPEG, or null on failure
     */
    public static InputStream getDownsampledBitmap(File file, int targetWidth, int targetHeight,
                                                   boolean qualityOverPerformance) {
        InputStream in = null;
        try {
            final BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
            sizeOptions.inJustDecodeBounds = true;
            // First pass only reads the image bounds, so the sample size can be chosen without
            // decoding any pixels.
            FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, sizeOptions);
            boundsStream.close();

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTempStorage = new byte[16 * 1024];
            options.inScaled = false;
            options.inSampleSize = computeInSampleSize(sizeOptions, targetWidth, targetHeight, false);
            options.inPurgeable = true;
            options.inDither = qualityOverPerformance;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            // The source is decoded again from a new stream because the first stream was consumed
            // by the bounds pass.
            FileInputStream stream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();

            //Stretch the bitmap so it fits the given dimensions
            float inputWidth = options.outWidth;
            float inputHeight = options.outHeight;

            Bitmap temp = bitmap;
            boolean recycle = false;
            // Scales so the image covers the target: if the source is relatively narrower, width
            // is matched and height overflows; otherwise, unless it has the target's size already,
            // height is matched. For a 1000x2000 source and a 500x500 target, it scales to
            // 500x1000.
            if (inputWidth / inputHeight < targetWidth / (float) targetHeight) {
                temp = getScaledBitmap(temp, targetWidth, (int) (targetWidth/inputWidth * inputHeight));
                recycle = true;
            } else if (inputWidth != targetWidth || inputHeight != targetHeight) {
                temp = getScaledBitmap(temp, (int) (targetHeight/inputHeight * inputWidth), targetHeight);
                recycle = true;
            }


            //Now cut the image so it fits the given dimensions.
            int x = 0;
            int y = 0;

            //Get the "deviance" from the actual center to recompute the center.
            int width = temp.getWidth();
            int height = temp.getHeight();

            Bitmap scaledBitmap = temp;
            // Crops the overflow equally from both sides; continuing the example, y = (1000 - 500)
            // / 2 = 250.
            if (width > targetWidth) {
                x = (width - targetWidth) / 2;
                scaledBitmap = Bitmap.createBitmap(temp, x, y, targetWidth, targetHeight);
                // temp is recycled only when a cropped copy replaced it; if no crop happened, it
                // is the bitmap compressed below.
                temp.recycle();
            } else if (height > targetHeight) {
                y = (height - targetHeight) / 2;
                scaledBitmap = Bitmap.createBitmap(temp, x, y, targetWidth, targetHeight);
                temp.recycle();
            }

            //now recycle the bitmap.
            if (recycle) {
                bitmap.recycle();
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // The result is returned as in-memory JPEG bytes at full quality, and the bitmap is
            // recycled once encoded.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            scaledBitmap.recycle();

            in = new ByteArrayInputStream(bos.toByteArray());
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return in;
    }

    public static Bitmap getWallpaperThumbnail(String path) {
        Bitmap bitmap = null;
        int dstWidth = 500;
        int dstHeight = 200;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // Power-of-two sampling keeps the decoded thumbnail at least 500x200 in both
            // dimensions.
            options.inSampleSize = computeInSampleSize(options, dstWidth, dstHeight, true);
            options.inJustDecodeBounds = false;
            options.inPreferQualityOverSpeed = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            FileInputStream stream = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Computes the sample size for decoding a Bitmap close to the given dimensions.
     *
     * @param options Options holding the source dimensions
     * @param dstWidth The destination width
     * @param dstHeight The destination height
     * @param powerOf2Scale Whether only powers of two are used
     * @return The sample size
     */
    public static int computeInSampleSize(BitmapFactory.Options options,
                                    int dstWidth, int dstHeight, boolean powerOf2Scale) {
        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;

        int inSampleSize = 1;

        /**
         * If we want to find the best dithered and most visual interesting rescaled bitmap,
         * we choose if possible exact powers of two and anti-alias the bitmap
         */
        if (powerOf2Scale) {
            int width = outWidth;
            int height = outHeight;
            // Halves while both halves still meet the target; a 4000x1600 source and 500x200
            // target gives sample size 8 (500x200).
            while (width / 2 >= dstWidth && height / 2 >= dstHeight) {
                width /= 2;
                height /= 2;
                inSampleSize *= 2;
            }
        } else {
            // For a 3000x1000 source and a 500x500 target, ratios are 2 and 6, and the smaller, 2,
            // is used so neither side falls far below the target.
            final int heightRatio = Math.round((float) outHeight
                    / (float) dstHeight);
            final int widthRatio = Math.round((float) outWidth
                    / (float) dstWidth);

            /**
             * Choose the smallest ratio as inSampleSize, that's the one with the highest image quality
             */
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Gets a resized copy of the given Bitmap
     *
     * @param originalBitmap The Bitmap that shall be scaled
     * @param newWidth The new width of the Bitmap
     * @param newHeight The new height of the Bitmap
     * @return The resized copy of the original Bitmap
     */
    public static Bitmap getScaledBitmap(Bitmap originalBitmap, int newWidth,
                                          int newHeight) {

        //Get the dimensions of the bitmap
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        //Determine the scale of the change
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        //Create Matrix for post-scaling the Bitmap
        Matrix matrix = new Matrix();
        //Resize the bitmap
        matrix.postScale(scaleWidth, scaleHeight);
        //Recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width,
                height, matrix, false);
        return resizedBitmap;
    }

}
