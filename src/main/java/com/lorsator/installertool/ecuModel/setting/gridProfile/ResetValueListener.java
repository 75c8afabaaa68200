/*
 * Undoes a picker choice that checkAreaRule rejected, reading the row, type and views from the
 * PickerSelectListener that opened the dialog. CJ and CJBR rows get the close code from their own
 * map, 7 in both, and lose the icon beside the name; CH rows show "1" and get code 31. Any other
 * type changes nothing.
 */
package com.lorsator.installertool.ecuModel.setting.gridProfile;

import android.content.DialogInterface;

/**
 * Resets the picker display to the close/unity label and stores that label's code.
 */
class ResetValueListener implements DialogInterface.OnClickListener {
   final PickerSelectListener listener;
   ResetValueListener(PickerSelectListener listener) {

      this.listener = listener;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // type was fixed when showPicker opened the list, so it names the same map the rejected
      // choice came from.
      if("CJBR".equalsIgnoreCase(this.listener.type)) {
         this.listener.pfView.setText(this.listener.adapter.activity.getResources().getString(2131886418));
         this.listener.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
         this.listener.adapter.profileItems.get(this.listener.position).put("value", this.listener.adapter.brazilCodes.get(this.listener.adapter.activity.getResources().getString(com.lorsator.installertool.R.string.gpa_develop_dispatch_close)));
      } else if("CJ".equalsIgnoreCase(this.listener.type)) {
         this.listener.pfView.setText(this.listener.adapter.activity.getResources().getString(2131886418));
         this.listener.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
         this.listener.adapter.profileItems.get(this.listener.position).put("value", this.listener.adapter.cjCodes.get(this.listener.adapter.activity.getResources().getString(com.lorsator.installertool.R.string.gpa_develop_dispatch_close)));
      } else if("CH".equalsIgnoreCase(this.listener.type)) {
         this.listener.pfView.setText("1");
         this.listener.adapter.profileItems.get(this.listener.position).put("value", this.listener.adapter.powerFactorCodes.get("1"));
      }

   }
}
