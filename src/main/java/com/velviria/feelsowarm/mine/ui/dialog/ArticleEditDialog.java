/*
 * A title-less dialog offering two ways to edit an article: going to the PC or editing on the
 * phone. Each option is recorded by the click tracker, then forwarded to the
 * IEditWayChooseListener given through setListener. The close icon only dismisses. The listener is
 * called without a null check, so setListener must run before either option can be tapped. After
 * an option is handled the dialog stays open.
 */
package com.velviria.feelsowarm.mine.ui.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.listener.IEditWayChooseListener;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class ArticleEditDialog extends DialogFragment {

    private IEditWayChooseListener listener;

    public static ArticleEditDialog newInstance(){
        return new ArticleEditDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so the no-title theme applies.
        setStyle(STYLE_NO_TITLE, R.style.mine_daren_ios_customDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.mine_article_edit_dialog, container, false);
        RelativeLayout pc = view.findViewById(R.id.mine_article_edit_goto_pc);
        RelativeLayout phone = view.findViewById(R.id.mine_article_edit_phone);
        ImageView close = view.findViewById(R.id.mine_article_edit_close);

        close.setOnClickListener(this::onCloseClicked);
        pc.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(View v) {
                AutoDataTracker.trackViewClick(v);
                listener.gotoPc();
            }
        });

        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(View v) {
                AutoDataTracker.trackViewClick(v);
                listener.editPhone();
            }
        });

        return view;
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    public void setListener(IEditWayChooseListener iEditWayChoose) {
        this.listener = iEditWayChoose;
    }
}
