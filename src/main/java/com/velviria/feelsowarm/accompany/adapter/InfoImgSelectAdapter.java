/*
 * Manages a picture grid capped at six visible cells. A single add item (type 1) sits at the end
 * of the data; picked pictures are type 0, except the first, which becomes type 2 when the adapter
 * was built with hasCover. getItemCount hides everything past the sixth entry, so with six
 * pictures the add cell drops out of view, and remove announces it again once a picture is
 * deleted. Callers read pictures back through getImages, which strips the trailing add item.
 */
package com.velviria.feelsowarm.accompany.adapter;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.model.SkillAuthImgModel;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;

import java.util.ArrayList;
import java.util.List;

public class InfoImgSelectAdapter extends BaseMultiItemQuickAdapter<SkillAuthImgModel, BaseViewHolder> {

    /**
     * One instance is reused across setNewData calls and always appended last.
     */
    private SkillAuthImgModel addItem;
    private boolean hasCover;

    public InfoImgSelectAdapter() {
        super(null);
        addItemType(0, R.layout.accompany_item_skill_auth_img_normal);
        addItemType(2, R.layout.accompany_item_skill_auth_img_cover);
        addItemType(1, R.layout.accompany_item_skill_auth_img_add);
        addItem = new SkillAuthImgModel();
        addItem.setItemType(1);
        addData(addItem);
    }

    public InfoImgSelectAdapter(boolean hasCover) {
        this();
        this.hasCover = hasCover;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        if (viewType == 0) {
            // Only plain picture cells register the delete button as a child click, so cover and
            // add cells have no delete action.
            holder.addOnClickListener(R.id.accompany_item_skill_auth_delete);
        }
        return holder;
    }

    @Override protected void convert(BaseViewHolder holder, SkillAuthImgModel item) {
        if (item.getItemType() == 1) {
            // Shows the picked count out of six: the visible cells minus the add cell itself. For
            // example, three pictures give a count of 4 and the text "3/6".
            int s = getItemCount() - 1;
            holder.setText(R.id.accompany_item_skill_auth_add_count, String.format("%d/6", s < 0 ? 0 : s));
        } else {
            if (item.isFromServer()) {
                ImageLoadUtils.load(holder.getView(R.id.accompany_item_skill_auth_img), (Object) item.getUrl());
            } else {
                ImageLoadUtils.load(holder.getView(R.id.accompany_item_skill_auth_img), (Object) item.getPath());
            }
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = super.getItemCount();
        // With six pictures plus the add item the count is 7, which is reported as 6, so the add
        // cell is hidden.
        if (itemCount > 6) {
            return 6;
        }
        return itemCount;
    }

    @Override
    public void setNewData(@Nullable List<SkillAuthImgModel> images) {

        if (images != null) {
            // Only the first picture becomes a cover, and only when hasCover is set; a null list
            // is ignored and the current data stays as it is.
            if (hasCover && images.size() > 0) {
                images.get(0).setItemType(2);
            }
            // The caller's list is changed in place, so it must be mutable.
            images.add(addItem);
            super.setNewData(images);
        }
    }

    public List<SkillAuthImgModel> getImages() {
        // Copies before removing so the adapter's own list keeps its add item; this relies on the
        // last entry being the add item.
        List<SkillAuthImgModel> images = new ArrayList<>(getData());
        images.remove(images.size() - 1);
        return images;
    }

    /**
     * A copy of every entry, the trailing add item included.
     */
    public List<SkillAuthImgModel> getItems() {
        return new ArrayList<>(getData());
    }

    /**
     * Replaces the pictures; the list must be mutable (see setNewData).
     */
    public void setItems(List<SkillAuthImgModel> images) {
        setNewData(images);
    }

    /**
     * The pictures picked so far, without the add item.
     */
    public List<SkillAuthImgModel> getSelectedImages() {
        return getImages();
    }

    public void removeItem(int position) {
        remove(position);
    }

    public void removeImage(int position) {
        remove(position);
    }

    @Override
    public void remove(int position) {
        // With six pictures the add cell lies past the count; removing one brings it back.
        boolean addHidden = super.getItemCount() > 6;
        super.remove(position);
        if (addHidden) {
            notifyItemInserted(getItemCount() - 1);
        }
    }
}
