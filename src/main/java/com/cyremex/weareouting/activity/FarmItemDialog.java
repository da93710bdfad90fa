/*
 * Wraps an AlertDialog that lists items by name and passes the tapped item, its index and the
 * caller's request code to a listener. The names array follows list order, so the dialog's index
 * also indexes the list.
 */
package com.cyremex.weareouting.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cyremex.weareouting.model.ItemObject;

import java.util.List;

/**
 * 选项列表弹框: the title over each item's name. A tap reports the item with the caller's
 * requestCode, and the dialog closes.
 */
public class FarmItemDialog {

    private final AlertDialog dialog;

    public FarmItemDialog(Context context, final List<ItemObject> list, String title, final int requestCode,
                          final OnDialogItemClickListener listener) {
        String[] names = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            names[i] = list.get(i).getName();
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // setItems dismisses the dialog after this callback; requestCode lets one
                        // listener serve several dialogs.
                        listener.onDialogItemClick(requestCode, which, list.get(which));
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    /**
     * 选项点击回调
     */
    public interface OnDialogItemClickListener {
        void onDialogItemClick(int requestCode, int position, ItemObject item);
    }
}
