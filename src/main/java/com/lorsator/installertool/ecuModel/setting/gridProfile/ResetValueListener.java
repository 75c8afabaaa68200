package com.lorsator.installertool.ecuModel.setting.gridProfile;

import android.content.DialogInterface;

import java.util.Map;

/**
 * Resets the picker display to the close/unity label and stores the code of the text shown before
 * the picker opened.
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
         // The display is set to a fixed label while the stored code comes from currentText, so
         // the two differ when the previous choice was not "close".
         selectListener.pfView.setText(selectListener.adapter.activity.getResources().getString(2131886418));
         this.listener.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
         item = (Map)this.listener.adapter.profileItems.get(this.listener.position);
         codes = this.listener.adapter.brazilCodes;
         item.put("value", codes.get(this.listener.currentText));
      } else if("CJ".equalsIgnoreCase(this.listener.type)) {
         PickerSelectListener selectListener = this.listener;
         selectListener.pfView.setText(selectListener.adapter.activity.getResources().getString(2131886418));
         this.listener.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
         item = (Map)this.listener.adapter.profileItems.get(this.listener.position);
         codes = this.listener.adapter.cjCodes;
         item.put("value", codes.get(this.listener.currentText));
      } else if("CH".equalsIgnoreCase(this.listener.type)) {
         this.listener.pfView.setText("1");
         item = (Map)this.listener.adapter.profileItems.get(this.listener.position);
         codes = this.listener.adapter.powerFactorCodes;
         // currentText is the label as shown; an unknown code displayed as "1" maps back to 31.
         item.put("value", codes.get(this.listener.currentText));
      }

   }
}
