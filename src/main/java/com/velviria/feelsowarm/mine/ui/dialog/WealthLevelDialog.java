/*
 * Shows the details of one wealth grade in a centred dialog fragment. The grade string given to
 * newInstance travels through the fragment arguments. initArgs reads it back and derives an icon
 * resource. initViews shows the tier name and icon, then asks the server for the grade's details.
 * The reply fills the list adapter and may make the window taller. adjustDialogHeight reuses the
 * window and layout parameters saved in setBackgroundAttrs instead of fetching them again.
 */
package com.velviria.feelsowarm.mine.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.BaseDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.velviria.feelsowarm.base.http.HttpRequests;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ScreenUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.WealthLevelUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.adapter.WealthLevelDetailsAdapter;
import com.velviria.feelsowarm.mine.model.WealthLevelDetailsModel;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;

public class WealthLevelDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Static, so it holds the simple class name set by the latest onCreate of any instance; it is
     * used as the request tag.
     */
    protected static String tag;
    private ImageView closeView, imgLevel;
    private RecyclerView recyclerView;
    private TextView tvContent;
    private WealthLevelDetailsAdapter adapter;
    private Window window;
    private WindowManager.LayoutParams layoutParams;
    private int grade;
    private String data;


    /**
     * Stores the grade string under the "data" key, which initArgs reads back; putGradeParam later
     * needs it to parse as an integer.
     */
    public static WealthLevelDialog newInstance(String data) {
        Bundle args = new Bundle();
        args.putString("data", data);
        WealthLevelDialog fragment = new WealthLevelDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initArgs(Bundle bundle) {
        data = bundle.getString("data");
        // A result of -1 means there is no icon, and initViews then leaves the image view unset.
        grade = WealthLevelUtils.getWealthLevelIcon(data, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getClass().getSimpleName();
    }

    @Override
    protected void setBackgroundAttrs() {
        window = getDialog().getWindow();
        layoutParams = window.getAttributes();
        // Width is the screen width less DensityUtil.dp2px(80). Height wraps the content until the list size is
        // known.
        layoutParams.width = ScreenUtils.getScreenWidth(getActivity()) - DensityUtil.dp2px(80);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        // Colour 0 is fully transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setAttributes(layoutParams);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_meadl_rank_dialog;
    }


    @Override
    protected void initViews(View view) {
        closeView = view.findViewById(R.id.mine_wealth_level_dialog_close);
        imgLevel = view.findViewById(R.id.mine_wealth_level_dialog_img);
        recyclerView = view.findViewById(R.id.mine_wealth_level_dialog_recycler);
        tvContent = view.findViewById(R.id.mine_wealth_level_dialog_tv);
        closeView.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WealthLevelDetailsAdapter();

        recyclerView.setAdapter(adapter);

        // The tier name and icon come from the argument alone, so they show before the network
        // reply arrives.
        tvContent.setText(WealthLevelUtils.getTierName(data));
        if (grade != -1)
            ImageLoadUtils.load(imgLevel, grade);

        requestWealthInfo();
    }

    private void requestWealthInfo() {
        HttpRequests.request(tag, "/user/hierarchy/wealth/info", WealthLevelDetailsModel.class,
                params -> putGradeParam(params), result -> onWealthInfoResult(result));
    }

    private void putGradeParam(HttpParams params) {
        // Integer.valueOf turns "12" into 12 and throws NumberFormatException for text that is not
        // a decimal integer.
        int requestedGrade = Integer.valueOf(data);
        params.put("grade", requestedGrade);
    }

    private void onWealthInfoResult(final com.annimon.stream.Optional<WealthLevelDetailsModel> result) {
        // Turning an empty Optional into null lets one check cover both a missing model and a
        // missing list.
        WealthLevelDetailsModel model = result.orElseGet(() -> null);
        if (model == null || model.getList() == null) {
            ToastUtils.getInstance().show(R.string.get_data_fail);
            return;
        }
        List<WealthLevelDetailsModel.ListBean> list = model.getList();
        // An empty list gets a different toast from a failed request and leaves the adapter
        // unchanged.
        if (list.isEmpty()) {
            ToastUtils.getInstance().show(R.string.empty_data);
            return;
        }

        // Resizing runs before the adapter is filled. For two or more rows on a screen 1920 pixels
        // tall with density 3, the height becomes 1920 - 300 = 1620 pixels.
        adjustDialogHeight(list);
        adapter.setNewData(list);

    }

    /**
     * Only a list with more than one entry grows the dialog, to the screen height less DensityUtil.dp2px(100). A
     * single entry keeps WRAP_CONTENT. The activity check skips resizing once the dialog is
     * detached.
     */
    private void adjustDialogHeight(List<WealthLevelDetailsModel.ListBean> list) {
        if (list.size() > 1) {
            //当尺寸需要变高
            if (getActivity() != null) {
                layoutParams.height = ScreenUtils.getScreenHeight(getActivity()) - DensityUtil.dp2px(100);
                window.setAttributes(layoutParams);
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // The close icon is the only view that registers this listener, so only that icon
        // dismisses the dialog.
        if (view == closeView)
            dismiss();
    }
}
