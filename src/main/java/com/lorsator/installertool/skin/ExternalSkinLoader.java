package com.lorsator.installertool.skin;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import skin.support.e.e_2;

public class ExternalSkinLoader extends e_2 {

    @Override
    public int c() {
        // Returns the largest possible int.
        return Integer.MAX_VALUE;
    }

    @Override
    protected String g(Context context, String skinName) {
        // The skin file name is resolved directly under the external storage root.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + skinName;
    }
}
