/*
 * Lets an installer view and edit the company profile: logo, name, country, state, city, address,
 * email, postal code and phone. initViews builds country and state lookup maps from a
 * language-specific asset, then requests the installer record; on success it posts message 0 so
 * refreshData fills the form and builds both pick lists. Every UI update, network callbacks
 * included, goes through the handler as numbered messages. Saving copies the form into
 * integratorsLevelInfo and posts it, while logo upload and logo deletion are separate requests,
 * each wrapped in messages 6 and 7 around the loading dialog.
 */
package com.lorsator.installertool.activity.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.BaseActivity;
import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.listeners.EmptyListener;
import com.lorsator.installertool.listeners.StateCallbacks;
import com.lorsator.installertool.message.MessageHandler;
import com.lorsator.installertool.net.DefaultResponseCallback;
import com.lorsator.installertool.net.RequesterHolder;
import com.lorsator.installertool.net.ResponseCodes;
import com.lorsator.installertool.po.BaseData;
import com.lorsator.installertool.po.CountryStateInfo;
import com.lorsator.installertool.po.FullUser;
import com.lorsator.installertool.po.list.ScrollInfo;
import com.lorsator.installertool.po.list.ScrollSelectorInfo;
import com.lorsator.installertool.po.setting.FullCountryStateInfo;
import com.lorsator.installertool.po.setting.IntegratorsLevelInfo;
import com.lorsator.installertool.util.CountryStateUtil;
import com.lorsator.installertool.util.GsonHelper;
import com.lorsator.installertool.util.ImageLoaderHelper;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.util.PermissionUtils;
import com.lorsator.installertool.view.ActionBar;
import com.lorsator.installertool.view.ConfirmDialog2;
import com.lorsator.installertool.view.LoadingDialog;
import com.lorsator.installertool.view.SelectDialog;
import com.lorsator.installertool.view.TwoInfoInEditUnitView;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingEditCompanyInfoActivity extends BaseActivity {
	private static final String TAG = SettingEditCompanyInfoActivity.class.getSimpleName();
	private Context context;

	/**
	 * Read once in initViews; "zh_CN" selects the Chinese asset and the *_cn keys everywhere, any
	 * other value the English asset and the *_en keys.
	 */
	private String language;
	/**
	 * Set only by handler cases 4 and 5, when a logo is shown or removed; the action bar's leave
	 * path turns it into RESULT_OK, so the caller learns the logo changed even though no save ran.
	 */
	private boolean changed;
	private ActionBar actionBar;
	private LoadingDialog loadingDialog;
	private ConfirmDialog2 saveConfirmDialog;
	private ConfirmDialog2 deleteLogoDialog;

	private LinearLayout logoPlaceholderLayout;
	private LinearLayout logoImageLayout;
	private LinearLayout logoEditLayout;
	private ImageView logoImageView;
	private TwoInfoInEditUnitView companyNameView;
	private TwoInfoInEditUnitView companyCodeView;
	private TwoInfoInEditUnitView countryView;
	private TwoInfoInEditUnitView stateView;
	private TwoInfoInEditUnitView cityView;
	private TwoInfoInEditUnitView addressView;
	private TwoInfoInEditUnitView emailView;
	private TwoInfoInEditUnitView zipView;
	private TwoInfoInEditUnitView userTelView;

	/**
	 * Each holds one pick list: names in the show list, codes in the info list at the same
	 * positions, and the selected index. loadCountries and loadStateList replace these objects
	 * rather than clearing them.
	 */
	private ScrollInfo countryScrollInfo = new ScrollInfo();
	private ScrollInfo stateScrollInfo = new ScrollInfo();
	/**
	 * One dialog serves both lists; each show call replaces its items and listener, so
	 * confirmations follow whichever list was opened last.
	 */
	private SelectDialog selectorDialog;
	/**
	 * Starts empty and is replaced by the server record in loadInstallerInfo; saving sends this
	 * same object back after fillIntegratorsLevelInfo copies the form into it.
	 */
	private IntegratorsLevelInfo integratorsLevelInfo = new IntegratorsLevelInfo();
	/**
	 * Codes as loaded from the server, kept so that picking the original country again restores
	 * the original state instead of the first one.
	 */
	private String originalCountryCode;
	private String originalStateCode;
	/**
	 * Filled from the asset in initViews. countryMap is keyed by country id, and stateMap by
	 * country id, then state code. Each leaf is a map of fields such as country_en, state_cn and
	 * state_code, and countryList gives the order of countries in the pick list.
	 */
	private Map<String, Map<String, String>> countryMap = new HashMap<>();
	private Map<String, Map<String, Map<String, String>>> stateMap = new HashMap<>();
	private List<String> countryList = new ArrayList<>();

	/**
	 * Every UI change goes through this handler: 0 fills the form, 1 and 2 apply country and state
	 * picks, 4 shows a new logo, 5 hides the logo, 6 and 7 show and hide the loading dialog, and
	 * -1 shows the toast held in the "toast" bundle string. Other values, such as 300, fall
	 * through to MessageHandler.
	 */
	private final Handler handler = new MessageHandler(new Handler.Callback() {
		@SuppressLint("WrongConstant")
		@Override
		public boolean handleMessage(Message msg) {
			Bundle data = msg.getData();
            switch (msg.what) {
				case 0:
					// load data
					refreshData();
					break;
				case 1:
					countryScrollInfo.setSelectedIndex(data.getInt("index"));
					countryView.setInfo(countryScrollInfo.getShowList().get(countryScrollInfo.getSelectedIndex()));
					// The code is taken from the info list at the same index as the shown name;
					// for example, picking index 3 shows the name at show position 3 and uses the
					// code at info position 3.
					String countryCode = countryScrollInfo.getInfoList().get(countryScrollInfo.getSelectedIndex()).getInfo();
					// An empty state id becomes "0" inside loadStateList. The original state is
					// only kept when the user comes back to the country that was loaded from the
					// server.
					String selectedStateCode = "";
					if (countryCode.equals(originalCountryCode)) {
						selectedStateCode = originalStateCode;
					}
					loadStateList(countryCode, selectedStateCode);
					// loadStateList replaced stateScrollInfo, so this reads the new list; with no
					// matching code the index stays 0 and the first state is shown.
					stateView.setInfo(stateScrollInfo.getShowList().get(stateScrollInfo.getSelectedIndex()));
					break;
				case 2:
					stateScrollInfo.setSelectedIndex(data.getInt("index"));
					stateView.setInfo(stateScrollInfo.getShowList().get(stateScrollInfo.getSelectedIndex()));
					break;
				case 4:
					Uri uri = Uri.parse(data.getString("uri"));
					Bitmap logo = decodeBitmap(uri);
					if (logo != null) {
						logoImageView.setImageBitmap(logo);
					}
					// Set even when decodeBitmap returns null, so the layouts still switch to the
					// image state.
					changed = true;

					logoImageLayout.setVisibility(View.VISIBLE);
					logoPlaceholderLayout.setVisibility(View.GONE);
					logoEditLayout.setVisibility(View.VISIBLE);
					break;
				case 5:
					changed = true;
					logoImageLayout.setVisibility(View.GONE);
					logoPlaceholderLayout.setVisibility(View.VISIBLE);
					logoEditLayout.setVisibility(View.GONE);
					break;
				case 6:
					loadingDialog.show();
					break;
				case 7:
					loadingDialog.dismiss();
					break;
				case -1:
					Toast.makeText(context, data.getString("toast"), Toast.LENGTH_SHORT).show();
            }
			return false;
		}
	});

	private DebouncedClickListener clickListener = new DebouncedClickListener() {
		@Override
		protected void onDebouncedClick(View v) {
			switch (v.getId()) {
				case R.id.logo_placeholder_layout:
				case R.id.logo_edit_layout:
					// Request code 0 here is the one onRequestPermissionsResult handles; if this
					// call returns false, the pick can still start from that callback.
					if (PermissionUtils.requestPermissions(SettingEditCompanyInfoActivity.this, 0,
							Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET)) {
						pickImage();
					}
					break;
				case R.id.delete_logo_layout:
					deleteLogoDialog.show();
					break;
				case R.id.save_btn:
					// All six validators run before any check, and a non-null error from any one
					// blocks the save. Company code, country and state are not validated here.
					String companyNameCheckMsg = companyNameView.getEditError();
					String cityCheckMsg = cityView.getEditError();
					String addressCheckMsg = addressView.getEditError();
					String emailCheckMsg = emailView.getEditError();
					String zipCheckMsg = zipView.getEditError();
					String userTelCheckMsg = userTelView.getEditError();
					if (companyNameCheckMsg != null || cityCheckMsg != null || addressCheckMsg != null ||
							emailCheckMsg != null || zipCheckMsg != null || userTelCheckMsg != null) {
						// The toast goes through the handler like every other UI change, and the
						// confirm dialog is not shown.
						Message message = Message.obtain();
						message.what = -1;
						Bundle bundle = new Bundle();
						bundle.putString("toast", context.getResources().getString(R.string.async_message));
						message.setData(bundle);
						handler.sendMessage(message);
						break;
					}
					saveConfirmDialog.show();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the layout extend under the status bar.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		setContentView(R.layout.activity_setting_edit_company_info);
		context = this;
		initViews();
	}

	private void initViews() {
		actionBar = findViewById(R.id.action_bar);
		// The action bar's onShow is used as the leave path. It reports RESULT_OK only if the logo
		// changed on this screen, since a successful field save sets its own result and finishes.
		actionBar.setActionBarListener(new EmptyListener() {
			@Override
			public void onShow() {
				if (changed) {
					setResult(Activity.RESULT_OK, new Intent());
				} else {
					setResult(Activity.RESULT_CANCELED, new Intent());
				}
				actionBar.finishActivity();
			}

			@Override
			public void onDismiss() {
			}
		});

		logoPlaceholderLayout = findViewById(R.id.logo_placeholder_layout);
		logoImageLayout = findViewById(R.id.logo_image_layout);
		LinearLayout deleteLogoLayout = findViewById(R.id.delete_logo_layout);
		logoEditLayout = findViewById(R.id.logo_edit_layout);
		logoImageView = findViewById(R.id.logo_img_view);
		LinearLayout logoEditLayout = findViewById(R.id.logo_edit_layout);
		deleteLogoLayout.setOnClickListener(clickListener);
		logoPlaceholderLayout.setOnClickListener(clickListener);
		logoEditLayout.setOnClickListener(clickListener);

		companyNameView = findViewById(R.id.company_name_view);
		companyCodeView = findViewById(R.id.company_code_view);
		countryView = findViewById(R.id.country_view);
		stateView = findViewById(R.id.state_view);
		cityView = findViewById(R.id.city_view);
		addressView = findViewById(R.id.address_view);
		emailView = findViewById(R.id.email_view);
		zipView = findViewById(R.id.zip_view);
		userTelView = findViewById(R.id.user_tel_view);
		Button saveBtn = findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(clickListener);

		selectorDialog = new SelectDialog(context, R.style.WideDialog);
		// The country picker opens from this view's onIdle callback, while the state picker below
		// opens from onLoading.
		countryView.setShowDialogListener(new StateCallbacks() {
			@Override
			public void onIdle() {
				showCountryDialog();
			}

			@Override
			public void onLoading() {
			}

			@Override
			public void onError() {
			}
		});
		stateView.setShowDialogListener(new StateCallbacks() {
			@Override
			public void onIdle() {
			}

			@Override
			public void onLoading() {
				showStateDialog();
			}

			@Override
			public void onError() {
			}
		});

		loadingDialog = new LoadingDialog(this, R.style.WideDialog);
		deleteLogoDialog = new ConfirmDialog2(this, R.style.WideDialog);
		deleteLogoDialog.setTitleText(context.getResources().getString(R.string.setting_delete_logo));
		deleteLogoDialog.setMessageText(context.getResources().getString(R.string.sure_to_delete));
		deleteLogoDialog.setOnDialogActionListener(new ConfirmDialog2.ConfirmDialogListener() {

			@Override
			public void onConfirm() {
				deleteLogo();
				deleteLogoDialog.dismiss();
			}

			@Override
			public void onCancel() {
				deleteLogoDialog.dismiss();
			}
		});

		saveConfirmDialog = new ConfirmDialog2(this, R.style.WideDialog);
		saveConfirmDialog.setTitleText(context.getResources().getString(R.string.setting_save));
		saveConfirmDialog.setMessageText(context.getResources().getString(R.string.sure_to_save));
		saveConfirmDialog.setOnDialogActionListener(new ConfirmDialog2.ConfirmDialogListener() {

			@Override
			public void onConfirm() {
				// Form values must be copied into integratorsLevelInfo before it is serialized;
				// the dialog is dismissed at once while the request runs.
				fillIntegratorsLevelInfo();
				saveIntegratorsLevelInfo();
				saveConfirmDialog.dismiss();
			}

			@Override
			public void onCancel() {
				saveConfirmDialog.dismiss();
			}
		});

		String fileContent;
		// Runs before any logo is displayed, so the image loader is set up under the "companyLogo"
		// name before refreshData uses it.
		clearLogoCache();
		language = BaseApplication.getLanguage();
		if ("zh_CN".equals(language)) {
			fileContent = CountryStateUtil.readAssetFile("country_state_cn.json", context);
		} else {
			fileContent = CountryStateUtil.readAssetFile("country_state_en.json", context);
		}
		// The maps must be built before loadInstallerInfo runs, because its success posts message
		// 0 and refreshData reads stateMap, countryMap and countryList.
		CountryStateInfo countryStateInfo = CountryStateUtil.buildCountryStateInfo(
				GsonHelper.fromJson(fileContent, FullCountryStateInfo.class).getRECORDS());
		countryMap = countryStateInfo.getCountryMap();
		stateMap = countryStateInfo.getStateMap();
		countryList = countryStateInfo.getCountryList();

		// The id comes from the last signed-in user held by BaseApplication.
		String installerId = BaseApplication.getLastUser().getUser().getId();
		loadInstallerInfo(installerId);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a press starts the keyboard check: if it lands outside the focused EditText, the
		// keyboard is hidden, and the press is still dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutsideEditText(v, ev)) {
				InputMethodManager inputMethodManager =
						(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the point is not strictly inside
	 * its window bounds. For example, left 100 and width 200 give right 300, so x 300 counts as
	 * outside and x 299 as inside. Any other focus, null included, returns false.
	 */
	private boolean isTouchOutsideEditText(View v, MotionEvent event) {
		if (v instanceof EditText) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			return !(event.getX() > left) || !(event.getX() < right) || !(event.getY() > top) || !(event.getY() < bottom);
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 0:
				// Only the first grant result is checked; on refusal a toast is posted and no
				// picker opens.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {    // permission granted
					pickImage();
				} else {
					Message message = Message.obtain();
					message.what = -1;
					Bundle bundle = new Bundle();
					bundle.putString("toast", context.getResources().getString(R.string.request_storage_permission_failed_again));
					message.setData(bundle);
					handler.sendMessage(message);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the gallery pick from pickImage. The result code is not checked, so
		// any result that carries an Intent starts an upload.
		if (data != null && requestCode == 0) {
			uploadLogo(data.getData());
		}
	}

	/**
	 * Message 6 shows the loading dialog and onFinish posts 7 to close it. A success code shows a
	 * toast, returns RESULT_OK and finishes; an error or any other code shows edit_failed and
	 * keeps the form open.
	 */
	private void saveIntegratorsLevelInfo() {
		Message message = Message.obtain();
		message.what = 6;
		handler.sendMessage(message);
		Map<String, String> requestParams = new HashMap<>();
		// The record's own id is sent as operateId, and the whole record, form values included, as
		// JSON.
		requestParams.put("operateId", integratorsLevelInfo.getId());
		requestParams.put("integratorsLevelInfo", GsonHelper.toJson(integratorsLevelInfo));
		RequesterHolder.getInstance().post("https://app.api.monitor.example:9223/api-web/api/register/installer/editIntegratorsLevelInfo",
				requestParams, new DefaultResponseCallback<BaseData<FullUser>>() {

		@Override
		public void onError(String errorMessage, int errorCode) {
			// Message 300 is left to MessageHandler; the loading dialog is closed by onFinish,
			// which shows onFinish is expected to run after an error too.
			handler.sendEmptyMessage(300);
			showErrorToast();
		}

		@Override
		public void onFinish(String url) {
			Message message = Message.obtain();
			message.what = 7;
			handler.sendMessage(message);
		}

		private void showErrorToast() {
			Message message = Message.obtain();
			message.what = -1;
			Bundle bundle = new Bundle();
			bundle.putString("toast", context.getResources().getString(R.string.edit_failed));
			message.setData(bundle);
			handler.sendMessage(message);
		}

		@Override
		public Type getEntityType() {
			return new TypeToken<BaseData<FullUser>>() {
			}.getType();
		}

		@Override
		public void onSuccess(BaseData<FullUser> data) {
			if (ResponseCodes.isSuccess(data.getCode())) {
				Message message = Message.obtain();
				message.what = -1;
				Bundle bundle = new Bundle();
				bundle.putString("toast", context.getResources().getString(R.string.edit_Success));
				message.setData(bundle);
				handler.sendMessage(message);

				setResult(Activity.RESULT_OK, new Intent());
				actionBar.finishActivity();
			} else {
				showErrorToast();
			}
		}
    });
    }

	private void uploadLogo(Uri uri) {
		Message message = Message.obtain();
		message.what = 6;
		handler.sendMessage(message);
		// The upload sends a file path read from the MediaStore DATA column; if the query returns
		// no row or no path, the loading dialog is closed and a failure toast is shown.
		String logoPath = getRealPathFromUri(uri);
		if (logoPath == null || logoPath.isEmpty()) {
			handler.sendEmptyMessage(7);
			Message errorMessage = Message.obtain();
			errorMessage.what = -1;
			Bundle errorBundle = new Bundle();
			errorBundle.putString("toast", context.getResources().getString(R.string.edit_failed));
			errorMessage.setData(errorBundle);
			handler.sendMessage(errorMessage);
			return;
		}

		// The file name is everything after the last slash, so /storage/emulated/0/DCIM/a.jpg
		// gives a.jpg. A path with no slash gives the whole path, since lastIndexOf returns -1 and
		// substring then starts at 0.
		String logoName = logoPath.substring(logoPath.lastIndexOf('/') + 1);
		Map<String, Object> requestParams = new HashMap<>();
		requestParams.put("logo", logoPath);
		requestParams.put("logoName", logoName);
		requestParams.put("type", "2");
		// The record id is sent both as the installer being edited and as operateId.
		requestParams.put("installerId", integratorsLevelInfo.getId());
		requestParams.put("operateId", integratorsLevelInfo.getId());

		RequesterHolder.getInstance().upload("https://app.api.monitor.example:9223/api-web/api/register/installer/editInstallerLogo",
				requestParams, new DefaultResponseCallback<BaseData<FullUser>>() {

			@Override
			public void onError(String errorMessage, int errorCode) {
				handler.sendEmptyMessage(300);
				showErrorToast();
			}

			@Override
			public void onFinish(String url) {
				Message message = Message.obtain();
				message.what = 7;
				handler.sendMessage(message);
			}

			private void showErrorToast() {
				Message message = Message.obtain();
				message.what = -1;
				Bundle bundle = new Bundle();
				bundle.putString("toast", context.getResources().getString(R.string.edit_failed));
				message.setData(bundle);
				handler.sendMessage(message);
			}

			@Override
			public Type getEntityType() {
				return new TypeToken<BaseData<FullUser>>() {
				}.getType();
			}

			@Override
			public void onSuccess(BaseData<FullUser> data) {
				if (ResponseCodes.isSuccess(data.getCode())) {
					Message message = Message.obtain();
					message.what = -1;
					Bundle bundle = new Bundle();
					bundle.putString("toast", context.getResources().getString(R.string.edit_Success));
					message.setData(bundle);
					handler.sendMessage(message);

					// The picked image is shown only after the server accepts the upload, through
					// message 4 with the content URI, which the handler decodes again.
					Message logoMessage = Message.obtain();
					logoMessage.what = 4;
					Bundle logoBundle = new Bundle();
					logoBundle.putString("uri", uri.toString());
					logoMessage.setData(logoBundle);
					handler.sendMessage(logoMessage);
				} else {
					showErrorToast();
				}
			}
		});
	}

	/**
	 * Runs on message 0 after the record arrives; a null record leaves the form untouched.
	 */
	private void refreshData() {
		if (integratorsLevelInfo != null) {
			String logoPath = integratorsLevelInfo.getLogoPath();
			// A non-empty logo path switches to the image layouts and loads the compressed image
			// from the fixed image host. An empty or null path leaves the layouts as they are.
			if (logoPath != null && !"".equals(logoPath)) {
				logoImageLayout.setVisibility(View.VISIBLE);
				logoPlaceholderLayout.setVisibility(View.GONE);
				logoEditLayout.setVisibility(View.VISIBLE);
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("https://photo.monitor.example:443/images/compress_logo_240x60/" + logoPath, logoImageView,
						ImageLoaderHelper.createDefaultOptions(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				}

				@Override
				public void onLoadingStarted(String s, View view) {
				}

				@Override
				public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
				}

				@Override
				public void onLoadingCancelled(String s, View view) {
				}
			});
			}

			companyNameView.setInfo(InstallerUtils.nullToEmpty(integratorsLevelInfo.getCompany_name()));
			companyCodeView.setInfo(InstallerUtils.nullToEmpty(integratorsLevelInfo.getCompany_code()));

			String country = integratorsLevelInfo.getCountry();
			String state_code = integratorsLevelInfo.getState_code();
			// When the country is "1" and the state code is "71", both location rows are hidden,
			// though their values are still loaded and sent back on save.
			boolean userHideCountry = "1".equals(country) && "71".equals(state_code);
			originalCountryCode = country;
			originalStateCode = state_code;
			// A country or state code missing from the bundled asset, or empty, leaves both fields
			// at "--".
			Map<String, String> stateInfo = stateMap.containsKey(country) && stateMap.get(country).containsKey(state_code)
					? stateMap.get(country).get(state_code) : new HashMap<>();
			if ("zh_CN".equals(language)) {
				countryView.setInfo(InstallerUtils.nullToDash(stateInfo.get("country_cn")));
				stateView.setInfo(InstallerUtils.nullToDash(stateInfo.get("state_cn")));
			} else {
				countryView.setInfo(InstallerUtils.nullToDash(stateInfo.get("country_en")));
				stateView.setInfo(InstallerUtils.nullToDash(stateInfo.get("state_en")));
			}
			if (userHideCountry) {
				countryView.setVisibility(View.GONE);
				stateView.setVisibility(View.GONE);
			}

			cityView.setInfo(InstallerUtils.nullToEmpty(integratorsLevelInfo.getCity()));
			addressView.setInfo(InstallerUtils.nullToEmpty(integratorsLevelInfo.getUser_addr()));
			emailView.setInfo(InstallerUtils.nullToEmpty(integratorsLevelInfo.getEmail()));
			zipView.setInfo(InstallerUtils.nullToEmpty(integratorsLevelInfo.getZip_postal_code()));
			userTelView.setInfo(InstallerUtils.nullToEmpty(integratorsLevelInfo.getUser_tel()));

			// 加载国家
			loadCountries(country);
			// 加载州选项
			loadStateList(country, state_code);
		}
	}

	/**
	 * Opens the shared selector on the country list. The first onConfirm after each opening, or
	 * any onConfirm while the list's init flag is set, only clears those flags; later confirms
	 * post message 1 with the chosen index.
	 */
	private void showCountryDialog() {
		final boolean[] firstFlag = {true};
		selectorDialog.setOnWheelActionListener(new SelectDialog.SelectListener() {
			@Override
			public void onConfirm(int selectedIndex) {
				if (countryScrollInfo.isInitDialogFlag() || firstFlag[0]) {
					countryScrollInfo.setInitDialogFlag(false);
					firstFlag[0] = false;
				} else {
					// click select button
					Message message = Message.obtain();
					message.what = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("index", selectedIndex);
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
			@Override
			public void onCancel() {}
		});
		selectorDialog.setItems(countryScrollInfo.getShowList());
		selectorDialog.setSelectedIndex(countryScrollInfo.getSelectedIndex());
		selectorDialog.show();
	}

	/**
	 * Same scheme for the state list, posting message 2; it lists the states of whichever country
	 * loadStateList last loaded.
	 */
	private void showStateDialog() {
		final boolean[] firstFlag = {true};
		selectorDialog.setOnWheelActionListener(new SelectDialog.SelectListener() {
			@Override
			public void onConfirm(int selectedIndex) {
				if (stateScrollInfo.isInitDialogFlag() || firstFlag[0]) {
					stateScrollInfo.setInitDialogFlag(false);
					firstFlag[0] = false;
				} else {
					// click select button
					Message message = Message.obtain();
					message.what = 2;
					Bundle bundle = new Bundle();
					bundle.putInt("index", selectedIndex);
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
			@Override
			public void onCancel() {}
		});
		selectorDialog.setItems(stateScrollInfo.getShowList());
		selectorDialog.setSelectedIndex(stateScrollInfo.getSelectedIndex());
		selectorDialog.show();
	}

	/**
	 * Builds the country pick list in countryList order: names in the current language go to the
	 * show list, country_id codes to the info list, and each ScrollSelectorInfo id equals its
	 * position. For example, countryList [A, B, C] with selected id B gives index 1.
	 */
	private void loadCountries(String selectedCountryId) {
		countryScrollInfo = new ScrollInfo();
		List<ScrollSelectorInfo> infos = new ArrayList<>();
		List<String> temp = new ArrayList<>();
		int countryIndex = 0;
		// With a null countryMap, the new ScrollInfo is left without lists.
		if (countryMap != null) {
			int index = 0;
			for (String id : countryList) {
				Map<String, String> m = countryMap.get(id);
				String showName = m.get("country_en");
				if ("zh_CN".equals(language)) {
					showName = m.get("country_cn");
				}
				temp.add(showName);
				// With no match, a missing id included, the first country (index 0) is selected.
				if (id.equals(selectedCountryId)) {
					// set selected id
					countryIndex = index;
				}
				ScrollSelectorInfo info = new ScrollSelectorInfo();
				info.setId(index++);
				info.setInfo(m.get("country_id"));
				infos.add(info);
			}
			countryScrollInfo.setInfoList(infos);
			countryScrollInfo.setShowList(temp);
			countryScrollInfo.setSelectedIndex(countryIndex);
		}
	}

	private void loadStateList(String selectedCountryId, String selectedStateId) {
		// A null or empty state id is matched as "0"; if no state has that key, the first state is
		// selected.
		if (selectedStateId == null || "".equals(selectedStateId)) {
			selectedStateId = "0";
		}
		stateScrollInfo = new ScrollInfo();
		List<ScrollSelectorInfo> infos = new ArrayList<>();
		List<String> temp = new ArrayList<>();
		int stateIndex = 0;
		if (stateMap != null) {
			int index = 0;
			// A country missing from the asset lists the states of the first country, which the
			// country list then selects.
			Map<String, Map<String, String>> m = stateMap.containsKey(selectedCountryId)
					? stateMap.get(selectedCountryId) : stateMap.get(countryList.get(0));
			// Positions follow the map's entry order, which also sets the order shown in the
			// dialog. Show list, info list and ids stay aligned because all three are added in the
			// same pass; for example, a selected id "5" found as the third entry gives index 2.
			for (Map.Entry<String, Map<String, String>> entry : m.entrySet()) {
				Map<String, String> n = entry.getValue();
				String showName = n.get("state_en");
				if ("zh_CN".equals(language)) {
					showName = n.get("state_cn");
				}
				temp.add(showName);
				if (selectedStateId.equals(entry.getKey())) {
					// set selected id
					stateIndex = index;
				}
				ScrollSelectorInfo info = new ScrollSelectorInfo();
				info.setId(index++);
				info.setInfo(n.get("state_code"));
				infos.add(info);
			}
			stateScrollInfo.setInfoList(infos);
			stateScrollInfo.setShowList(temp);
			stateScrollInfo.setSelectedIndex(stateIndex);
		}
	}

	/**
	 * Reads codes at the selected indexes, so loadCountries and loadStateList must have run first,
	 * as refreshData does. Company code is not copied back, so the loaded value is sent again.
	 */
	private void fillIntegratorsLevelInfo() {
		integratorsLevelInfo.setCompany_name(companyNameView.getInfo());
		String country = countryScrollInfo.getInfoList().get(countryScrollInfo.getSelectedIndex()).getInfo();
		integratorsLevelInfo.setCountry(country);
		String state = stateScrollInfo.getInfoList().get(stateScrollInfo.getSelectedIndex()).getInfo();
		integratorsLevelInfo.setState_code(state);
		integratorsLevelInfo.setCity(cityView.getInfo());
		integratorsLevelInfo.setUser_addr(addressView.getInfo());
		integratorsLevelInfo.setEmail(emailView.getInfo());
		integratorsLevelInfo.setZip_postal_code(zipView.getInfo());
		integratorsLevelInfo.setUser_tel(userTelView.getInfo());
	}

	/**
	 * Returns the MediaStore DATA column of the first row, or null when the query returns no
	 * cursor, the column is absent or there are no rows; the cursor is closed before returning.
	 */
	private String getRealPathFromUri(Uri uri) {
		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor != null) {
			String imgPath = null;
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (columnIndex >= 0 && cursor.moveToFirst()) {
				imgPath = cursor.getString(columnIndex);
			}
			cursor.close();
			return imgPath;
		} else {
			return null;
		}
	}

	/**
	 * Decodes the full image with default options; a null URI, or an IOException such as a missing
	 * file, gives null.
	 */
	private Bitmap decodeBitmap(Uri uri) {
		if (uri != null) {
			Bitmap bitmap;
			try {
				BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
				InputStream inputStream = getContentResolver().openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(inputStream, null, factoryOptions);
				return bitmap;
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG,"saveFile: ---------压缩图片异常！");
			}
		}
		return null;
	}

	// get logo from gallery
	private void pickImage() {
		// Request code 0 is the one onActivityResult checks.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 0);
	}

	private void clearLogoCache() {
		ImageLoaderHelper.initImageLoader(context, "companyLogo");

	}

	/**
	 * Follows the same loading and toast pattern as the save, with the record id sent as both
	 * operateId and installerId. On a success code, message 5 swaps back to the placeholder and
	 * marks the logo changed.
	 */
	private void deleteLogo() {
		Message message = Message.obtain();
		message.what = 6;
		handler.sendMessage(message);

		Map<String, String> requestParams = new HashMap<>();
		String installerId = integratorsLevelInfo.getId();
		requestParams.put("operateId", installerId);
		requestParams.put("installerId", installerId);
		RequesterHolder.getInstance().post("https://app.api.monitor.example:9223/api-web/api/register/installer/deleteInstallerLogo",
				requestParams, new DefaultResponseCallback<BaseData<Map<String, Object>>>() {

			@Override
			public void onError(String errorMessage, int errorCode) {
				handler.sendEmptyMessage(300);
				showErrorToast();
			}

			@Override
			public void onFinish(String url) {
				Message message = Message.obtain();
				message.what = 7;
				handler.sendMessage(message);
			}

			private void showErrorToast() {
				Message message = Message.obtain();
				message.what = -1;
				Bundle bundle = new Bundle();
				bundle.putString("toast", context.getResources().getString(R.string.edit_failed));
				message.setData(bundle);
				handler.sendMessage(message);
			}

			@Override
			public Type getEntityType() {
				return new TypeToken<BaseData<Map<String, Object>>>() {
				}.getType();
			}

			@Override
			public void onSuccess(BaseData<Map<String, Object>> data) {
				if (ResponseCodes.isSuccess(data.getCode())) {
					Message message = Message.obtain();
					message.what = -1;
					Bundle bundle = new Bundle();
					bundle.putString("toast", context.getResources().getString(R.string.edit_Success));
					message.setData(bundle);
					handler.sendMessage(message);

					Message logoMessage = Message.obtain();
					logoMessage.what = 5;
					handler.sendMessage(logoMessage);
				} else {
					showErrorToast();
				}
			}
		});
	}

	/**
	 * Fetches the installer record; on a success code it stores the integrators-level part and
	 * posts message 0 so refreshData fills the form on the handler. Any other code does nothing,
	 * and no loading dialog is shown for this request.
	 */
	private void loadInstallerInfo(String installerId) {
		Map<String, String> requestParams = new HashMap<>();
		requestParams.put("installerId", installerId);

		RequesterHolder.getInstance().post("https://app.api.monitor.example:9223/api-web/api/view/registration/installer/getInstallerInfo",
				requestParams, new DefaultResponseCallback<BaseData<FullUser>>() {

		@Override
		public void onError(String errorMessage, int errorCode) {
			handler.sendEmptyMessage(300);
		}

		@Override
		public void onFinish(String url) {
		}

		@Override
		public Type getEntityType() {
			return new TypeToken<BaseData<FullUser>>() {
			}.getType();
		}

		@Override
		public void onSuccess(BaseData<FullUser> data) {
			if (ResponseCodes.isSuccess(data.getCode())) {
				FullUser userInfo = data.getData();
				// refreshData checks this value for null before filling the form.
				integratorsLevelInfo = userInfo.getIntegratorsLevel();
				Message message = Message.obtain();
				message.what = 0;
				handler.sendMessage(message);
			}
		}
	});
	}
}
