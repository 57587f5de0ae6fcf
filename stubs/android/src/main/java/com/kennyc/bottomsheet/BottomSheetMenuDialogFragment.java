/*
 * Local stand-in for BottomSheetMenuDialogFragment of the kennyc BottomSheet library, which no
 * registry serves for this build. Written from this app's calls only (activity/MainActivity.kt):
 * Builder(context).setSheet(menuRes).setTitle(title).setListener(listener).show(fragmentManager).
 * It inflates the menu resource, lists the visible items in a dialog, and reports the shown sheet,
 * the picked MenuItem and the dismissal to the listener.
 */
package com.kennyc.bottomsheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the menu as a plain AlertDialog list instead of the library's sliding bottom sheet, and
 * passes null wherever the library would pass the sheet's tag object. The menu resource and title
 * travel in the arguments Bundle, so a recreated fragment can rebuild its dialog. The listener is
 * a plain field that recreation drops, so callbacks then fall back to a host activity that
 * implements BottomSheetListener.
 */
public class BottomSheetMenuDialogFragment extends DialogFragment {

    private static final int DISMISS_EVENT_CANCELED = 0;
    private static final int DISMISS_EVENT_ITEM_SELECTED = 1;

    private static final String TAG = "BottomSheetMenuDialogFragment";
    private static final String ARG_MENU_RES = "bottomsheet.menu_res";
    private static final String ARG_TITLE = "bottomsheet.title";

    private BottomSheetListener listener;
    private int dismissEvent = DISMISS_EVENT_CANCELED;

    public BottomSheetMenuDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        Bundle args = requireArguments();
        int menuRes = args.getInt(ARG_MENU_RES);
        String title = args.getString(ARG_TITLE);

        PopupMenu popupMenu = new PopupMenu(context, new View(context));
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(menuRes, menu);

        final List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.add(item);
            }
        }
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            titles[i] = items.get(i).getTitle();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(titles, (clicked, which) -> {
                    dismissEvent = DISMISS_EVENT_ITEM_SELECTED;
                    BottomSheetListener current = currentListener();
                    if (current != null) {
                        current.onSheetItemSelected(this, items.get(which), null);
                    }
                });
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(shown -> {
            BottomSheetListener current = currentListener();
            if (current != null) {
                current.onSheetShown(this, null);
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        BottomSheetListener current = currentListener();
        if (current != null) {
            current.onSheetDismissed(this, null, dismissEvent);
        }
    }

    /** The listener given to the Builder, or the host activity if the sheet was recreated. */
    private BottomSheetListener currentListener() {
        if (listener != null) {
            return listener;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof BottomSheetListener) {
            return (BottomSheetListener) activity;
        }
        return null;
    }

    public static class Builder {

        private final Context context;
        private int menuRes;
        private String title;
        private BottomSheetListener listener;

        /** The context is kept for the Builder's shape; the sheet uses its host's context. */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSheet(int menuRes) {
            this.menuRes = menuRes;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        private BottomSheetMenuDialogFragment build() {
            BottomSheetMenuDialogFragment fragment = new BottomSheetMenuDialogFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_MENU_RES, menuRes);
            args.putString(ARG_TITLE, title);
            fragment.setArguments(args);
            fragment.listener = listener;
            return fragment;
        }

        public void show(FragmentManager fragmentManager) {
            build().show(fragmentManager, TAG);
        }
    }
}
