/*
 * Hosts four fragments (home, data, settings, about) below a bottom navigation bar, indexed by nav
 * position 0–3. A selection first switches the shown fragment, then sets the action bar title.
 * switchFragment adds each fragment once under the tag "f"+position, then hides and shows
 * fragments rather than replacing them. The home tab's title can be changed from outside through
 * sendFlagMessage: the handler stores it and reapplies it whenever tab 0 is reselected. Back exits
 * only when pressed twice within two seconds.
 */
package com.lorsator.installertool.apStorage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.orhanobut.logger.Logger;

import com.lorsator.installertool.R;
import com.lorsator.installertool.apStorage.AboutFragment.AboutFragmentByStorage;
import com.lorsator.installertool.apStorage.DataFragment.DataFragmentByStorage;
import com.lorsator.installertool.apStorage.HomeFragment.HomeFragmentByStorage;
import com.lorsator.installertool.apStorage.SettingFragment.SettingFragmentByStorage;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.myView.ActionBarByEcu;
import com.lorsator.installertool.message.MessageHandler;
import com.lorsator.installertool.view.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivityByStorage extends BaseActivityByEcu {

    /**
     * List index equals nav position; filled in onCreate right after removeAllFragments.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ActionBarByEcu actionBar;
    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 makes the first
     * press always warn.
     */
    private long lastBackPressTime = 0;
    /**
     * Title pushed through handler code 0; while empty, tab 0 falls back to the default "all"
     * title.
     */
    private String title = "";
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private HomeFragmentByStorage homeFragment;
    private final BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onItemSelected(@NonNull View view, int position) {
            // Runs before the position is checked. An out-of-range position makes fragments.get
            // throw inside switchFragment, which logs it; the default case then returns false and
            // leaves the action bar unchanged.
            switchFragment(position);
            String title = "";
            // Positions follow the order of the fragments list
            switch (position) {
                case 0:
                    if (MainActivityByStorage.this.title.isEmpty()) {
                        title = getString(R.string.main_act_titleBar_all);
                    } else {
                        title = MainActivityByStorage.this.title;
                    }
                    break;
                case 1:
                    title = getString(R.string.main_act_titleBar_data);
                    break;
                case 2:
                    title = getString(R.string.main_act_titleBar_project);
                    break;
                case 3:
                    title = getString(R.string.main_act_titleBar_about);
                    break;
                default:
                    return false;
            }
            actionBar.setTitle(title);
            actionBar.setNextNeedImageView(false);
            return true;
        }
    };

    private final Handler handler = new MessageHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Only code 0 is handled; any other what value is ignored.
            try {
                //首頁動態更換標題
                if (msg.what == 0) {
                    MainActivityByStorage.this.title = bundle.getString("flag");
                    actionBar.setTitle(bundle.getString("flag"));
                }
            } catch (Exception e) {
                Logger.e(e.toString());
            }
            return false;
        }
    });

    private synchronized void switchFragment(int position) {
        try {
            // Reselecting the current fragment commits no transaction.
            if (currentFragment != fragments.get(position)) {
                if (this.fragmentManager == null) {
                    this.fragmentManager = getSupportFragmentManager();
                }
                FragmentTransaction transaction;
                //If the fragment has been added, show it; if not, add it. The current fragment is hidden in both cases
                if (fragments.get(position).isAdded() && fragmentManager.findFragmentByTag("f" + position) != null) {
                    if (currentFragment == null) {
                        transaction = this.fragmentManager.beginTransaction();
                        transaction.show(fragments.get(position));
                    } else {
                        transaction = this.fragmentManager.beginTransaction();
                        transaction.hide(currentFragment);
                        transaction.show(fragments.get(position));
                    }
                } else {
                    if (currentFragment == null) {
                        transaction = this.fragmentManager.beginTransaction();
                        transaction.add(R.id.frame_content, fragments.get(position), "f" + position);
                    } else {
                        transaction = this.fragmentManager.beginTransaction();
                        transaction.hide(currentFragment);
                        transaction.add(R.id.frame_content, fragments.get(position), "f" + position);
                    }

                }
                transaction.commit();
            }
            // Updated even when no transaction ran, so it always names the last selected fragment.
            this.currentFragment = fragments.get(position);
        } catch (Exception e) {
            Logger.e(e, "MainActivityByStorage");
        }
    }

    private void removeAllFragments() {
        try {
            if (this.fragmentManager == null) {
                this.fragmentManager = getSupportFragmentManager();
            }
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            // Removals are only queued until commitNow runs, so getFragments() keeps its size
            // while this loop iterates.
            for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                transaction.remove(fragmentManager.getFragments().get(i));
            }
            transaction.commitNow();
            // Clearing these makes the next switchFragment call add fresh instances instead of
            // showing stale ones.
            this.currentFragment = null;
            this.fragments.clear();
        } catch (Exception e) {
            Logger.e(e, "MainActivityByStorage");
        }
    }

    public void sendFlagMessage(Map<String, Object> stringObjectMap, int what) {
        Message message = Message.obtain();
        message.what = what;
        Bundle bundle = new Bundle();
        // String.valueOf turns a missing or null "flag" into the text "null", which then becomes
        // the title.
        bundle.putString("flag", String.valueOf(stringObjectMap.get("flag")));
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.main_activity_by_storage);
        try {
            actionBar = findViewById(R.id.action_bar);
            FrameLayout frameLayout = findViewById(R.id.frame_content);
            BottomNavigationView mBottomNav = findViewById(R.id.bottom_nav);
            mBottomNav.setOnNavigationItemSelectedListener(navListener);
            mBottomNav.inflateItems(R.layout.navigation_menu);

            // Drops any fragments the manager already holds, such as ones restored after
            // recreation, before the new list is built. This keeps findFragmentByTag from matching
            // old instances.
            removeAllFragments();
            homeFragment = new HomeFragmentByStorage();
            fragments.add(homeFragment);
            fragments.add(DataFragmentByStorage.newInstance());
            fragments.add(SettingFragmentByStorage.newInstance("MainActivityByStorage", "Setting"));
            fragments.add(AboutFragmentByStorage.newInstance());

            // The changeLanguage extra opens the nav_suwww item instead of home.
            if (getIntent().getBooleanExtra("changeLanguage", false)) {
                mBottomNav.setSelectedItemId(R.id.nav_suwww);
            } else {
                mBottomNav.setSelectedItemId(R.id.nav_home);
            }
        } catch (Exception e) {
            Logger.e(e, "MainActivityByStorage");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: a first press at t shows the toast and stores t; a second press before
            // t+2000 ms finishes the activity, while a later one warns again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                showToast(getResources().getString(R.string.warning_out));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
