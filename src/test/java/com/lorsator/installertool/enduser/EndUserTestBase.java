/*
 * Sets up an installer "ivy" with one end user "sam" below it, fills the end user's timezone and
 * profile fields, and ties one ECU to that user. It then drives the UI to open that user.
 * Subclasses call addCustomer before openCustomer, because the login and the list row need those
 * accounts to exist in cloud. openCustomer logs in, switches to the list tab, waits for a bound
 * row, taps it, and returns the MainActivity the tap starts.
 */
package com.lorsator.installertool.enduser;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.AppTestBase;
import com.lorsator.installertool.R;
import com.lorsator.installertool.activity.MainActivity;
import com.lorsator.installertool.stub.CloudStub;

/** An installer with one customer whose ECU, DCs and readings the stand-in holds; the customer is opened from the list. */
public abstract class EndUserTestBase extends AppTestBase {
    /**
     * Serial of the ECU registered to the customer; subclasses can reach it through protected
     * access.
     */
    protected static final String ECU = "216000000001";
    protected CloudStub.Account installer;
    protected CloudStub.Account customer;

    /**
     * Must run before openCustomer. The password pw1234 is the one openCustomer logs in with, and
     * the customer's parent id is the installer's id, so the installer's list shows it.
     */
    protected void addCustomer() {
        installer = cloud.addInstaller("ivy", "pw1234", null);
        installer.role.add(CloudStub.ROLE_INSTALLER);
        customer = cloud.addEndUser("sam", "pw1234", installer.id);
        customer.timezone = "(GMT+08:00) Beijing";
        customer.fields.put("capacity", "5.2");
        customer.fields.put("country", "1");
        customer.fields.put("state_code", "31");
        customer.fields.put("city", "Pudong");
        // The ECU's own timezone is set on the object addEcu returns, apart from the customer's
        // display timezone above.
        cloud.addEcu(ECU, customer.id).timezone = "Asia/Shanghai";
    }

    /**
     * Both text overloads cast the found view to TextView, so the id must name a TextView under
     * that root, or the cast or getText call throws.
     */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs the installer in, opens the list tab and taps the customer's row: MainActivity starts with extra userId. */
    protected MainActivity openCustomer() {
        MainActivity shell = loginAs("ivy", "pw1234");
        shell.findViewById(R.id.item_tab_apply).performClick();
        // Polls until the list has a first row with a tv_uid view, meaning the customer row is
        // bound; each check first lets 100 ms pass.
        waitFor(() -> {
            idleFor(100);
            RecyclerView list = shell.findViewById(R.id.recycleView_list);
            return list != null && list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_uid) != null;
        });
        ((RecyclerView) shell.findViewById(R.id.recycleView_list)).getChildAt(0).performClick();
        // The row tap launches a second MainActivity, separate from the shell; waitForStart and
        // follow hand that one back.
        waitForStart(shell);
        MainActivity main = follow(shell, MainActivity.class).get();
        // Returns only once the user name text is non-empty, so callers get a screen with the
        // customer's details filled.
        waitFor(() -> text(main, R.id.userNameText).length() > 0);
        return main;
    }
}
