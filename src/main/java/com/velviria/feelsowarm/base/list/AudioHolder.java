/*
 * Holds the child views of one audio list item as public fields, so binding code can reach them
 * without repeated lookups. The constructor looks up every view once from the inflated item view.
 * If the layout lacks an id, findViewById leaves the matching field null. textViews starts as an
 * empty list that the constructor never fills, so whatever binds this holder decides what goes in
 * it.
 */
package com.velviria.feelsowarm.base.list;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velviria.plat.base.R;

import java.util.ArrayList;
import java.util.List;

public class AudioHolder extends RecyclerView.ViewHolder{
    public ConstraintLayout audioItemView; //音乐item 根视图
    public TextView audioTitle; //音乐标题
    public List<TextView> textViews; //文本列表
    public RelativeLayout centerLayout; //中央布局
    public TextView countdown; //音乐倒计时
    public ImageView startPause; //音乐开始、暂停
    public ProgressBar audioProgressBar;//音频进度条
    public ImageView head; //用户头像
    public TextView username; //用户名称
    public TextView userDes; //用户简介
    public View line; //中间横线
    public ImageView comment; // 评论
    public TextView commentNumber; //评论数量
    public ImageView zan; //点赞
    public TextView zanNumber; //点赞数量
    public ImageView more; //更多

    /**
     * itemView must be the inflated audio item layout, because every lookup below searches only
     * inside it.
     */
    public AudioHolder(View itemView) {
        super(itemView);

        audioItemView = itemView.findViewById(R.id.audio_item_view);
        // The warm_discover_item ids used here are also looked up by VideoHolder, so both item
        // layouts must give their shared header and comment and like row the same ids.
        audioTitle = itemView.findViewById(R.id.warm_discover_item_audio_title);
        textViews = new ArrayList<>();
        centerLayout = itemView.findViewById(R.id.center_linearlayout);
        countdown = itemView.findViewById(R.id.warm_discover_item_countdown);
        startPause = itemView.findViewById(R.id.warm_discover_item_start_pause);
        head = itemView.findViewById(R.id.warm_discover_item_head);
        username = itemView.findViewById(R.id.warm_discover_item_username);
        userDes = itemView.findViewById(R.id.warm_discover_item_user_des);
        line = itemView.findViewById(R.id.warm_discover_item_line);
        comment = itemView.findViewById(R.id.warm_discover_item_comment);
        commentNumber = itemView.findViewById(R.id.warm_discover_item_comment_number);
        zan = itemView.findViewById(R.id.warm_discover_item_zan);
        zanNumber = itemView.findViewById(R.id.warm_discover_item_zan_number);
        more = itemView.findViewById(R.id.discover_item_more);
        audioProgressBar = itemView.findViewById(R.id.warm_discover_item_audio_progressbar);
    }

}
