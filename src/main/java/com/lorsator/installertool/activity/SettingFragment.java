/*
 * Shows the signed-in installer's profile (user name, email, company name, company logo and a
 * formatted address) and routes taps to the settings screens or to logout. onCreateView reads the
 * cached user, binds the views and posts message 1 to uiHandler, whose callback fills every view
 * from BaseApplication.getLastUser(). Each settings screen is started for a result. When one
 * returns RESULT_OK, loadInstallerInfo fetches the installer again, merges the reply into the
 * current user and posts message 1 again, so the same code redraws the screen. bindViews has to
 * run before message 1 is handled, because the callback writes to the view fields it assigns.
 */
package com.lorsator.installertool.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.setting.SettingEditCompanyInfoActivity;
import com.lorsator.installertool.activity.setting.SettingEditCountActivity;
import com.lorsator.installertool.activity.setting.SettingModifyPasswordActivity;
import com.lorsator.installertool.apStorage.AboutFragment.SettingLanguageByStorageActivity;
import com.lorsator.installertool.ecuModel.setting.About.AboutActivityByEcu;
import com.lorsator.installertool.message.MessageHandler;
import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.net.DefaultResponseCallback;
import com.lorsator.installertool.net.RequesterHolder;
import com.lorsator.installertool.net.ResponseCodes;
import com.lorsator.installertool.po.BaseData;
import com.lorsator.installertool.po.FullUser;
import com.lorsator.installertool.po.User;
import com.lorsator.installertool.po.setting.FullCountryStateInfo;
import com.lorsator.installertool.po.setting.IntegratorsLevelInfo;
import com.lorsator.installertool.util.CountryStateUtil;
import com.lorsator.installertool.util.GsonHelper;
import com.lorsator.installertool.util.ImageLoaderHelper;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.util.PreferenceUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class SettingFragment extends Fragment {

    /**
     * 地址为国家 1、州 71 时为 true，此时地址不含国家和州
     */
    private boolean isMainland = false;

    private TextView userNameView;
    private TextView emailView;
    private TextView companyNameView;
    private TextView addressView;
    /**
     * Id of the current user, captured once in onCreateView and sent as the only parameter of
     * every installer-info request.
     */
    private String installerId;

    /**
     * Logo path from the company record, kept from the last redraw. The literal text "null" is
     * treated the same as a missing value.
     */
    private String logoPath;
    private ImageView logoView;
    private Dialog dialog;
    private static final String TAG = SettingFragment.class.getSimpleName();

    /**
     * Handles only message 1, which redraws all profile views from the user held by
     * BaseApplication. Other messages are consumed with no effect. Both onCreateView and the
     * network success callback post here instead of touching the views directly.
     */
    private final Handler uiHandler = new MessageHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                FullUser user = BaseApplication.getLastUser();
                User installerInfo = user.getUser();
                IntegratorsLevelInfo integratorsLevelInfo = user.getIntegratorsLevel();
                logoPath = integratorsLevelInfo.getLogoPath();
                // A missing path or the text "null" falls back to the bundled default logo.
                // Otherwise the path is appended to a fixed image base and loaded asynchronously;
                // all four listener callbacks are empty, so load failures are not reported.
                if (logoPath == null || "null".equals(logoPath)) {
                    logoView.setImageResource(R.mipmap.default_company_logo);
                } else {
                    String LogoUrl = "https://photo.installer-portal.example:443/emapic/compress_logo_240x60/" + logoPath;
                    ImageLoader.getInstance().displayImage(LogoUrl, logoView, ImageLoaderHelper.createDefaultOptions(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                }
                userNameView.setText(InstallerUtils.nullToDash(installerInfo.getUserName()));
                emailView.setText(InstallerUtils.nullToDash(installerInfo.getEmail()));
                companyNameView.setText(InstallerUtils.nullToDash(integratorsLevelInfo.getCompany_name()));
                String country = integratorsLevelInfo.getCountry();
                String state = integratorsLevelInfo.getState_code();
                String city = integratorsLevelInfo.getCity();
                String userAddress = integratorsLevelInfo.getUser_addr();

                String completeAddress = "";
                Map<String, Map<String, String>> stateMap = null;
                // Only country code "1" together with state code "71" counts as this case. Both
                // are compared as strings.
                isMainland = "1".equals(country) && "71".equals(state);

                // Outside that case the country/state table is read from a JSON asset, in Chinese
                // when the app language is zh_CN and in English otherwise. The table is then
                // narrowed to the states of this country; a country missing from the table leaves
                // stateMap null.
                if (!isMainland) {
                    FullCountryStateInfo countryStateInfo = null;
                    if ("zh_CN".equals(BaseApplication.getLanguage())) {
                        countryStateInfo = GsonHelper.fromJson(CountryStateUtil.readAssetFile("country_state_cn.json", getContext()), FullCountryStateInfo.class);
                    } else {
                        countryStateInfo = GsonHelper.fromJson(CountryStateUtil.readAssetFile("country_state_en.json", getContext()), FullCountryStateInfo.class);
                    }

                    stateMap = (Map) CountryStateUtil.buildCountryStateInfo(countryStateInfo.getRECORDS()).getStateMap().get(country);
                }
                // Chinese order runs from coarse to fine: country, state, city, street. Country
                // and state are added only when a matching state entry exists, so an unknown state
                // code drops both names.
                if ("zh_CN".equals(BaseApplication.getLanguage())) {
                    Map<String, String> stateDetail = stateMap == null ? null : stateMap.get(state);
                    if (!isMainland && stateDetail != null) {
                        String countryName = stateDetail.get("country_cn");
                        String stateName = stateDetail.get("state_cn");
                        completeAddress = InstallerUtils.appendSegment(completeAddress, countryName);
                        completeAddress = InstallerUtils.appendSegment(completeAddress, stateName);
                    }
                    completeAddress = InstallerUtils.appendSegment(completeAddress, city);
                    completeAddress = InstallerUtils.appendSegment(completeAddress, userAddress);

                } else {
                    completeAddress = InstallerUtils.appendSegment(completeAddress, userAddress);
                    completeAddress = InstallerUtils.appendSegment(completeAddress, city);
                    Map<String, String> stateDetail = stateMap == null ? null : stateMap.get(state);
                    if (!isMainland && stateDetail != null) {
                        String stateName = stateDetail.get("state_en");
                        String countryName = stateDetail.get("country_en");
                        completeAddress = InstallerUtils.appendSegment(completeAddress, stateName);
                        completeAddress = InstallerUtils.appendSegment(completeAddress, countryName);
                    }
                }
                // Drops the last character of the built string before display. An address that
                // ends up empty is shown as "--".
                completeAddress = completeAddress.substring(0, completeAddress.length() - 1);
                addressView.setText("".equals(completeAddress) ? "--" : completeAddress);
            }
            return true;
        }
    });

    //重复点击事件
    private final DebouncedClickListener clickListener = new DebouncedClickListener() {
        // Dispatches by view id. The five settings screens use request codes 0 to 4, but
        // onActivityResult reloads on any RESULT_OK whatever the code.
        @Override
        protected void onDebouncedClick(View v) {
            Intent intent;
            try {
                if (v.getId() == R.id.user_info) {
                    intent = new Intent(getActivity(), SettingEditCountActivity.class);
                    startActivityForResult(intent, 0);

                } else if (v.getId() == R.id.setting_modify_password) {
                    intent = new Intent(getActivity(), SettingModifyPasswordActivity.class);
                    startActivityForResult(intent, 1);
                } else if (v.getId() == R.id.setting_company) {
                    intent = new Intent(getActivity(), SettingEditCompanyInfoActivity.class);
                    startActivityForResult(intent, 2);
                } else if (v.getId() == R.id.setting_language) {
                    intent = new Intent(getActivity(), SettingLanguageByStorageActivity.class);
                    // The language screen receives the main activity's class name under the
                    // "className" extra.
                    intent.putExtra("className", MainActivity.class.getName());
                    startActivityForResult(intent, 3);
                } else if (v.getId() == R.id.setting_about) {
                    intent = new Intent(getActivity(), AboutActivityByEcu.class);
                    startActivityForResult(intent, 4);
                } else if (v.getId() == R.id.setting_exit) {
                    //注销方法
                    PreferenceUtils.removePreference("user");
                    PreferenceUtils.removePreference("InstallerInfo");
                    PreferenceUtils.removePreference("UserInfo");
                    // Logout clears both image caches so no cached logo of this account remains.
                    // It then clears the current user, opens login and finishes the host activity.
                    ImageLoader.getInstance().clearDiskCache();
                    ImageLoader.getInstance().clearMemoryCache();
                    BaseApplication.setCurrentUsers(null);
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else if (v.getId() == R.id.setting_logo) {
                    dialog.show();
                }
            } catch (NullPointerException e) {
                Log.e(TAG, getClass().getName());
            }

        }
    };


    /**
     * Creates the fragment with an empty arguments bundle; nothing in it is read.
     */
    static SettingFragment newInstance() {
        SettingFragment f = new SettingFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_setting, container, false);
        // Requires a cached user to exist when the view is built; the id taken here is reused by
        // every later reload.
        installerId = BaseApplication.getLastUser().getUser().getId();
        refreshMainTitle();
        bindViews(rootView);
        // Posting message 1 instead of filling the views inline lets the same handler code serve
        // both the first draw and every reload after a settings screen returns.
        Message msg = Message.obtain();
        msg.what = 1;
        Bundle bundle = new Bundle();
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
        return rootView;
    }

    /**
     * Casts the host to MainActivity, so this works only while the fragment sits in that activity.
     */
    private void refreshMainTitle() {
        MainActivity callingActivity = (MainActivity) getActivity();
        callingActivity.updateInstallerName(false, "");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            clearCompanyLogoCache();
            refreshMainTitle();
        }
    }

    /**
     * Re-initialises the shared image loader through ImageLoaderHelper with the tag companyLogo.
     * Called on the first bind and whenever the fragment is shown again.
     */
    private void clearCompanyLogoCache() {
        ImageLoaderHelper.initImageLoader(getContext(), "companyLogo");
    }

    private void bindViews(View rootView) {
        logoView = rootView.findViewById(R.id.setting_logo);
        rootView.findViewById(R.id.user_info).setOnClickListener(clickListener);
        logoView.setOnClickListener(clickListener);
        userNameView = rootView.findViewById(R.id.setting_username);
        emailView = rootView.findViewById(R.id.setting_email);
        companyNameView = rootView.findViewById(R.id.setting_companyname);
        addressView = rootView.findViewById(R.id.setting_address);
        rootView.findViewById(R.id.setting_modify_password).setOnClickListener(clickListener);
        rootView.findViewById(R.id.setting_company).setOnClickListener(clickListener);
        rootView.findViewById(R.id.setting_language).setOnClickListener(clickListener);
        rootView.findViewById(R.id.setting_about).setOnClickListener(clickListener);
        rootView.findViewById(R.id.setting_exit).setOnClickListener(clickListener);
        // Runs after the views are bound and before the first logo load posted from onCreateView
        // is handled.
        clearCompanyLogoCache();
    }

    /**
     * Refreshes the user from the server after a settings screen reports a change. onError and
     * onFinish do nothing, so a failed request leaves the screen showing the previous data.
     */
    private void loadInstallerInfo() {
        // 获取安装商详细信息
        Map paramsMap = new HashMap();
        paramsMap.put("installerId", installerId);
        RequesterHolder.getInstance().request("https://app.api.installer-portal.example:9223/portal-api-web/api/view/registration/installer/getInstallerInfo", paramsMap, new DefaultResponseCallback<BaseData<FullUser>>() {

            @Override
            public void onError(String e, int errType) {
            }

            @Override
            public void onFinish(String errorMessage) {
            }

            @Override
            public Type getEntityType() {
                return new TypeToken<BaseData<FullUser>>() {
                }.getType();
            }

            @Override
            public void onSuccess(BaseData<FullUser> data) {

                // Only a success code is applied. The fresh user, integrator level and role list
                // replace those of the current user, but the password is copied from the current
                // user so the merged record keeps it. The merged record is stored back, and
                // message 1 redraws the screen.
                if (ResponseCodes.isSuccess(data.getCode())) {
                    FullUser fullUser = data.getData();
                    User user = fullUser.getUser();
                    FullUser lastUser = BaseApplication.getCurrentUser();
                    user.setPassword(lastUser.getUser().getPassword());
                    lastUser.setUser(user);
                    lastUser.setIntegratorsLevel(fullUser.getIntegratorsLevel());
                    lastUser.setRoleList(fullUser.getRoleList());
                    BaseApplication.setCurrentUsers(lastUser);
                    Message message = Message.obtain();
                    message.what = 1;
                    Bundle bundle1 = new Bundle();
                    message.setData(bundle1);
                    uiHandler.sendMessage(message);

                }
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code triggers the reload; a cancelled screen leaves the display as it is.
        if (resultCode == Activity.RESULT_OK) {
            loadInstallerInfo();
        }
    }
}
