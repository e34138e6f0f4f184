/*
 * Shows a user's mixed feed in a RecyclerView, with one row layout per item kind. Pages come in
 * through addItems, which drops the kinds in hiddenObjTypes before appending. Each remaining
 * item's objType is used directly as its view type, so onCreateViewHolder and onBindViewHolder
 * branch on the same numbers 3, 4, 1, 6 and 9. Taps on a row and its icons go to the
 * PublicItemClickListener with a click-type code. removeItem both updates the list and broadcasts
 * the removal through EventBusUtils. Warm-word rows receive whatever AudioPlayController is stored
 * at the moment they bind.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.AudioPlayController;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.IconTextBuilder;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.TextViewUtils;
import com.velviria.feelsowarm.base.view.AudioPlayerView;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.UserDynamicListModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class TalentDynamicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Backing list for every row, and list positions are adapter positions. It grows only through
	 * addItems and shrinks only through removeItem.
	 */
	private List<UserDynamicListModel.ListBean> dataList = new ArrayList<>();
	/**
	 * Held weakly so the adapter does not keep the Activity alive. It is read at bind time for the
	 * audio player, the article title builder and the string resources.
	 */
	private WeakReference<Activity> activityRef;
	private PublicItemClickListener itemClickListener;
	private AudioPlayController audioPlayerController;
	/**
	 * Object types that addItems filters out, so they never reach dataList.
	 */
	private Set<Integer> hiddenObjTypes = new HashSet<>(Arrays.asList(8,5,2));
	public TalentDynamicListAdapter(Activity activity, PublicItemClickListener listener) {
		activityRef = new WeakReference<>(activity);
		itemClickListener = listener;
	}
	/**
	 * 设置音频播放控制器
	 */
	public void setAudioPlayerController(AudioPlayController player) {
		// Stored and handed to each warm-word row's player when that row binds. Rows bound before
		// this call keep the controller they were given then.
		audioPlayerController = player;
	}
	/**
	 * Drops hidden kinds, appends the rest and redraws the whole list. The filter uses the
	 * iterator's remove, so it edits the caller's list in place and that list must support
	 * removal. For example, a page with types 3, 5, 1 leaves the caller holding 3, 1, and those
	 * two are appended.
	 */
	public void addItems(List<UserDynamicListModel.ListBean> data){
		Iterator<UserDynamicListModel.ListBean> iterator = data.iterator();
		while(iterator.hasNext()){
			UserDynamicListModel.ListBean next = iterator.next();
            int objType = next.getObjType();
            if(hiddenObjTypes.contains(objType)){
                iterator.remove();
            }
        }
		dataList.addAll(data);
		// A full refresh rather than a range insert, so every visible row is rebound.
		this.notifyDataSetChanged();
	}
	/**
	 * Finds the model by equals-based lookup and animates only that row out. A model not in the
	 * list is ignored, and no event is posted for it.
	 */
	public void removeItem(PublicItemBaseModel model){
        int index = dataList.indexOf(model);
        if(index == -1){
            return;
        }
        dataList.remove(index);
        notifyItemRemoved(index);
        // Other listeners learn of the removal through this event, which carries the removed
        // item's user id under type 15007.
        EventMessage eventMessage = new EventMessage();
        eventMessage.setType(15007);
        eventMessage.setData(model.getUserId());
        EventBusUtils.post(eventMessage);
    }
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder =null;
		// Each branch matches one objType returned by getItemViewType. The layout is inflated
		// without attaching it to the parent, as RecyclerView requires.
		if(viewType==3){
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_dynamic_item_video, parent, false);
			holder = new VideoViewHolder(view);
		}else if(viewType==1){
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_dynamic_item_article, parent, false);
			holder = new ArticleViewHolder(view);
		}else if(viewType==6){
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_dynamic_item_live, parent, false);
			holder = new LiveViewHolder(view);
		}else if(viewType==9){
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_dynamic_item_start, parent, false);
			holder = new StartViewHolder(view);
		}else if(viewType==4){
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_dynamic_item_warmword, parent, false);
			holder = new WarmWordViewHolder(view);
		}
		return holder;
	}
	@Override
	public int getItemViewType(int position) {
		UserDynamicListModel.ListBean listBean = dataList.get(position);
		// The raw objType is the view type, so the number stored on the item decides both the
		// layout created and the binding branch taken.
		return listBean.getObjType();
	}
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// The type is read from the same item the holder was created for, so each cast below
		// matches that holder's class.
		int itemViewType = getItemViewType(position);
		UserDynamicListModel.ListBean model = dataList.get(position);
		switch (itemViewType){
			case 3:
				VideoViewHolder videoViewHolder = (VideoViewHolder)holder;
				bindVideoTags(model, videoViewHolder);
				videoViewHolder.title.setText(model.getTitle());
				videoViewHolder.createTime.setText(model.getCreated_at());
				videoViewHolder.newsNumber.setText(String.valueOf(model.getCommentNum()));
				videoViewHolder.zanNumber.setText(String.valueOf(model.getPraiseNum()));
				ImageLoadUtils.load(videoViewHolder.image,(Object) model.getCover_img_url());
				// Click-type codes sent to the listener: 0 for the whole row, 1 for the more icon,
				// 2 for the praise icon with the icon and count views as extra arguments, and 3
				// for the comment icon with its count view.
				bindClickListener(videoViewHolder.itemView, model, 0);
				bindClickListener(videoViewHolder.newsIcon, model, 3, videoViewHolder.newsNumber);
				bindClickListener(videoViewHolder.zanIcon, model, 2, videoViewHolder.zanIcon, videoViewHolder.zanNumber);
				bindClickListener(videoViewHolder.moreIcon, model, 1);

				// The like icon is set on every bind; otherwise a recycled row would show the
				// previous item's state.
				setPraiseIcon(model, videoViewHolder.zanIcon);
				break;
			case 4://温情发声
				WarmWordViewHolder warmViewHolder = (WarmWordViewHolder)holder;
				warmViewHolder.title.setText(model.getContent());
				warmViewHolder.newsNumber.setText(String.valueOf(model.getCommentNum()));
				warmViewHolder.zanNumber.setText(String.valueOf(model.getPraiseNum()));
				warmViewHolder.createTime.setText(model.getCreated_at());
				ImageLoadUtils.loadWithSize(warmViewHolder.image, model.getUrl(), R.drawable.mine_image_loading);
				bindClickListener(warmViewHolder.itemView, model, 0);
				bindClickListener(warmViewHolder.newsIcon, model, 3, warmViewHolder.newsNumber);
				bindClickListener(warmViewHolder.zanIcon, model, 2, warmViewHolder.zanIcon, warmViewHolder.zanNumber);
				setPraiseIcon(model, warmViewHolder.zanIcon);
				bindClickListener(warmViewHolder.moreIcon, model, 1);
				// Items without an audio URL hide the player. Otherwise the player gets the URL,
				// the duration text and the shared controller.
				if (TextUtils.isEmpty(model.getAudioUrl())) {
					warmViewHolder.audioPlayerView.setVisibility(View.GONE);
				} else {
					warmViewHolder.audioPlayerView.setVisibility(View.VISIBLE);
					warmViewHolder.audioPlayerView.setData(activityRef.get(), model.getAudioUrl());
					warmViewHolder.audioPlayerView.setTimeInText(model.getTimeLength());
					warmViewHolder.audioPlayerView.setCustomAudioPlayerController(audioPlayerController);
				}
				break;
			case 1://文章
				ArticleViewHolder articleViewHolder = (ArticleViewHolder)holder;
				bindArticleTags(model, articleViewHolder);
				TextView textView = articleViewHolder.title;
				// The title is built with optional award and original icons beside the text, at
				// icon size 16.
				IconTextBuilder.create(activityRef.get())
						.setShowAward(model.isAward())
						.setShowOriginal(model.isOriginal())
						.setText(model.getTitle())
						.setIconSize(16)
						.applyTo(textView);
				articleViewHolder.createTime.setText(model.getCreated_at());
				articleViewHolder.newsNumber.setText(String.valueOf(model.getCommentNum()));
				articleViewHolder.zanNumber.setText(String.valueOf(model.getPraiseNum()));
				bindClickListener(articleViewHolder.itemView, model, 0);
				bindClickListener(articleViewHolder.newsIcon, model, 3, articleViewHolder.newsNumber);
				bindClickListener(articleViewHolder.zanIcon, model, 2, articleViewHolder.zanIcon, articleViewHolder.zanNumber);
				bindClickListener(articleViewHolder.moreIcon, model, 1);
				setPraiseIcon(model, articleViewHolder.zanIcon);
				ImageLoadUtils.load(articleViewHolder.cover,(Object) model.getCover_img_url());
				break;
			case 6:
				//直播
				LiveViewHolder liveViewHolder = (LiveViewHolder)holder;
				bindLiveTags(model, liveViewHolder);
				liveViewHolder.title.setText(model.getTheme());
				ImageLoadUtils.loadWithSize(liveViewHolder.icon, model.getImage_url(), R.drawable.mine_image_loading);
				liveViewHolder.createTime.setText(model.getCreated_at());
				// The listen count is formatted into a string resource using the Chinese locale.
				liveViewHolder.listener.setText(String.format(Locale.CHINA, activityRef.get().getString(R.string.base_audio_listen),model.getListenedNum()));
				bindClickListener(liveViewHolder.itemView, model, 0);
				// record_at is taken as seconds, split into whole minutes and the remainder. 125
				// gives 2 and 5, and 3725 gives 62 and 5, because minutes are not capped at 60.
				long minuteNumber1 = TimeUnit.SECONDS.toMinutes(model.getRecord_at());
				long secondNumber1 = (model.getRecord_at() % 60);
				liveViewHolder.status.setText(String.format(Locale.CHINA, activityRef.get().getString(R.string.mine_fav_live_item_recommend_replay_time1), minuteNumber1, secondNumber1));
				break;
			case 9:
				//出生日期
				StartViewHolder startViewHolder = (StartViewHolder)holder;
				// Only the time text is set; bornDay keeps whatever its layout shows.
				startViewHolder.bornTime.setText(model.getCreated_at());
				break;
		}
	}
	/**
	 * Each click passes the listener the model, the click type and any views given as varargs. The
	 * clicked view itself is not forwarded.
	 */
	private void bindClickListener(View view, PublicItemBaseModel model, int clickType, Object... args) {
		view.setOnClickListener(v -> onItemClick(model, clickType, args, v));
	}

	private void onItemClick(PublicItemBaseModel model, int clickType, Object[] args, View v) {
		itemClickListener.onClick(model, clickType, args);
	}
	/**
	 * Picks the pressed or plain like drawable from the model's praise flag.
	 */
	private void setPraiseIcon(PublicItemBaseModel model, ImageView zanIcon) {
		if (model.isPraise()) {
			zanIcon.setImageResource(R.drawable.base_ic_like_pre);
		} else {
			zanIcon.setImageResource(R.drawable.base_ic_like);
		}
	}
	//视频
	static class VideoViewHolder extends RecyclerView.ViewHolder {

		private FrameLayout imageContainer;
		private ImageView image;
		private ImageView startIcon;
		private TextView title;
		/**
		 * Three tag slots in layout order, filled by bindVideoTags.
		 */
		private List<TextView> tags;
		private ImageView newsIcon;
		private ImageView zanIcon;
		private TextView newsNumber;
		private TextView zanNumber;
		private TextView createTime;
		private ImageView moreIcon;

		public VideoViewHolder(View itemView) {
			super(itemView);
			title = itemView.findViewById(R.id.mine_dynamic_item_video_title);
			tags = new ArrayList<>();
			tags.add(itemView.findViewById(R.id.mine_dynamic_item_video_recommend_tag1));
			tags.add(itemView.findViewById(R.id.mine_dynamic_item_video_recommend_tag2));
			tags.add(itemView.findViewById(R.id.mine_dynamic_item_video_recommend_tag3));

			imageContainer = itemView.findViewById(R.id.mine_dynamic_item_video_image_container);
			image = itemView.findViewById(R.id.mine_dynamic_item_video_image);
			startIcon = itemView.findViewById(R.id.mine_dynamic_item_video_start);

			newsIcon = itemView.findViewById(R.id.mine_dynamic_item_video_news);
			newsNumber = itemView.findViewById(R.id.mine_dynamic_item_video_number);
			createTime = itemView.findViewById(R.id.mine_dynamic_item_video_createtime);
			zanIcon = itemView.findViewById(R.id.mine_dynamic_item_video_zan);
			zanNumber = itemView.findViewById(R.id.mine_dynamic_item_video_zan_number);
			moreIcon = itemView.findViewById(R.id.mine_dynamic_item_video_more);
		}
	}
	//文章
	static class ArticleViewHolder extends RecyclerView.ViewHolder {

		private ConstraintLayout layout;
		private TextView title;
		/**
		 * A single tag slot, onto which bindArticleTags maps the item's tags.
		 */
		private List<TextView> tags;
		private ImageView cover;
		private View judgingLine;
		private ImageView newsIcon;
		private ImageView zanIcon;
		private ImageView moreIcon;
		private TextView newsNumber;
		private TextView zanNumber;
		private TextView createTime;

		public ArticleViewHolder(View itemView) {
			super(itemView);
			layout = itemView.findViewById(R.id.artical_item_view);
			title = itemView.findViewById(R.id.mine_dynamic_item_article_title);
			tags = new ArrayList<>();
			tags.add(itemView.findViewById(R.id.mine_dynamic_item_article_article_tag1));
			cover = itemView.findViewById(R.id.mine_dynamic_item_article_cover);
			judgingLine = itemView.findViewById(R.id.mine_dynamic_item_judging_line);
			newsIcon = itemView.findViewById(R.id.mine_dynamic_item_article_news);
			newsNumber = itemView.findViewById(R.id.mine_dynamic_item_article_news_number);
			zanIcon = itemView.findViewById(R.id.mine_dynamic_item_article_zan);
			zanNumber = itemView.findViewById(R.id.mine_dynamic_item_article_zan_number);
			moreIcon = itemView.findViewById(R.id.mine_dynamic_item_judging_more);
			createTime = itemView.findViewById(R.id.mine_dynamic_item_article_createtime);
		}
	}
	//直播
	static class LiveViewHolder extends RecyclerView.ViewHolder {

		private ImageView icon;
		private TextView status;
		private TextView title;
		/**
		 * Three tag slots in layout order, filled by bindLiveTags.
		 */
		private List<TextView> tags;
		private View judgingLine;
		private TextView createTime;
		private TextView listener;

		public LiveViewHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.mine_dynamic_item_live_icon);
			status = itemView.findViewById(R.id.mine_dynamic_item_live_status);
			title = itemView.findViewById(R.id.mine_dynamic_item_live_title);
			tags = new ArrayList<>();
			tags.add(itemView.findViewById(R.id.mine_dynamic_item_live_recommend_tag1));
			tags.add(itemView.findViewById(R.id.mine_dynamic_item_live_recommend_tag2));
			tags.add(itemView.findViewById(R.id.mine_dynamic_item_live_recommend_tag3));
			judgingLine = itemView.findViewById(R.id.mine_dynamic_item_judging_line);
			createTime = itemView.findViewById(R.id.mine_dynamic_item_live_createtime);
			listener = itemView.findViewById(R.id.mine_dynamic_item_live_listener);
		}
	}
	//出生日期
	static class StartViewHolder extends RecyclerView.ViewHolder {

		private TextView bornDay;
		private TextView bornTime;

		public StartViewHolder(View itemView) {
			super(itemView);
			bornDay = itemView.findViewById(R.id.mine_born_day);
			bornTime = itemView.findViewById(R.id.mine_born_time);
		}
	}
	//温情发声
	static class WarmWordViewHolder extends RecyclerView.ViewHolder {
		private TextView title;
		private ImageView image;
		private TextView createTime;
		private ImageView newsIcon;
		private TextView newsNumber;
		private ImageView zanIcon;
		private TextView zanNumber;
		private ImageView moreIcon;
		/**
		 * Hidden or filled per item in onBindViewHolder, depending on whether the item has an
		 * audio URL.
		 */
		private AudioPlayerView audioPlayerView;

		public WarmWordViewHolder(View view) {
			super(view);
			title = view.findViewById(R.id.mine_dynamic_item_warmword_title);
			image = view.findViewById(R.id.mine_dynamic_item_warmword_image);
			createTime = view.findViewById(R.id.mine_dynamic_item_warmword_createtime);
			newsIcon = view.findViewById(R.id.mine_dynamic_item_warmword_news);
			newsNumber = view.findViewById(R.id.mine_dynamic_item_warmword_number);
			zanIcon = view.findViewById(R.id.mine_dynamic_item_warmword_zan);
			zanNumber = view.findViewById(R.id.mine_dynamic_item_warmword_zan_number);

			moreIcon = view.findViewById(R.id.mine_dynamic_item_warmword_more);
			audioPlayerView = view.findViewById(R.id.mine_dynamic_item_audioplayerview);
		}
	}

	@Override
	public int getItemCount() {
		return dataList != null ? dataList.size() : 0;
	}

	/**
	 *文章
	 */
	private void bindArticleTags(UserDynamicListModel.ListBean model, ArticleViewHolder viewHolder) {
		// Passes the row's tag views and the item's tag strings to TextViewUtils.bindTexts. The
		// three tag binders differ only in the holder type they accept.
		List<String> tag = model.getTag();
		TextViewUtils.bindTexts(viewHolder.tags, tag);
	}
	/**
	 * 直播
	 */
	private void bindLiveTags(UserDynamicListModel.ListBean model, LiveViewHolder viewHolder) {
		List<String> tag = model.getTag();
		TextViewUtils.bindTexts(viewHolder.tags, tag);
	}
	/**
	 * 视频
	 */
	private void bindVideoTags(UserDynamicListModel.ListBean model, VideoViewHolder viewHolder) {
		List<String> tag = model.getTag();
		TextViewUtils.bindTexts(viewHolder.tags, tag);
	}
}
