/*
 * Language picker that marks the current choice with a check icon and, when a row is picked,
 * applies the new locale and restarts the ECU main screen. Both the initial display and every
 * click go through languageHandler, with a language code in the message bundle. A message with
 * what 0x00 only moves the check mark, while 0x01 moves it and then calls applyLanguage. The
 * stored preference seeds the first message, and en_US is used when nothing is stored. Six row
 * views share one listener that maps the clicked view id to a code.
 */
package com.lorsator.installertool.ecuModel.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.orhanobut.logger.Logger;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.BaseActivity;
import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.message.MessageHandler;
import com.lorsator.installertool.ecuModel.MainActivityByEcu;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.util.PreferenceUtils;
import com.lorsator.installertool.ecuModel.myView.ClickInSettingUnitViewByEcu;

public class SettingLanguageActivityByEcu extends BaseActivity {
    private ClickInSettingUnitViewByEcu englishView;
    private ClickInSettingUnitViewByEcu chineseSimplifiedView;
    private ClickInSettingUnitViewByEcu spanishView;
    private ClickInSettingUnitViewByEcu frenchView;
    private ClickInSettingUnitViewByEcu portugueseView;
    private ClickInSettingUnitViewByEcu chineseTraditionalView;
    /**
     * Holds this activity; it is set in initViews before any message is sent, and the handler uses
     * it to load the check drawable.
     */
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN); // Lay out behind the status bar
        setContentView(R.layout.activity_setting_language);
        initViews();
    }

    private void initViews() {
        context = this;
        englishView = findViewById(R.id.view_english);
        chineseSimplifiedView = findViewById(R.id.view_chinese_simplified);
        spanishView = findViewById(R.id.view_spanish);
        frenchView = findViewById(R.id.view_french);
        portugueseView = findViewById(R.id.view_portuguese);
        chineseTraditionalView = findViewById(R.id.view_chinese_traditional);

        englishView.setOnClickListener(languageClickListener);
        chineseSimplifiedView.setOnClickListener(languageClickListener);
        spanishView.setOnClickListener(languageClickListener);
        frenchView.setOnClickListener(languageClickListener);
        portugueseView.setOnClickListener(languageClickListener);
        chineseTraditionalView.setOnClickListener(languageClickListener);

        // An empty preference falls back to en_US, so the English row gets the check on a first
        // run.
        String language = PreferenceUtils.getPreference("language");
        if ("".equals(language)) {
            language = "en_US";
        }
        Logger.d("Language first:" + language);
        Message msg = Message.obtain();
        msg.what = 0x00;
        Bundle b = new Bundle();
        b.putString("language", language);
        msg.setData(b);
        // Sent with what 0x00, so the handler marks the row without reapplying the locale or
        // restarting.
        languageHandler.sendMessage(msg);
    }

    // As SettingLanguageByStorageActivity does when the ECU's About tab opens it: set, save, relaunch the ECU shell
    private void applyLanguage(String language) {
        InstallerUtils.setAppLocale(language, context);
        BaseApplication.setLanguage(language);
        Intent intent = new Intent(this, MainActivityByEcu.class);
        intent.putExtra("changeLanguage", true);
        // NEW_TASK with CLEAR_TASK removes this activity and everything below it, so the back
        // stack restarts from MainActivityByEcu alone; the changeLanguage extra marks that the
        // launch came from a language change.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    private Handler languageHandler = new MessageHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Read back under the same key both senders use; a message without it skips the whole
            // block.
            String language = (String) msg.getData().get("language");

            if (language != null) {
                // One check drawable is loaded per message and shared; each case gives every other
                // row null, so only the matching row shows the check.
                Drawable drawable = context.getResources().getDrawable(R.drawable.checked_icon);
                // A stored code outside these six cases falls to default and leaves every mark as
                // it was.
                switch (language) {
                    case "en_US":
                        englishView.setDrawable(drawable);
                        chineseSimplifiedView.setDrawable(null);
                        spanishView.setDrawable(null);
                        frenchView.setDrawable(null);
                        portugueseView.setDrawable(null);
                        chineseTraditionalView.setDrawable(null);

                        break;
                    case "zh_CN":
                        englishView.setDrawable(null);
                        chineseSimplifiedView.setDrawable(drawable);
                        spanishView.setDrawable(null);
                        frenchView.setDrawable(null);
                        portugueseView.setDrawable(null);
                        chineseTraditionalView.setDrawable(null);

                        break;
                    case "zh_TW":
                        englishView.setDrawable(null);
                        chineseSimplifiedView.setDrawable(null);
                        spanishView.setDrawable(null);
                        frenchView.setDrawable(null);
                        portugueseView.setDrawable(null);
                        chineseTraditionalView.setDrawable(drawable);

                        break;

                    case "es_ES":
                        englishView.setDrawable(null);
                        chineseSimplifiedView.setDrawable(null);
                        spanishView.setDrawable(drawable);
                        frenchView.setDrawable(null);
                        portugueseView.setDrawable(null);
                        chineseTraditionalView.setDrawable(null);

                        break;
                    case "fr_FR":
                        englishView.setDrawable(null);
                        chineseSimplifiedView.setDrawable(null);
                        spanishView.setDrawable(null);
                        frenchView.setDrawable(drawable);
                        portugueseView.setDrawable(null);
                        chineseTraditionalView.setDrawable(null);

                        break;
                    case "pt_BR":
                        englishView.setDrawable(null);
                        chineseSimplifiedView.setDrawable(null);
                        spanishView.setDrawable(null);
                        frenchView.setDrawable(null);
                        portugueseView.setDrawable(drawable);
                        chineseTraditionalView.setDrawable(null);

                        break;
                    default:
                        break;

                }

                // Only clicks send 0x01; the startup message stops after the marks are updated.
                if (msg.what == 0x01) {
                    applyLanguage(language);
                }
            }


            return false;
        }
    });

    private DebouncedClickListener languageClickListener = new DebouncedClickListener() {
        @Override
        protected void onDebouncedClick(View v) {
            String language;
            Message msg = Message.obtain();
            msg.what = 0x01;
            Bundle b = new Bundle();
            // A view id outside the six leaves the bundle empty, so the handler finds no language
            // and ignores the message.
            if (v.getId() == R.id.view_english) {
                language = "en_US";
                b.putString("language", language);
            } else if (v.getId() == R.id.view_chinese_simplified) {
                language = "zh_CN";
                b.putString("language", language);
            } else if (v.getId() == R.id.view_spanish) {
                language = "es_ES";
                b.putString("language", language);
            } else if (v.getId() == R.id.view_french) {
                language = "fr_FR";
                b.putString("language", language);
            } else if (v.getId() == R.id.view_portuguese) {
                language = "pt_BR";
                b.putString("language", language);
            } else if (v.getId() == R.id.view_chinese_traditional) {
                language = "zh_TW";
                b.putString("language", language);
            }

            msg.setData(b);
            languageHandler.sendMessage(msg);
        }
    };

    @NonNull
    @Override
    public AppCompatDelegate getDelegate() {
        // Supplies a custom AppCompat delegate built by SkinAppCompatDelegateImpl.get for this activity in place of the
        // default one.
        return androidx.appcompat.app.SkinAppCompatDelegateImpl.get(this, this);
    }
}
