/*
 * Main ECU screen that shows five fragments under an action bar and a bottom navigation bar.
 * onCreate removes any fragments the FragmentManager already holds, fills the fragment list in the
 * order Home, Components, Data, Setting, About, and then selects a starting item.
 * navigationListener maps a position to that list index, switches the fragment and sets the
 * matching title. switchFragment hides the current fragment and shows or adds the target under the
 * tag "f" plus its index, so fragments that have been shown keep their views while hidden. The
 * back key needs two presses within two seconds to close the screen.
 */
package com.lorsator.installertool.ecuModel;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.orhanobut.logger.Logger;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.component.ComponentFragmentByEcu;
import com.lorsator.installertool.ecuModel.data.DataFragmentByEcu;
import com.lorsator.installertool.ecuModel.home.HomeFragmentByEcu;
import com.lorsator.installertool.ecuModel.myView.ActionBarByEcu;
import com.lorsator.installertool.ecuModel.setting.About.AboutFragmentByEcu;
import com.lorsator.installertool.ecuModel.setting.settingButton.SettingFragmentByEcu;
import com.lorsator.installertool.view.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

public class MainActivityByEcu extends BaseActivityByEcu {

    private ActionBarByEcu actionBar;

    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    /**
     * Index order must match the listener's positions 0 to 4, since switchFragment looks fragments
     * up by that position.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Zero until the first back press, so the first press always shows the toast.
     */
    private long lastBackPressTime = 0;

    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onItemSelected(@NonNull View view, int position) {
            // Runs before the position is checked, so an unknown position still reaches
            // switchFragment, where the out-of-range lookup is caught and logged, and then returns
            // false without changing the title.
            switchFragment(position);
            switch (position){
                case 0: //Home
                    actionBar.setTitle(getString(R.string.bottombar_home));
                    break;
                case 1: //Components
                    actionBar.setTitle(getString(R.string.bottombar_component));
                    break;
                case 2: //Data
                    actionBar.setTitle(getString(R.string.bottombar_data));
                    break;
                case 3: //Setting
                    actionBar.setTitle(getString(R.string.bottombar_setting));
                    break;
                case 4: //About us
                    actionBar.setTitle(getString(R.string.bottombar_about_us));
                    break;
                default:
                    return false;
            }
            // Every known tab hides the action bar's next image.
            actionBar.setNextNeedImageView(false);
            return true;
        }
    };

    /**
     * Serialises switches so two selections cannot interleave their hide, show and add steps or
     * their updates to currentFragment.
     */
    private synchronized void switchFragment(int index) {
        try {
            // Selecting the tab that is already shown builds no transaction.
            if (currentFragment != fragments.get(index)) {
                if (fragmentManager == null) {
                    fragmentManager = getSupportFragmentManager();
                }
                FragmentTransaction transaction;
                // Showing again requires both that the fragment is added and that the manager
                // still finds it under its tag; otherwise it is added into the container with tag
                // "f" + index, e.g. "f2" for Data.
                if(fragments.get(index).isAdded() && fragmentManager.findFragmentByTag("f" + index) != null){
                    // currentFragment is null on the first switch after clearFragments, so there
                    // is nothing to hide.
                    if(currentFragment == null){
                        transaction = fragmentManager.beginTransaction();
                        transaction.show(fragments.get(index));
                    }else{
                        transaction = fragmentManager.beginTransaction();
                        transaction.hide(currentFragment);
                        transaction.show(fragments.get(index));
                    }
                }else{
                    if(currentFragment == null){
                        transaction = fragmentManager.beginTransaction();
                        transaction.add(R.id.main_fl_container, fragments.get(index),"f"+index);
                    }else{
                        transaction = fragmentManager.beginTransaction();
                        transaction.hide(currentFragment);
                        transaction.add(R.id.main_fl_container, fragments.get(index),"f"+index);
                    }
                }
                // commit only schedules the transaction, but currentFragment is updated right
                // away, so a fast second switch compares against the new target.
                transaction.commit();
            }
            currentFragment = fragments.get(index);
        }catch (Exception e){
            Logger.e(e,"MainActivity");
        }
    }

    // 清空Fragments集合和fragment管理器中的fragment
    private void clearFragments(){
        try {
            if(fragmentManager == null){
                fragmentManager = getSupportFragmentManager();
            }
            // Removes every fragment the manager holds, including ones restored after the activity
            // was recreated, not only those in the list.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            List<Fragment> allFragment = fragmentManager.getFragments();
            for (int index = 0; index < allFragment.size(); index++) {
                transaction.remove(allFragment.get(index));
            }
            // commitNow finishes the removal at once, so the old "f"-tagged fragments are gone
            // before the new ones are added under the same tags.
            transaction.commitNow();
            currentFragment = null;
            // The list is emptied so onCreate can refill it with new instances at indexes 0 to 4.
            fragments.clear();
        }catch (Exception e){
            Logger.e(e,"MainActivity");
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen at once, without the two-press check that onKeyDown applies to back
        // key-down events.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.ecu_activity_main);

        try{
            actionBar = findViewById(R.id.main_action_bar);
            FrameLayout flContainter = findViewById(R.id.main_fl_container);
            BottomNavigationView bottomNavigationView = findViewById(R.id.main_bottom_bar);
            bottomNavigationView.setOnNavigationItemSelectedListener(navigationListener);
            bottomNavigationView.inflateItems(2131558606);
            // Must run before the list is filled, because it clears the list as well as the
            // manager.
            clearFragments();
            fragments.add(HomeFragmentByEcu.createInstance());
            fragments.add(ComponentFragmentByEcu.newInstance());
            fragments.add(DataFragmentByEcu.newInstance());
            fragments.add(SettingFragmentByEcu.newInstance());
            fragments.add(AboutFragmentByEcu.newInstance());

            // With the "changeLanguage" extra set to true, the screen opens on Components instead
            // of Home.
            boolean isChangeLanguage = getIntent().getBooleanExtra("changeLanguage",false);
            if (isChangeLanguage){
                bottomNavigationView.setSelectedItemId(R.id.bottombar_component);
            }else{
                bottomNavigationView.setSelectedItemId(R.id.bottombar_home);
            }
        }catch (Exception e){
            Logger.e(e,"MainActivity");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10 000 ms shows the toast and records 10 000; a press at 11 500
            // ms (gap 1 500) finishes; a press at 12 500 ms instead (gap 2 500) shows the toast
            // again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) { // 2秒内第二次按了返回键则结束activity
                showToast(getResources().getString(R.string.text_toast));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the back key-down event, so the default key handling does
            // not see it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @NonNull
    @Override
    public AppCompatDelegate getDelegate() {
        // The delegate is replaced by the skin-aware AppCompat delegate.
        return androidx.appcompat.app.SkinAppCompatDelegateImpl.get(this, this);
    }


}
