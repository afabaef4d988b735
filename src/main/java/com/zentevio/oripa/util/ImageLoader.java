package com.zentevio.oripa.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.zentevio.oripa.R;

import java.io.File;

/**
 * Loading images to cache
 *
 */
public class ImageLoader {

    /**
     * Keys are file names, and entry sizes are counted in kilobytes.
     */
    private final LruCache<String, Bitmap> mMemoryCache;

    public ImageLoader() {
        // Get max available VM memory in kilobytes, as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) ((Runtime.getRuntime().maxMemory()) / 1024); // Max
        // memory
        // in
        // KB
        final int cacheSize = maxMemory / 16; // Make cache relatively small

        // Example: a 256 MB heap gives maxMemory 262144 KB and a cache of 16384 KB, logged as 256
        // MB and 16 MB.
        Log.d("ImageLoader", "max memory: " + (maxMemory / 1024) + " MB");
        Log.d("ImageLoader", "cache size: " + (cacheSize / 1024) + " MB");

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // Measure cache size in kilobytes rather than number of items.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must use the same unit as cacheSize. Bitmaps under 1 KB count as 0 because of
                // integer division.
                return (bitmap.getByteCount()) / 1024; // Byte count (size of
                // bitmap) in KB
            }
        };
    }

    /**
     * Decode and sample down bitmap from a file to the requested width and
     * height.
     *
     * @param path      full file path
     * @param reqWidth  The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return A bitmap sampled down from the original with the same aspect ratio
     * and dimensions that are equal to or greater than the requested width
     * and height
     */
    private static Bitmap decodeSampledBitmapFile(String path, int reqWidth,
                                                  int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight, which calculateInSampleSize reads.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // RGB_565 stores 2 bytes per pixel and no alpha, half of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565; // Lower image
        // quality to fit
        // within mem cache
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Calculate an inSampleSize for use in a {@link BitmapFactory.Options}
     * object when decoding bitmaps using the decode* methods from
     * {@link BitmapFactory}. This implementation calculates the closest
     * inSampleSize that is a power of 2 and will result in the final decoded
     * bitmap having a width and height equal to or larger than the requested
     * width and height.
     *
     * @param options   An options object with out* params already populated (run
     *                  through a decode* method with inJustDecodeBounds==true
     * @param reqWidth  The requested width
     * @param reqHeight The requested height
     * @return The value to be used for inSampleSize
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within the requested size keep inSampleSize 1, so they are never scaled
        // up.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                // Example: 4000x3000 requested at 500x500 halves to 2000x1500. Sizes 1 and 2 pass,
                // while 4 gives 500x375 and stops the loop, so 4 is returned and the decode is
                // 1000x750.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Uses simple file name as key
     *
     * @param file The file to retrieve name from
     * @return The key to get/put based on file
     */
    private String getKeyFromFile(File file) {
        // Only the name is used, so files with the same name in different directories share one
        // cache entry.
        return file.getName();
    }

    /**
     * For UI use. Load a bitmap into an ImageView.
     *
     * @param imageView The ImageView to load it into.
     * @param imageFile The image File to load it from
     * @param reqWidth  Requested bitmap width
     * @param reqHeight Requested bitmap height
     */
    public void loadBitmapFromFile(ImageView imageView, File imageFile,
                                   int reqWidth, int reqHeight) {
        if (!imageFile.exists()) {
            // A missing file shows the placeholder and leaves the cache untouched.
            imageView.setImageResource(R.drawable.oripa_logo_v3);
            return;
        }

        final String key = getKeyFromFile(imageFile);

        // LruCache.get also marks the entry as most recently used.
        Bitmap imageBitmap = getBitmapFromCache(key);
        if (imageBitmap != null) {
            imageView.setImageBitmap(imageBitmap);
        } else {

            imageBitmap = decodeSampledBitmapFile(imageFile.getAbsolutePath(),
                    reqWidth, reqHeight);
            // A file that is no image decodes to null, which the cache cannot hold.
            if (imageBitmap != null) addBitmapToCache(key, imageBitmap);
            imageView.setImageBitmap(imageBitmap);

        }
    }

    /**
     * Evicts all bitmaps from the memory cache
     */
    public void clearCache() {
        mMemoryCache.evictAll();
    }

    /**
     * Adds a bitmap to the memory cache
     *
     * @param key    The key to extract it from cache
     * @param bitmap The bitmap to put in cache
     */
    private void addBitmapToCache(String key, Bitmap bitmap) {
        // An existing entry is kept rather than replaced.
        if (getBitmapFromCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Get a bitmap from the memory cache
     *
     * @param key The key to retrieve it with
     * @return The bitmap if found, otherwise null
     */
    private Bitmap getBitmapFromCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Removes any given file from cache if found
     *
     * @param file The file to remove from cache
     */
    public void removeFileFromCache(File file) {
        removeBitmapFromCache(getKeyFromFile(file));
    }

    /**
     * Removes any given bitmap from cache if found
     *
     * @param key The key to retrieve it with
     */
    private void removeBitmapFromCache(String key) {
        mMemoryCache.remove(key);
    }

}
