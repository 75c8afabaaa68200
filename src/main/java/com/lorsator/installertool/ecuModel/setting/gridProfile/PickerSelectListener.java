/*
 * Handles a choice made in the option picker of one row: it shows the chosen label, stores that
 * label's code as the row's value and, for CJ rows, sets or clears an icon beside the row name.
 * After any CJ or CH choice it runs checkAreaRule for the row's area; on failure a non-cancelable
 * dialog appears whose confirm button, handled by ResetValueListener, puts the row back to its
 * close or unity code.
 */
package com.lorsator.installertool.ecuModel.setting.gridProfile;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

class PickerSelectListener implements OnOptionsSelectListener {
   /**
    * Package-visible so ResetValueListener can reach the row, type and views through this
    * listener.
    */
   final GridProfileAdapter adapter;
   final int position;
   final String type;
   final TextView pfView;
   final List options;
   final TextView nameView;
   final String currentText;

   PickerSelectListener(GridProfileAdapter adapter, int position, String type, TextView pfView, List options, TextView nameView, String currentText) {

      this.adapter = adapter;
      this.position = position;
      this.type = type;
      this.pfView = pfView;
      this.options = options;
      this.nameView = nameView;
      this.currentText = currentText;
   }

   @Override
   public void onOptionsSelect(int option1, int option2, int option3, View view) {
      if(String.valueOf(this.adapter.profileItems.get(this.position).get("code")).equalsIgnoreCase("CJ")) {
         // Index 0 of both CJ lists is the close label, so option1 > 0 is an active choice; index
         // 0 stores close code 7 from cjCodes, the same code brazilCodes uses.
         if(option1 > 0) {
            if("CJBR".equalsIgnoreCase(this.type)) {
               this.pfView.setText((CharSequence)this.options.get(option1));
               this.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131689609, 0);
               this.adapter.profileItems.get(this.position).put("value", this.adapter.brazilCodes.get(this.options.get(option1)));
            } else if("CJ".equalsIgnoreCase(this.type)) {
               // 0.9PF at index 1 and 0.95PF at index 2 each get their own icon beside the name.
               if(option1 == 1) {
                  this.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131689609, 0);
               } else if(option1 == 2) {
                  this.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2131689610, 0);
               }

               this.pfView.setText((CharSequence)this.options.get(option1));
               this.adapter.profileItems.get(this.position).put("value", this.adapter.cjCodes.get(this.options.get(option1)));
            }
         } else {
            this.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            this.pfView.setText((CharSequence)this.options.get(option1));
            this.adapter.profileItems.get(this.position).put("value", this.adapter.cjCodes.get(this.options.get(option1)));
         }
      }

      // Stores the code of the chosen label, e.g. "-0.9" stores "10".
      if(String.valueOf(this.adapter.profileItems.get(this.position).get("code")).equalsIgnoreCase("CH")) {
         this.pfView.setText((CharSequence)this.options.get(option1));
         this.adapter.profileItems.get(this.position).put("value", this.adapter.powerFactorCodes.get(this.options.get(option1)));
      }

      // The check runs after the new value is stored, so it sees the row as just chosen.
      if(String.valueOf(this.adapter.profileItems.get(this.position).get("code")).equalsIgnoreCase("CJ") || String.valueOf(this.adapter.profileItems.get(this.position).get("code")).equalsIgnoreCase("CH")) {
         if(!this.adapter.checkAreaRule(String.valueOf(this.adapter.profileItems.get(this.position).get("tyCode")))) {
            (new AlertDialog.Builder(this.adapter.activity)).setCancelable(false).setMessage("\"" + this.adapter.activity.getResources().getString(2131887039) + "\" " + this.adapter.activity.getResources().getString(2131886417) + "\" " + this.adapter.activity.getResources().getString(2131887038) + "\" " + this.adapter.activity.getResources().getString(2131886417) + "\" " + this.adapter.activity.getResources().getString(2131887040) + "\" " + this.adapter.activity.getResources().getString(2131886914)).setPositiveButton(2131886923, new ResetValueListener(this)).show();
         }
      }

   }
}
