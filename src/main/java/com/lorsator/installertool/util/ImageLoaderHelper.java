package com.lorsator.installertool.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class ImageLoaderHelper {


    /**
     * dirName is not used; the cache path is fixed inside createLoaderConfig.
     */
    public static void initImageLoader(Context context, String dirName) {
        c.e.a.b.e_2 config = createLoaderConfig(context);
        c.e.a.b.d_2.j().k(config);
    }

    /**
     * Gallery mode differs only in the placeholder image.
     */
    public static c.e.a.b.c_2 createDisplayOptions(boolean isGallery) {
        Integer loadingImageRS = 2131689567;
        if (isGallery) {
            loadingImageRS = 2131689570;
        }
        c.e.a.b.c_2.b_2 build = new c.e.a.b.c_2.b_2();
        build.E(loadingImageRS);
        build.F(loadingImageRS);
        build.v(true);
        build.w(true);
        build.z(true);
        build.C(c.e.a.b.j.d_2.NONE);
        build.t(Bitmap.Config.RGB_565);
        build.A(100);
        build.D(true);
        build.B(new c.e.a.b.l.b_2(100));
        c.e.a.b.c_2 options = build.u();
        return options;
    }

    public static c.e.a.b.c_2 createDefaultOptions() {
        Integer loadingImageRS = 2131689567;
        c.e.a.b.c_2.b_2 build = new c.e.a.b.c_2.b_2();
        build.E(loadingImageRS);
        build.F(loadingImageRS);
        build.v(true);
        build.w(true);
        build.z(true);
        build.C(c.e.a.b.j.d_2.NONE);
        build.t(Bitmap.Config.RGB_565);
        build.A(100);
        build.D(true);
        build.B(new c.e.a.b.l.b_2(100));
        c.e.a.b.c_2 options = build.u();
        return options;
    }

    /**
     * Differs from the default options: v(false) and x(true) instead of w(true), and no A/B
     * settings.
     */
    public static c.e.a.b.c_2 createNoCacheOptions() {
        Integer loadingImageRS = 2131689570;
        c.e.a.b.c_2.b_2 build = new c.e.a.b.c_2.b_2();
        build.E(loadingImageRS);
        build.F(loadingImageRS);
        build.v(false);
        build.x(true);
        build.z(true);
        build.C(c.e.a.b.j.d_2.NONE);
        build.t(Bitmap.Config.RGB_565);
        build.D(false);
        c.e.a.b.c_2 options = build.u();
        return options;
    }

    /**
     * Memory and disk caches are sized in bytes: 40 MB memory, 5 MB limit for E, 200 MB disk (z)
     * with a count of 200 (w).
     */
    public static c.e.a.b.e_2 createLoaderConfig(Context context) {
        File cacheDir = c.e.a.c.e_2.f(context, "InstallerTool/Cache/image");
        c.e.a.b.e_2.b_2 builder = new c.e.a.b.e_2.b_2(context);
        builder.D(480, 800);
        builder.G(5);
        builder.H(3);
        builder.C(new c.e.a.a.b.d.b_2(40 * 1024 * 1024));
        builder.E(5 * 1024 * 1024);
        builder.z(200 * 1024 * 1024);
        builder.F(c.e.a.b.j.g.LIFO);
        builder.w(200);
        builder.v(new c.e.a.a.a.b.b_2(cacheDir));
        builder.u(c.e.a.b.c_2.t());
        // 5000 and 30000 are passed as the downloader's two timeout values in milliseconds.
        builder.A(new c.e.a.b.m.a_2(context, 5000, 30000));
        builder.I();
        return builder.t();
    }
}
