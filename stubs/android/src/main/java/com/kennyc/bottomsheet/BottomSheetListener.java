/*
 * Local stand-in for BottomSheetListener of the kennyc BottomSheet library, which no registry
 * serves for this build. Written from the overrides in activity/MainActivity.kt.
 */
package com.kennyc.bottomsheet;

import android.view.MenuItem;

public interface BottomSheetListener {

    /** The sheet is on screen. object is the sheet's tag object (none is set by this app). */
    void onSheetShown(BottomSheetMenuDialogFragment bottomSheet, Object object);

    /** An item of the sheet's menu was picked. */
    void onSheetItemSelected(BottomSheetMenuDialogFragment bottomSheet, MenuItem item, Object object);

    /** The sheet is gone. dismissEvent is 1 after an item was picked, otherwise 0. */
    void onSheetDismissed(BottomSheetMenuDialogFragment bottomSheet, Object object, int dismissEvent);
}
