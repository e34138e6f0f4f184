package com.velviria.feelsowarm.base.callback;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;

/**
 * Click on a content item (article, audio, video, live...): action says which part was clicked
 * (0 the item itself), args carry what the action needs.
 */
public interface PublicItemClickListener {

    default void onClick(PublicItemBaseModel item, int action, Object... args) {
    }

    /**
     * Items of mixed lists; content items go on to onClick(PublicItemBaseModel, ...).
     */
    default void onClick(MultiItemEntity item, int action, Object... args) {
        if (item instanceof PublicItemBaseModel) {
            onClick((PublicItemBaseModel) item, action, args);
        }
    }
}
