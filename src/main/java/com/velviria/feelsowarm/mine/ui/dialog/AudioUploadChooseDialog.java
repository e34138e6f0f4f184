/*
 * A title-less dialog choosing how to upload audio: on a PC or on the phone. show() builds it,
 * sets the listener and displays it under the tag "dialog". Tapping an option records the click,
 * notifies the listener if one is set, and dismisses. A long press on the PC option instead copies
 * a fixed link to the clipboard and shows a confirmation toast. The close icon only dismisses.
 */
package com.velviria.feelsowarm.mine.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.listener.IEditWayChooseListener;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class AudioUploadChooseDialog extends DialogFragment {

    private IEditWayChooseListener listener;

    /**
     * Any fragment already tagged "dialog" is removed in the same transaction, so only one stays
     * shown. Adding to the back stack lets Back pop this transaction.
     */
    public static void show(FragmentActivity context, IEditWayChooseListener listener) {
        AudioUploadChooseDialog dialog = new AudioUploadChooseDialog();
        dialog.setListener(listener);
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        Fragment prev = context.getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialog.show(ft, "dialog");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.mine_daren_ios_customDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_audio_upload_choose_dialog, container, false);
        RelativeLayout pc = view.findViewById(R.id.mine_article_edit_goto_pc);
        RelativeLayout phone = view.findViewById(R.id.mine_article_edit_phone);
        ImageView close = view.findViewById(R.id.mine_article_edit_close);

        close.setOnClickListener(this::onCloseClicked);
        pc.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(View v) {
                AutoDataTracker.trackViewClick(v);
                // The listener is optional here. The dialog is dismissed whether or not one was
                // set.
                if (listener != null) {
                    listener.gotoPc();
                }
                dismiss();
            }
        });

        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(View v) {
                AutoDataTracker.trackViewClick(v);
                if (listener != null) {
                    listener.editPhone();
                }
                dismiss();
            }
        });

        // Returning true consumes the long press, so the normal click, with its listener call and
        // dismiss, does not also fire.
        pc.setOnLongClickListener(this::onLongClickCopyLink);

        return view;
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private boolean onLongClickCopyLink(View view) {
        // getContext() is used while the view exists, so the fragment is attached. The toast only
        // shows if the clipboard service was found.
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            cmb.setPrimaryClip(ClipData.newPlainText("text", "https://h5.app.example/audioUpload"));
            ToastUtils.getInstance().show(getContext(), R.string.copy_link);
        }
        return true;
    }


    public void setListener(IEditWayChooseListener listener) {
        this.listener = listener;
    }
}
