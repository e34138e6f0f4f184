/*
 * A ConstraintLayout that builds a vertical four-column staggered grid in code and feeds it
 * through UserPhotoAdapter. The adapter holds the same photoItems list, so each change to that
 * list is followed by notifyDataSetChanged. setData fills the list from a DynamicPhotosModel,
 * keeps at most eight items and, on another user's small album, appends an invite placeholder. It
 * also passes the total count to the adapter for the "+N" overlay. Taps on child views are
 * resolved by id and forwarded to the listener, and they are ignored while no listener is set.
 */
package com.velviria.feelsowarm.base.ui.photoview;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.velviria.feelsowarm.base.bean.dynamic.DynamicPhotosModel;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.plat.base.R;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.DensityUtils;

public class UserPhotoView extends ConstraintLayout {

    private RecyclerView recyclerView;
    private UserPhotoAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The very list instance given to the adapter. It is only cleared and refilled, never
     * reassigned, so the adapter keeps seeing the current items.
     */
    private List<DynamicPhotosModel.DynamicPhotosItem> photoItems;
    IUserPhotoViewClickListener listener;
    /**
     * When false, setData's small-album branch never appends the invite placeholder. The
     * empty-album branch does not read this flag.
     */
    private boolean showInvite = true;

    public UserPhotoView(Context context) {
        this(context, null);
    }

    public UserPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public void init(Context context) {
        recyclerView = new RecyclerView(context);
        //设置布局管理器
        layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        //设置数据
        photoItems = new ArrayList<>();
        adapter = new UserPhotoAdapter(photoItems);
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);


        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(recyclerView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(recyclerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(recyclerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet.connect(recyclerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        // Full width with 11dp start and end margins. Height wraps the content, so the view grows
        // with the number of rows.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        layoutParams.setMarginStart(DensityUtils.dip2px(context, 11.0F));
        layoutParams.setMarginEnd(DensityUtils.dip2px(context, 11.0F));

        addView(recyclerView, layoutParams);

        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            int id = view.getId();
            // position indexes the shared list, which matches the adapter's data because both
            // refer to the same instance.
            DynamicPhotosModel.DynamicPhotosItem photoItem = this.photoItems.get(position);
            if (listener == null) return;

            if (id == R.id.photo_iv) {
                int totalCount = this.photoItems.size();
                SparseArray<ImageView> imageViewSparseArray = new SparseArray<>();
                List<String> imgList = new ArrayList<>();
                int index = 0;
                // Only cells currently laid out are collected, because findViewByPosition returns
                // null for positions without a view. Placeholder cells are skipped and the rest
                // are re-indexed from 0, so views and URLs stay paired. For example, visible items
                // [a, b, invite] give views {0:a, 1:b} and URLs [a, b].
                for (int i = 0; i <= totalCount - 1; i++) {
                    View itemView = layoutManager.findViewByPosition(i);
                    if (itemView != null) {
                        String imgUrl = this.photoItems.get(i).getPic_url();
                        if (!TextUtils.equals("INVITE_UPLOAD_ITEM",imgUrl)) { // 图片
                            imageViewSparseArray.put(index, itemView.findViewById(R.id.photo_iv));
                            // An empty URL is still added, as "", so imgList stays aligned with
                            // the sparse array index.
                            imgList.add(TextUtils.isEmpty(imgUrl) ? "" : imgUrl);
                            index ++;
                        }
                    }
                }
                // position is the adapter position, not an index into imgList. The two match only
                // while every earlier item was collected.
                listener.clickImgItem((ImageView) view, photoItem, imageViewSparseArray, imgList, position);
            } else if (id == R.id.more_photo_view) {
                listener.clickMore();
            } else if (id == R.id.invite_upload_photo_view) {
                // The toast is shown before the listener runs, whatever the listener then does.
                ToastUtils.getInstance().show(R.string.already_send_invite_msg);
                listener.clickInviteUpload();
            }
        });
    }

    /**
     * @deprecated  已废弃
     */
    @Deprecated
    public void setPhotoData(List<String> images) {

        // A null or empty list leaves the current items and moreCount untouched.
        if (images == null || images.isEmpty()) return;
        // -1 hides the count text. The "more" overlay also stays hidden, because -1 is never
        // greater than 8.
        adapter.setMoreCount(-1);

        List<DynamicPhotosModel.DynamicPhotosItem> data = new ArrayList<>();
        for (String image : images) {
            data.add(new DynamicPhotosModel.DynamicPhotosItem(0,image));
        }
        this.photoItems.clear();
        // 最多显示8张
        if (data.size() > 8) {
            for (int i = 0; i < 8; i++) {
                this.photoItems.add(data.get(i));
            }
            adapter.notifyDataSetChanged();
        }else {
            this.photoItems.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }


    public void setShowInvite(boolean isInvite) {
        this.showInvite = isInvite;
    }

    public void setData(boolean isMe, DynamicPhotosModel photosModel){
        // With no photos the grid is cleared. Only when viewing another user (isMe false) is a
        // single invite cell added, so on the user's own profile the grid ends up empty.
        if (photosModel == null || photosModel.getList() == null || photosModel.getList().isEmpty()) {
            // 未有任何图片
            photoItems.clear();
            List<DynamicPhotosModel.DynamicPhotosItem> data = new ArrayList<>();
            if (!isMe) data.add(new DynamicPhotosModel.DynamicPhotosItem(0, "INVITE_UPLOAD_ITEM"));
            appendItems(data);
            return;
        }

        // moreCount changes only when page metadata is present; otherwise the adapter keeps its
        // previous value.
        if (photosModel.getMeta()!= null && photosModel.getMeta().getPage() != null) {
            int totalCount = photosModel.getMeta().getPage().getTotal();
            adapter.setMoreCount(totalCount);
        }
        final List<DynamicPhotosModel.DynamicPhotosItem> data = photosModel.getPhotoItems();
        // If getPhotoItems yields nothing while getList was non-empty, the method returns before
        // clearing, so the old items stay on screen.
        if (data == null || data.isEmpty()) return;

        photoItems.clear();
        int dataSize = data.size();
        // 加上邀请上传的部分
        if (dataSize<4 && showInvite){
            if (!isMe) data.add(new DynamicPhotosModel.DynamicPhotosItem(0, "INVITE_UPLOAD_ITEM"));
            appendItems(data);
        } else if (dataSize > 8) {
            // 最多显示8张
            for (int i = 0; i < 8; i++) {
                this.photoItems.add(data.get(i));
            }
            adapter.notifyDataSetChanged();
        } else {
            appendItems(data);
        }
    }

    /**
     * 追加数据并刷新列表
     */
    private void appendItems(List<DynamicPhotosModel.DynamicPhotosItem> data) {
        photoItems.addAll(data);
        adapter.notifyDataSetChanged();

    }

    public void setPhotoViewClickListener(IUserPhotoViewClickListener listener) {
        this.listener = listener;
    }
}
