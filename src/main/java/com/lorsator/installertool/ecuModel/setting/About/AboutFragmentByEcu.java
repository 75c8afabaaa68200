/*
 * Builds the about menu of the main ECU screen and handles its four entries: language settings,
 * the about screen, an FAQ web page and logout. onCreateView inflates the layout and binds one
 * shared click listener to all four views, and the listener tells them apart by view id. Logout
 * clears the stored user data and image caches, resets the current user and replaces the host
 * activity with the login screen.
 */
package com.lorsator.installertool.ecuModel.setting.About;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.LoginActivity;
import com.lorsator.installertool.activity.SettingFragment;
import com.lorsator.installertool.activity.WebActivity;
import com.lorsator.installertool.apStorage.AboutFragment.SettingLanguageByStorageActivity;
import com.lorsator.installertool.ecuModel.MainActivityByEcu;
import com.lorsator.installertool.ecuModel.base.BaseFragmentByEcu;
import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.util.PreferenceUtils;

public class AboutFragmentByEcu extends BaseFragmentByEcu {
    /**
     * The log tag is taken from SettingFragment's simple name, so log lines carry that name rather
     * than this class's.
     */
    private static final String TAG = SettingFragment.class.getSimpleName();

    private void bindClickListeners(View root){
        root.findViewById(R.id.tv_about_language).setOnClickListener(clickListener);
        root.findViewById(R.id.tv_about_about).setOnClickListener(clickListener);
        root.findViewById(R.id.tv_about_faq).setOnClickListener(clickListener);
        root.findViewById(R.id.tv_about_logout).setOnClickListener(clickListener);
    }

    /**
     * One listener instance serves all four entries; a view whose id matches none of the branches
     * below is ignored.
     */
    private final DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onDebouncedClick(View v) {
            try {
                if (v.getId() == R.id.tv_about_language) {
                    Intent intent = new Intent(getActivity(), SettingLanguageByStorageActivity.class);
                    // Passes the main ECU screen's class name under "className" for the language
                    // screen to read.
                    intent.putExtra("className", MainActivityByEcu.class.getName());
                    startActivityForResult(intent, 3);
                } else if (v.getId() == R.id.tv_about_about) {
                    Intent intent = new Intent(getActivity(), AboutActivityByEcu.class);
                    startActivityForResult(intent, 4);
                } else if (v.getId() == R.id.tv_about_faq) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("path", "/Content/FaqSection");
                    startActivity(intent);
                } else if (v.getId() == R.id.tv_about_logout) {
                    // Logout runs in this order: the three stored user entries and both image
                    // caches are removed, the in-memory current user is reset, and only then is
                    // the login screen started and the host activity finished.
                    PreferenceUtils.removePreference("user");
                    PreferenceUtils.removePreference("InstallerInfo");
                    PreferenceUtils.removePreference("UserInfo");
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
                    BaseApplication.setCurrentUsers(null);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }catch (NullPointerException e){
                Log.e(TAG, getClass().getName());
            }
        }
    };

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static AboutFragmentByEcu newInstance() {
        AboutFragmentByEcu fragment = new AboutFragmentByEcu();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View root = inflater.inflate(R.layout.fragment_about_by_ecu, container, false);
        bindClickListeners(root);

        return root;
    }
    
}
