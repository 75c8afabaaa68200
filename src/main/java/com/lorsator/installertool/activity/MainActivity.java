/*
 * Main screen showing one of two fixed sets of four fragments under a bottom navigation bar,
 * picked by the grade of BaseApplication's last user. onCreate first removes every fragment the
 * manager holds, fills the fragments list, then selects a starting tab. The navigation listener
 * calls switchFragment, which adds or shows the chosen fragment under tag "f"+index and hides the
 * previous one, then sets the action bar title. updateInstallerName sends action-bar changes
 * through messageHandler, and finish pops the current user from BaseApplication.
 */
package com.lorsator.installertool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.orhanobut.logger.Logger;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.endUser.ComponentFragment;
import com.lorsator.installertool.activity.endUser.DataFragment;
import com.lorsator.installertool.ecuModel.LocalConnectionActivityByEcu;
import com.lorsator.installertool.listeners.EmptyListener;
import com.lorsator.installertool.message.MessageHandler;
import com.lorsator.installertool.view.ActionBar;
import com.lorsator.installertool.view.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：主界面
 */
public class MainActivity extends BaseActivity {

    /**
     * Tab fragments in navigation order. Position i is the index passed by the navigation listener
     * and the number in the tag "f"+i.
     */
    public List<Fragment> fragments = new ArrayList<>();

    private FragmentManager fragmentManager;

    /**
     * Fragment now shown; null after removeAllFragments until the first switch.
     */
    private Fragment currentFragment;

    /**
     * Set only for users with a grade other than 0. The action bar's onShow checks it for null.
     */
    private ListFragment listFragment;

    private ActionBar actionBar;

    /**
     * Switches the fragment by index before setting the title by view id. It returns true only for
     * the six tab ids listed, so any other view still switches the fragment but reports no
     * selection.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onItemSelected(@NonNull View v, int index) {


            switchFragment(index);
            boolean selected = false;

            switch (v.getId()) {


                case R.id.item_tab_apply:
                    actionBar.setTitle(getString(R.string.installation));
                    selected = true;
                    break;
                case R.id.item_tab_data:
                    actionBar.setTitle(getString(R.string.work_record));
                    selected = true;
                    break;
                case R.id.item_tab_home:
                    actionBar.setTitle(getString(R.string.home));
                    selected = true;
                    break;
                case R.id.item_tab_device:
                    actionBar.setTitle(getString(R.string.component));
                    selected = true;
                    break;
                case R.id.item_tab_my:
                    actionBar.setTitle(getString(R.string.user));
                    selected = true;
                    break;
                case R.id.item_tab_report:
                    actionBar.setTitle(getString(R.string.sales_report));
                    selected = true;
                    break;


            }
            return selected;
        }

    };


    /**
     * Applies installer-name changes to the action bar. Code 0 hides the left button and the right
     * text; code 1 shows both, using the name from the bundle. It returns false for every code and
     * logs exceptions instead of throwing them.
     */
    private final Handler messageHandler = new MessageHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Bundle bundle = msg.getData();

            try {
                switch (msg.what) {
                    case 0:
                        actionBar.setShowLeftFlag(false);

                        actionBar.setRightText(false, null);
                        break;

                    case 1:
                        actionBar.setShowLeftFlag(true);

                        String name = bundle.getString("installerName");
                        actionBar.setRightText(true, name);
                        break;
                }
            } catch (Exception e) {
                Logger.e(e.toString());
            }
            return false;
        }
    });


    /**
     * When index is already the current fragment, it only records currentFragment again. Otherwise
     * a fragment not yet added is added with tag "f"+index, and an added one the manager finds by
     * that tag is shown. An added fragment not found by tag is added again. The previous fragment
     * is hidden in the same transaction; for example, going from 0 to 2 for the first time hides
     * f0 and adds f2. An index outside the list throws, is logged, and leaves currentFragment
     * unchanged.
     */
    private synchronized void switchFragment(int index) {

        try {

            if (currentFragment != fragments.get(index)) {

                // Fragment Transaction
                if (fragmentManager == null) {
                    fragmentManager = getSupportFragmentManager();
                }

                if (!fragments.get(index).isAdded()) {
                    if (currentFragment == null) {
                        fragmentManager.beginTransaction()
                                .add(R.id.container_main, fragments.get(index), "f" + index)
                                .commit();
                    } else {
                        // not null
                        fragmentManager.beginTransaction()
                                .hide(currentFragment)
                                .add(R.id.container_main, fragments.get(index), "f" + index)
                                .commit();
                    }

                } else {

                    // show
                    if (fragmentManager.findFragmentByTag("f" + index) != null) {

                        if (currentFragment == null) {
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.show(fragments.get(index))
                                    .commit();
                        } else {
                            fragmentManager.beginTransaction()
                                    .hide(currentFragment)
                                    .show(fragments.get(index))
                                    .commit();
                        }

                    } else {
                        if (currentFragment == null) {
                            fragmentManager.beginTransaction().add(R.id.container_main, fragments.get(index), "f" + index)
                                    .commit();
                        } else {
                            // not null
                            fragmentManager.beginTransaction()
                                    .hide(currentFragment)
                                    .add(R.id.container_main, fragments.get(index), "f" + index)
                                    .commit();
                        }

                    }

                }

            }

            // Recorded only after the transaction was built, so the next switch hides the fragment
            // that is really shown.
            currentFragment = fragments.get(index);


        } catch (Exception e) {
            Logger.e(e, "MainActivity");
        }

    }

    /**
     * remove all fragments in fragmentManager
     */
    private void removeAllFragments() {
        try {
            // Fragment Transaction
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // getFragments() is read on each pass, but removes queued on the uncommitted
            // transaction do not shrink it, so every held fragment is queued.
            for (int index = 0; index < fragmentManager.getFragments().size(); index++) {
                fragmentTransaction.remove(fragmentManager.getFragments().get(index));
            }
            // Allows the removal to commit even after the activity state has been saved.
            fragmentTransaction.commitAllowingStateLoss();
            currentFragment = null;
            // Clears the list so onCreate can fill it again from index 0.
            fragments.clear();
        } catch (Exception e) {
            Logger.e(e, "MainActivity");
        }
    }

    /**
     * Starts this activity with a "userId" extra; onCreate here reads only the "changeLanguage"
     * extra.
     */
    public static void start(final Context context, String userId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    public ActionBar getMainActionBar() {
        return actionBar;
    }

    /**
     * Packs the request into a message for messageHandler: visible sends code 1 with the name in a
     * bundle, and not visible sends code 0.
     */
    public void updateInstallerName(boolean visible, String installerName) {

        Message msg = Message.obtain();

        if (visible) {

            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString("installerName", installerName);

            msg.setData(bundle);
        } else {

            msg.what = 0;
        }

        messageHandler.sendMessage(msg);
    }

    @Override
    public void finish() {
        // Every exit through finish also pops the top user from BaseApplication, including the
        // finishes in onCreate and onShow.
        super.finish();
        BaseApplication.popUser();
    }

    // The workbench page opens screens through JsBridge on this activity: their results go back to its web view
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the workbench fragment; other tabs do not receive them.
        if (currentFragment instanceof WorkFragment) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        actionBar = (ActionBar) findViewById(R.id.main_action_bar);

        final BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.nav_view);
        navigation.setOnNavigationItemSelectedListener(navigationListener);

        // onShow resets the list only when there is exactly one user and a list fragment exists.
        // In every other case, including end users whose listFragment is null, it finishes the
        // activity, which also pops a user. onDismiss opens the ECU local-connection screen only
        // for a single user while the fragment tagged f2 is shown.
        actionBar.setActionBarListener(new EmptyListener() {
            @Override
            public void onShow() {
                super.onShow();
                if (BaseApplication.getUserCount() == 1 && listFragment != null) {
                    listFragment.resetListState();
                } else {
                    finish();
                }
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                if (BaseApplication.getUserCount() == 1 && currentFragment != null && "f2".equals(currentFragment.getTag())) {
                    Intent intent = new Intent(MainActivity.this, LocalConnectionActivityByEcu.class);
                    intent.putExtra("toActivity", "1");
                    startActivity(intent);
                }
            }
        });
        // Drops fragments the system restored, so tags f0 to f3 refer to this instance's new list.
        removeAllFragments();

        // With no user there is nothing to show. finish() still calls popUser on the way out.
        if (BaseApplication.getLastUser() == null) {
            finish();
            return;
        }

        // Grade 0 loads the end-user menu and fragments. Any other grade loads the installer set
        // and keeps listFragment for onShow.
        if (BaseApplication.getLastUser().getUserGrade() == 0) {
            navigation.inflateItems(R.menu.view_bottom_nav_end_user);


            fragments.add(com.lorsator.installertool.activity.endUser.HomeFragment.newInstance());

            fragments.add(ComponentFragment.newInstance());

            fragments.add(DataFragment.newInstance());

            fragments.add(com.lorsator.installertool.activity.endUser.SettingFragment.newInstance());


            actionBar.setShowLeftFlag(true);
        } else {
            fragments.add(HomeFragment.newInstance());


            listFragment = ListFragment.newInstance();

            fragments.add(listFragment);

            fragments.add(WorkFragment.newInstance());

            fragments.add(SettingFragment.newInstance());

            navigation.inflateItems(R.menu.view_bottom_nav);
        }
        // Opens on the user tab when the intent's changeLanguage extra is true, and on the home
        // tab otherwise.
        navigation.setSelectedItemId(getIntent().getBooleanExtra("changeLanguage", false) ? R.id.item_tab_my : R.id.item_tab_home);
    }


}
