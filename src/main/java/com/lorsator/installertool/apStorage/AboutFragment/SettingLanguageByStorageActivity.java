/*
 * Lists six languages, puts a check icon on the current one and, when a row is tapped, applies
 * that locale and relaunches the calling activity. Both startup and row taps send a Message
 * carrying a "language" string to one handler. The handler moves the check icon to the matching
 * row. Only for msgLanguageChanged does it also set the locale, store the choice and restart the
 * activity named in the "className" extra in a fresh task. initViews must assign context and all
 * six row fields before the handler runs, because the handler dereferences every one of them.
 */
package com.lorsator.installertool.apStorage.AboutFragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.BaseActivity;

import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.listeners.EmptyListener;
import com.lorsator.installertool.message.MessageHandler;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.util.PreferenceUtils;
import com.lorsator.installertool.view.ActionBar;
import com.lorsator.installertool.ecuModel.myView.ClickInSettingUnitViewByEcu;

public class SettingLanguageByStorageActivity extends BaseActivity
{
    private static final String TAG = SettingLanguageByStorageActivity.class.getSimpleName();

    private Context context;

    /**
     * Message codes: 1 means the user picked a language and it must be applied, and -1 means the
     * startup message, which only marks the row. msg.what is an int, so comparing it with these
     * Integers unboxes them and compares values.
     */
    private final Integer msgLanguageChanged = 1;
    private Integer msgLanguageInit = -1; // -1 first

    private ClickInSettingUnitViewByEcu enItem;
    private ClickInSettingUnitViewByEcu zhCnItem;
    private ClickInSettingUnitViewByEcu esItem;
    private ClickInSettingUnitViewByEcu frItem;
    private ClickInSettingUnitViewByEcu ptItem;
    private ClickInSettingUnitViewByEcu zhTwItem;

    /**
     * A message without a "language" string is ignored entirely. An unknown string hits the
     * default case and leaves the icons unchanged, but it is still applied when what is 1.
     */
    private final Handler handler = new MessageHandler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            String language = (String) msg.getData().get("language");
            if (language != null)
            {
                // A single drawable goes on the matching row and every other row is set to null,
                // so at most one row shows a check.
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_checked_26);
                switch (language)
                {
                    case "en_US":
                        enItem.setDrawable(drawable);
                        zhCnItem.setDrawable(null);
                        frItem.setDrawable(null);
                        esItem.setDrawable(null);
                        ptItem.setDrawable(null);
                        zhTwItem.setDrawable(null);
                        break;
                    case "zh_CN":
                        enItem.setDrawable(null);
                        zhCnItem.setDrawable(drawable);
                        frItem.setDrawable(null);
                        esItem.setDrawable(null);
                        ptItem.setDrawable(null);
                        zhTwItem.setDrawable(null);
                        break;
                    case "fr_FR":
                        enItem.setDrawable(null);
                        zhCnItem.setDrawable(null);
                        frItem.setDrawable(drawable);
                        esItem.setDrawable(null);
                        ptItem.setDrawable(null);
                        zhTwItem.setDrawable(null);
                        break;
                    case "es_ES":
                        enItem.setDrawable(null);
                        zhCnItem.setDrawable(null);
                        frItem.setDrawable(null);
                        esItem.setDrawable(drawable);
                        ptItem.setDrawable(null);
                        zhTwItem.setDrawable(null);
                        break;
                    case "pt_BR":
                        enItem.setDrawable(null);
                        zhCnItem.setDrawable(null);
                        frItem.setDrawable(null);
                        esItem.setDrawable(null);
                        ptItem.setDrawable(drawable);
                        zhTwItem.setDrawable(null);
                        break;
                    case "zh_TW":
                        enItem.setDrawable(null);
                        zhCnItem.setDrawable(null);
                        frItem.setDrawable(null);
                        esItem.setDrawable(null);
                        ptItem.setDrawable(null);
                        zhTwItem.setDrawable(drawable);
                        break;
                    default:
                        break;
                }
                // For example, tapping the French row sends what=1 with "fr_FR", which moves the
                // check to frItem and then calls applyLanguage. The startup message has what=-1
                // and is only logged.
                if (msg.what == msgLanguageChanged)
                {
                    applyLanguage(language);
                }
                else if (msg.what == msgLanguageInit)
                {
                    Logger.d(TAG + " Language first:" + language);
                }
            }
            // Under Handler.Callback, returning false means the Handler's own handleMessage also
            // runs.
            return false;
        }
    });

    /**
     * The locale is set on the context and saved before the restart, so the relaunched activity
     * picks up the new language.
     */
    private void applyLanguage(String language)
    {
        InstallerUtils.setAppLocale(language, context);

        // save language
        BaseApplication.setLanguage(language);

        restartActivity();
    }

    private void initViews()
    {
        // context is assigned here, before the init message is sent. sendMessage queues the
        // message, so the handler runs after initViews returns.
        context = this;
        ActionBar actionBar = findViewById(R.id.bar);
        // The action bar's onShow callback acts as Back: it returns RESULT_CANCELED to the
        // fragment that started this screen for a result and then closes it.
        actionBar.setActionBarListener(new EmptyListener()
        {
            @Override
            public void onShow()
            {
                setResult(RESULT_CANCELED, new Intent());
                actionBar.finishActivity();
            }

            @Override
            public void onDismiss()
            {

            }
        });
        enItem = findViewById(R.id.en_US);
        zhCnItem = findViewById(R.id.zh_CN);
        esItem = findViewById(R.id.es_ES);
        frItem = findViewById(R.id.fr_FR);
        ptItem = findViewById(R.id.pt_BR);
        zhTwItem = findViewById(R.id.zh_TW);
        enItem.setOnClickListener(itemClickListener);
        zhCnItem.setOnClickListener(itemClickListener);
        esItem.setOnClickListener(itemClickListener);
        frItem.setOnClickListener(itemClickListener);
        ptItem.setOnClickListener(itemClickListener);
        zhTwItem.setOnClickListener(itemClickListener);

        // An empty stored value is treated as no saved choice and falls back to en_US.
        String lan = PreferenceUtils.getPreference("language");
        if ("".equals(lan))
        {
            lan = "en_US"; // default language is en
        }
        Message message = Message.obtain();
        message.what = msgLanguageInit;
        Bundle bundle = new Bundle();
        bundle.putString("language", lan);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Relaunches the activity whose class name the caller passed in "className", with
     * changeLanguage set to true. NEW_TASK together with CLEAR_TASK clears the current task,
     * including this screen, so the target is recreated under the new locale.
     */
    private void restartActivity()
    {
        Intent intent = new Intent();
        intent.setClassName(this, getIntent().getStringExtra("className"));
        intent.putExtra("changeLanguage", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }


    /**
     * Maps the tapped row's id to its language code; any unlisted id falls through to en_US. The
     * code is then sent as a msgLanguageChanged message.
     */
    private final DebouncedClickListener itemClickListener = new DebouncedClickListener()
    {
        @Override
        protected void onDebouncedClick(View v)
        {
            Message message = Message.obtain();
            message.what = msgLanguageChanged;
            Bundle bundle = new Bundle();
            String lan;
            switch (v.getId())
            {
                case R.id.es_ES:
                    lan = "es_ES";
                    break;
                case R.id.fr_FR:
                    lan = "fr_FR";
                    break;
                case R.id.pt_BR:
                    lan = "pt_BR";
                    break;
                case R.id.zh_CN:
                    lan = "zh_CN";
                    break;
                case R.id.zh_TW:
                    lan = "zh_TW";
                    break;
                case R.id.en_US:
                default:
                    lan = "en_US";
                    break;
            }
            bundle.putString("language", lan);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // LAYOUT_FULLSCREEN lets the content lay out beneath the status bar. It is set before the
        // layout is inflated.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        setContentView(R.layout.activity_setting_language_storage);
        initViews();
    }

}
