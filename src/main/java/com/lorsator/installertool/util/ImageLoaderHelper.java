/*
 * Configures the global image loader and supplies display option presets. initImageLoader must run
 * before images are displayed, since it initialises the ImageLoader singleton with the
 * configuration from createLoaderConfig. The option builders return separate presets that differ
 * in placeholder image, caching and fade-in.
 */
package com.lorsator.installertool.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorsator.installertool.net.HostSetting;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoaderHelper {


    public static void initImageLoader(Context context, String dirName) {
        ImageLoaderConfiguration config = createLoaderConfig(context);
        ImageLoader.getInstance().init(config);
    }

    /**
     * The gallery flag only swaps the placeholder used for empty URIs and failures; every other
     * setting matches createDefaultOptions.
     */
    public static DisplayImageOptions createDisplayOptions(boolean isGallery) {
        Integer loadingImageRS = 2131689567;
        if (isGallery) {
            loadingImageRS = 2131689570;
        }
        DisplayImageOptions.Builder build = new DisplayImageOptions.Builder();
        build.showImageForEmptyUri(loadingImageRS);
        build.showImageOnFail(loadingImageRS);
        build.cacheInMemory(true);
        build.cacheOnDisc(true);
        build.considerExifParams(true);
        build.imageScaleType(ImageScaleType.NONE);
        // RGB_565 uses two bytes per pixel instead of four for ARGB_8888, which halves bitmap
        // memory but drops transparency.
        build.bitmapConfig(Bitmap.Config.RGB_565);
        // Each load waits 100 ms before starting, and each image fades in over 100 ms.
        build.delayBeforeLoading(100);
        // Clears the old image from a recycled view before the new one arrives.
        build.resetViewBeforeLoading(true);
        build.displayer(new FadeInBitmapDisplayer(100));
        return build.build();
    }

    /**
     * Gives the same options as createDisplayOptions(false).
     */
    public static DisplayImageOptions createDefaultOptions() {
        Integer loadingImageRS = 2131689567;
        DisplayImageOptions.Builder build = new DisplayImageOptions.Builder();
        build.showImageForEmptyUri(loadingImageRS);
        build.showImageOnFail(loadingImageRS);
        build.cacheInMemory(true);
        build.cacheOnDisc(true);
        build.considerExifParams(true);
        build.imageScaleType(ImageScaleType.NONE);
        build.bitmapConfig(Bitmap.Config.RGB_565);
        build.delayBeforeLoading(100);
        build.resetViewBeforeLoading(true);
        build.displayer(new FadeInBitmapDisplayer(100));
        return build.build();
    }

    /**
     * Differs from the default options: cacheInMemory(false) and cacheOnDisk(true) instead of cacheOnDisc(true), and no
     * delayBeforeLoading/displayer settings.
     */
    public static DisplayImageOptions createNoCacheOptions() {
        Integer loadingImageRS = 2131689570;
        DisplayImageOptions.Builder build = new DisplayImageOptions.Builder();
        build.showImageForEmptyUri(loadingImageRS);
        build.showImageOnFail(loadingImageRS);
        build.cacheInMemory(false);
        build.cacheOnDisk(true);
        build.considerExifParams(true);
        build.imageScaleType(ImageScaleType.NONE);
        build.bitmapConfig(Bitmap.Config.RGB_565);
        // The previous image stays visible in the view while the new one loads.
        build.resetViewBeforeLoading(false);
        return build.build();
    }

    /**
     * Memory and disk caches are sized in bytes: 40 MB memory, 5 MB limit for memoryCacheSize, 200 MB disk
     * (diskCacheSize) with a count of 200 (diskCacheFileCount).
     */
    public static ImageLoaderConfiguration createLoaderConfig(Context context) {
        // StorageUtils places InstallerTool/Cache/image on external storage when it can, and in
        // the app cache directory otherwise.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "InstallerTool/Cache/image");
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        // Images decoded for the memory cache are limited to 480×800 pixels.
        builder.memoryCacheExtraOptions(480, 800);
        builder.threadPoolSize(5);
        // Runs five loader threads at priority 3, which is below Thread.NORM_PRIORITY (5).
        builder.threadPriority(3);
        builder.memoryCache(new LruMemoryCache(40 * 1024 * 1024));
        builder.memoryCacheSize(5 * 1024 * 1024);
        builder.diskCacheSize(200 * 1024 * 1024);
        // LIFO serves the newest requests first, so rows just scrolled into view load before rows
        // already scrolled past.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.diskCacheFileCount(200);
        try {
            // Uses no reserve directory and names files by URI hash codes, with the same 200 MB
            // and 200 file limits.
            builder.diskCache(new LruDiskCache(cacheDir, null, new HashCodeFileNameGenerator(), 200 * 1024 * 1024, 200));
        } catch (IOException e) {
            // leave the disk cache unset so the builder's default, bounded by the limits above, is used
        }
        builder.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
        // Sets a connect timeout of 5000 ms and a read timeout of 30000 ms.
        builder.imageDownloader(new BaseImageDownloader(context, 5000, 30000) {
            @Override
            protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                // image hosts are reached through the host setting
                return super.getStreamFromNetwork(HostSetting.rewrite(imageUri), extra);
            }
        });
        // Turns on the library's verbose debug logging for every load.
        builder.writeDebugLogs();
        return builder.build();
    }
}
