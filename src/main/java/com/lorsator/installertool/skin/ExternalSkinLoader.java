/*
 * Skin loader that resolves skin files directly under the external storage root, so skinName
 * "a.skin" gives "<root>/a.skin".
 */
package com.lorsator.installertool.skin;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import skin.support.load.SkinSDCardLoader;

public class ExternalSkinLoader extends SkinSDCardLoader {

    @Override
    public int getType() {
        // Reports Integer.MAX_VALUE as this loader's type.
        return Integer.MAX_VALUE;
    }

    @Override
    protected String getSkinPath(Context context, String skinName) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + skinName;
    }
}
