/*
 * Holds the child views of one video list item as public fields, so binding code can reach them
 * without further lookups. The constructor looks up every view once from the inflated item view.
 * If the layout lacks an id, findViewById leaves that field null. The header, comment and like ids
 * are the same ones AudioHolder uses, so both item types can be bound by similar code. textViews
 * starts empty and is filled, if at all, by whatever binds the holder.
 */
package com.velviria.feelsowarm.base.list;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.view.MsgThumbImageView;
import com.velviria.plat.base.R;

import java.util.ArrayList;
import java.util.List;

public class VideoHolder extends RecyclerView.ViewHolder{
    public ConstraintLayout videoItemView; //视频item 根视图
    /**
     * The cover is a MsgThumbImageView rather than a plain ImageView, so binding code can use that
     * class's own methods on it.
     */
    public MsgThumbImageView video; //视频封面
    public TextView videoStart; //视频倒计时 开始 等 的文本
    public TextView title; //视频标题
    public List<TextView> textViews; //文本列表
    public ImageView head; //用户头像
    public TextView  username; //用户名称
    public TextView userDes; //用户简介
    public View line; //中间横线
    public ImageView comment; // 评论
    public TextView  commentNumber; //评论数量
    public ImageView zan; //点赞
    public TextView zanNumber; //点赞数量
    public ImageView more; //更多

    /**
     * itemView must be the inflated video item layout, because every lookup below searches only
     * inside it.
     */
    public VideoHolder(View itemView) {
        super(itemView);

        videoItemView   = itemView.findViewById(R.id.vidio_item_view);
        video           = itemView.findViewById(R.id.warm_discover_item_video);
        videoStart      = itemView.findViewById(R.id.warm_discover_item_video_start);
        title           = itemView.findViewById(R.id.warm_discover_item_title);
        textViews       = new ArrayList<>();
        head            = itemView.findViewById(R.id.warm_discover_item_head);
        username        = itemView.findViewById(R.id.warm_discover_item_username);
        userDes         = itemView.findViewById(R.id.warm_discover_item_user_des);
        line            = itemView.findViewById(R.id.warm_discover_item_line);
        comment         = itemView.findViewById(R.id.warm_discover_item_comment);
        commentNumber   = itemView.findViewById(R.id.warm_discover_item_comment_number);
        zan             = itemView.findViewById(R.id.warm_discover_item_zan);
        zanNumber       = itemView.findViewById(R.id.warm_discover_item_zan_number);
        more            = itemView.findViewById(R.id.discover_item_more);
    }
}
