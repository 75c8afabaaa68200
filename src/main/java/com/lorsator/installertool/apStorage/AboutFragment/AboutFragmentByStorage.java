/*
 * Builds the storage-mode settings screen from fragment_setting_storage and routes taps on its
 * language, about, FAQ and logout entries through one debounced listener. The language entry opens
 * the language activity and passes this host's class name so that activity can relaunch it. The
 * about entry opens the ECU about screen, and FAQ opens a web page by path. Logout clears stored
 * user data and image caches and then returns to the login screen. A NullPointerException raised
 * anywhere in the click path is logged and swallowed.
 */
package com.lorsator.installertool.apStorage.AboutFragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.LoginActivity;
import com.lorsator.installertool.activity.SettingFragment;
import com.lorsator.installertool.activity.WebActivity;
import com.lorsator.installertool.ecuModel.setting.About.AboutActivityByEcu;
import com.lorsator.installertool.apStorage.MainActivityByStorage;
import com.lorsator.installertool.ecuModel.base.BaseFragmentByEcu;
import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.util.PreferenceUtils;
import com.lorsator.installertool.ecuModel.myView.ClickInSettingUnitViewByEcu;

public class AboutFragmentByStorage extends BaseFragmentByEcu {

	private static final String TAG = SettingFragment.class.getSimpleName();
	/**
	 * One listener instance serves all four entries and branches on the clicked view's id.
	 * Language and about are started for a result with request codes 3 and 4, while FAQ is started
	 * without one.
	 */
	private final DebouncedClickListener clickListener = new DebouncedClickListener()
	{
		@Override
		protected void onDebouncedClick(View v)
		{
			try
			{
				if (v.getId() == R.id.language)
				{
					Intent intent = new Intent(getActivity(), SettingLanguageByStorageActivity.class);
					// SettingLanguageByStorageActivity reads "className" in restartActivity to
					// decide which activity to relaunch after a language change.
					intent.putExtra("className", MainActivityByStorage.class.getName());
					startActivityForResult(intent, 3);
				}
				else if (v.getId() == R.id.about)
				{
					Intent intent = new Intent(getActivity(), AboutActivityByEcu.class);
					startActivityForResult(intent, 4);
				}
				else if (v.getId() == R.id.faq)
				{
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("path", "/Content/FaqSection");
					startActivity(intent);
				}
				else if (v.getId() == R.id.logout)
				{
					// Logout removes three preference keys, clears the disk and memory image
					// caches and resets the current user before opening LoginActivity. It then
					// finishes the host activity so Back does not return to it.
					PreferenceUtils.removePreference("user");
					PreferenceUtils.removePreference("InstallerInfo");
					PreferenceUtils.removePreference("UserInfo");
					ImageLoader.getInstance().clearDiskCache();
					ImageLoader.getInstance().clearMemoryCache();

					BaseApplication.setCurrentUsers(null);
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
			} catch (NullPointerException e) {
				Log.e(TAG, this.getClass().getName());
			}

		}
	};


	/**
	 * Each of the four ids must exist in the inflated layout, or findViewById returns null and
	 * setOnClickListener throws.
	 */
	private void bindClickListeners(View view)
	{
		ClickInSettingUnitViewByEcu languageText = view.findViewById(R.id.language);
		view.findViewById(R.id.language).setOnClickListener(clickListener);
		view.findViewById(R.id.about).setOnClickListener(clickListener);
		view.findViewById(R.id.faq).setOnClickListener(clickListener);
		view.findViewById(R.id.logout).setOnClickListener(clickListener);
	}


	public AboutFragmentByStorage()
	{
	}

	public static AboutFragmentByStorage newInstance()
	{
		AboutFragmentByStorage fragment = new AboutFragmentByStorage();
		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container.
		View root = inflater.inflate(R.layout.fragment_setting_storage, container, false);
		bindClickListeners(root);
		return root;
	}
}
