package com.jalrator.msecure;

import android.content.DialogInterface;

/** Used as the onClick listener for Settings' dismissible dialogs */
class SettingsDismissListener implements DialogInterface.OnClickListener {
  /**
   * This dismisses the dialog and removes it from the Settings dialog cache, using whichButton as
   * the dialog id.
   */
  final Settings settings;
  SettingsDismissListener(Settings settings) {
    this.settings = settings;
  }
  @Override
  public void onClick(DialogInterface dialog, int whichButton) {
    dialog.dismiss();
    settings.removeDialog(whichButton);
  }
}
