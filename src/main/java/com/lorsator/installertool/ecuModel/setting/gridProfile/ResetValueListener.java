package com.lorsator.installertool.ecuModel.setting.gridProfile;

import android.content.DialogInterface;

import java.util.Map;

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
      Map item;
      Map codes;
      if("CJBR".equalsIgnoreCase(this.listener.type)) {
         PickerSelectListener selectListener = this.listener;
         selectListener.pfView.setText(selectListener.adapter.activity.getResources().getString(2131886418));
         this.listener.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
         item = this.listener.adapter.profileItems.get(this.listener.position);
         codes = this.listener.adapter.brazilCodes;
         item.put("value", codes.get(selectListener.adapter.activity.getResources().getString(com.lorsator.installertool.R.string.gpa_develop_dispatch_close)));
      } else if("CJ".equalsIgnoreCase(this.listener.type)) {
         PickerSelectListener selectListener = this.listener;
         selectListener.pfView.setText(selectListener.adapter.activity.getResources().getString(2131886418));
         this.listener.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
         item = this.listener.adapter.profileItems.get(this.listener.position);
         codes = this.listener.adapter.cjCodes;
         item.put("value", codes.get(selectListener.adapter.activity.getResources().getString(com.lorsator.installertool.R.string.gpa_develop_dispatch_close)));
      } else if("CH".equalsIgnoreCase(this.listener.type)) {
         this.listener.pfView.setText("1");
         item = this.listener.adapter.profileItems.get(this.listener.position);
         codes = this.listener.adapter.powerFactorCodes;
         item.put("value", codes.get("1"));
      }

   }
}
