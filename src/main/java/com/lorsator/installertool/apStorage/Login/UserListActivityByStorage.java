/*
 * Shows one layout. The login screen opens it after an online login whose installer flag is not 0.
 */
package com.lorsator.installertool.apStorage.Login;

import android.os.Bundle;

import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;

public class UserListActivityByStorage extends BaseActivityByEcu {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558481);
    }
}
