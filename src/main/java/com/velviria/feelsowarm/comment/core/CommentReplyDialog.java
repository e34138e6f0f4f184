/*
 * Shows the comments for one object, named by the type, id and uid passed in the arguments, and
 * lets the user page through them, post top-level comments, reply to a comment or like one.
 * onCreate checks the arguments and registers for bus events. initContent binds the views, sets up
 * the list and asks for page 1, and onCommentsLoaded appends each page to the comments list behind
 * CommentAdapter. Tapping the placeholder reveals the input, and Enter sends through sendComment,
 * whose result onCommentSent inserts as a new top-level row or as a child of the replied row. The
 * reply target fields are shared state: onItemClick sets them and resetReplyState points them back
 * at the object after every send attempt.
 */
package com.velviria.feelsowarm.comment.core;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.bean.CommentModel;
import com.velviria.feelsowarm.base.bean.CommentResponeModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.KeyboardUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.comment.R;
import com.velviria.feelsowarm.comment.api.CommentApi;
import com.velviria.feelsowarm.comment.adapter.CommentAdapter;
import com.velviria.feelsowarm.comment.util.CommentActions;
import com.velviria.feelsowarm.comment.util.SoftKeyBoardListener;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.velviria.feelsowarm.service.user.UserService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oms.mmc.util.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Desc 评论弹窗
 */
public class CommentReplyDialog extends BaseGestureFragmentDialog
        implements DialogInterface.OnKeyListener, View.OnClickListener
		, IOnItemClickListener, OnLoadMoreListener {


	private TextView titleView; // 标题

	private TextView countView; // 评论数量
	private EditText inputView; // 评论输入框
	private PlatLoadStateView loadStateView; // 加载状态视图
	private SmartRefreshLayout refreshLayout;
	private RecyclerView recyclerView; // 列表视图

	private List<CommentModel.CommentBean> comments; // 评论列表
	private boolean loadingMore; // 是否正在加载更多
	private boolean enterPressed; // 是否点击回车键
	private CommentAdapter commentAdapter; // 列表适配器
	private DelegateAdapter delegateAdapter;

	private int objectType = 1; // objectType 详情类型
	private String objectUid = ""; // 详情ObjectUid
	private int objectId = 3; // objectId 详情ID
	/**
	 * Reply target defaults mirror the object fields, so when no reply is selected a send comments
	 * on the object itself; onCreate and resetReplyState copy the real argument values back in.
	 */
	private int replyId = objectId; // 回复目标ID
	private int replyType = objectType; // 回复目标类型
	private String replyUid = objectUid; // 回复目标ObjectUid
	private String replyUserName = ""; // 被回复的用户名
	/**
	 * The 1-based page last requested: onLoadMore raises it, and onCommentsLoaded replaces it with
	 * the server's current page or rolls it back when a later page comes back empty.
	 */
	private int page = 1; // 列表请求页数
	private int totalPage = page; // 记录最大页数
	private boolean isMainComment = true; // 是否主评论 默认为true
	/**
	 * -1 means no reply row is selected; otherwise it holds the list index that onItemClick
	 * received as id.
	 */
	private int replyPosition = -1; // 被回复评论在列表中的位置

	/**
	 * The positional %1$d takes totalCount, e.g. a count of 12 fills that slot with 12.
	 */
	private String countFormat = "共%1$d条";  // 评论计数格式

	private View closeView; // 关闭评论框
	private View placeHolderView; // 占位区域
	private Window window; // 弹窗当前窗口
	private WindowManager.LayoutParams windowParams; // 弹窗当前窗口布局参数
	private int totalCount = 0; // 评论总数

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The arguments are required: a missing bundle, objectType or objectId left at the -1
		// default, or an empty objectUid all throw, so callers must set all three before showing
		// the dialog.
		if (bundle == null) {
			throw new RuntimeException("check bundle data null ???");
		} else {
			objectType = bundle.getInt("objectType", -1);
			objectId = bundle.getInt("objectId", -1);
			objectUid = bundle.getString("objectUid", "");
			if (objectId == -1 || objectType == -1 || TextUtils.isEmpty(objectUid)) {
				throw new RuntimeException("check data not null ??? eg：objType , objId , objUid");
			}
			// Copied only after validation so the reply target starts at the object.
			replyId = objectId;
			replyType = objectType;
			replyUid = objectUid;
		}
		// Paired with the unregister in onDestroy, so onEvent receives messages for the whole
		// created lifetime.
		EventBusUtils.register(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		setScrollEnabled(false);
		// Cached here because the keyboard listener writes a new height into these params, so it
		// depends on onStart having run first.
		window = getDialog().getWindow();
		windowParams = window.getAttributes();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void initContent(View contentView) {
		this.titleView = contentView.findViewById(R.id.comment_title);
		this.countView = contentView.findViewById(R.id.comment_number);
		this.inputView = contentView.findViewById(R.id.comment_input);
		this.inputView.clearFocus();
		this.loadStateView = contentView.findViewById(R.id.base_list_wait);
		this.refreshLayout = contentView.findViewById(R.id.base_list_refresh);
		this.recyclerView = contentView.findViewById(R.id.base_list_rv);
		closeView = contentView.findViewById(R.id.comment_close);
		closeView.setOnClickListener(this);
		placeHolderView = contentView.findViewById(R.id.comment_place_holder);
		placeHolderView.setOnClickListener(this);

		// Any touch on the list hides the keyboard and the input; returning false leaves the event
		// to the list, so scrolling and item clicks still work.
		recyclerView.setOnTouchListener((view, motionEvent) -> onListTouch(view, motionEvent));

		initRecyclerView();
		initRefresh();
		// Runs after initRecyclerView and initRefresh because its callback uses delegateAdapter,
		// refreshLayout and loadStateView.
		loadComments();
		getDialog().setOnKeyListener(this);
		SoftKeyBoardListener.setListener(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
			@Override
			public void keyBoardShow(int height) {
				// 监听界面高度，来调整当前弹出布局距离底部的距离
				ConstraintLayout.LayoutParams pm = (ConstraintLayout.LayoutParams) inputView.getLayoutParams();
				// The input's bottom margin follows the reported keyboard height so it sits above
				// the keyboard, and the window is fixed at 552 dp converted to pixels.
				pm.bottomMargin = height; // 输入框依附的键盘，高度会跟着变
				inputView.setLayoutParams(pm);
				// 调整弹窗高度
				windowParams.height = DensityUtil.dp2px(552.0F);
				window.setAttributes(windowParams);
			}

			@Override
			public void keyBoardHide(int height) {
				ConstraintLayout.LayoutParams pm = (ConstraintLayout.LayoutParams) inputView.getLayoutParams();
				pm.bottomMargin = 0; // 输入框依附的键盘，高度会跟着变
				inputView.setLayoutParams(pm);
				// The input is also hidden here, so the next comment again goes through the
				// placeholder tap.
				inputView.setVisibility(View.GONE);
			}
		});
	}

	private boolean onListTouch(View v, MotionEvent motionEvent) {
		KeyboardUtils.hideKeyboard(inputView);
		inputView.setVisibility(View.GONE);
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.comment_reply_layout;
	}

	@Override
	public void onClick(View view) {
		if (view == closeView) {
			dismiss();
		} else if (view == placeHolderView) {
			// true means the user is not logged in and the login screen has been opened, so the
			// input is not shown.
			if (checkLogin()) {
				return;
			}
			// The hint shows the replied user's name when onItemClick set one and is blank for a
			// top-level comment.
			if (!TextUtils.isEmpty(replyUserName)) {
				inputView.setHint(replyUserName + "");
			} else {
				inputView.setHint("");
			}
			// The input becomes visible at once while the keyboard request waits 500 ms, so
			// showKeyboard targets a view that is already visible.
			inputView.postDelayed(() -> showInput(), 500L);
			inputView.setVisibility(View.VISIBLE);
		} else if (view == getView()) {
			KeyboardUtils.hideKeyboard(inputView);
		}
	}

	private void showInput() {
		KeyboardUtils.showKeyboard(inputView);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only ACTION_DOWN is handled, so one Enter press sends once; returning true consumes it.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 回车键发布评论
			enterPressed = true;
			sendComment(); // 发布评论
			KeyboardUtils.hideKeyboard(inputView); // 隐藏软键盘
			return true;
		}
		return false;
	}

	// ------------------------------------------ Comment View ------------------------------------------

	/**
	 * 配置列表视图
	 */
	private void initRecyclerView() {
		// 设置布局管理器
		VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);

		// 设置回收复用池大小
		RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
		recyclerView.setRecycledViewPool(viewPool);
		// Keeps up to 10 recycled holders of view type 0.
		viewPool.setMaxRecycledViews(0, 10);

		// 设置适配器
		delegateAdapter = new DelegateAdapter(layoutManager);
		recyclerView.setAdapter(delegateAdapter);

		// 将变更动画的时间调为0
		recyclerView.getItemAnimator().setChangeDuration(0);
	}

	/**
	 * 配置列表刷新逻辑
	 */
	private void initRefresh() {
		// Pull-to-refresh stays off; load more stays off until onCommentsLoaded finds more pages.
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setEnableLoadMore(false);

		refreshLayout.setOnLoadMoreListener(this);
		loadStateView.showLoading(recyclerView);
	}

	/**
	 * 加载评论列表
	 */
	private void loadComments() {
		// The id taken from ItemMoreDialog goes out as lastCId along with the current page.
		int lastCId = ItemMoreDialog.takeCommentId();
		CommentApi.getCommentList(getActivity(), CommentDialog.class.getSimpleName(),
				objectType, objectId, lastCId, page, model -> onCommentsLoaded(model));
	}

	/**
	 * 评论列表加载回调
	 */
	private void onCommentsLoaded(CommentModel model) {
		// The load-more footer is closed whether or not data came back.
		if (loadingMore) {
			refreshLayout.finishLoadMore();
			loadingMore = false;
		}
		// For an empty or null result, page 1 shows the empty view; a later page undoes
		// onLoadMore's increment (a request for page 3 returns page to 2) and toasts the model's
		// message or no_more_data.
		if (model == null || model.getList() == null || model.getList().isEmpty()) {
			if (this.page == 1) {
				loadStateView.showEmpty(recyclerView);
			} else {
				page--;
				ToastUtils.getInstance().showModelMsgOr(getContext(), model, R.string.no_more_data);
			}
			return;
		} else {
			loadStateView.showContent(recyclerView);
		}
		if (comments == null) {
			comments = new ArrayList<>();
		}
		// Each page is appended, so earlier pages stay in the list.
		comments.addAll(model.getList());

		// Without page meta, page, totalPage, totalCount and the load-more switch keep their old
		// values. With current 2 and total_page 2, load more is turned off.
		if (model.getMeta() != null && model.getMeta().getPage() != null) {
			this.page = model.getMeta().getPage().getCurrent();
			totalPage = model.getMeta().getPage().getTotal_page();
			totalCount = model.getMeta().getPage().getTotal();
			if (this.page >= totalPage) { // 加载完毕最后一页时，不需要刷新加载
				refreshLayout.setEnableLoadMore(false);
			} else {
				refreshLayout.setEnableLoadMore(true);
			}
		}
		refreshCommentList();
	}

	/**
	 * 刷新评论列表视图
	 */
	private void refreshCommentList() {
		// 更新适配器
		if (commentAdapter == null) {
			commentAdapter = new CommentAdapter(getActivity(), comments);
			delegateAdapter.addAdapter(commentAdapter);
			commentAdapter.notifyDataSetChanged();
			commentAdapter.setListener(this);
		} else {
			commentAdapter.notifyDataSetChanged();
		}
		if (recyclerView.getVisibility() == View.GONE && loadStateView != null) {
			loadStateView.showContent(recyclerView);
		}

		if (comments != null) {
			updateCommentCount();
		}
	}

	/**
	 * 更新评论数量
	 */
	private void updateCommentCount() {
		// The same count is also posted with the object's type, uid and id.
		countView.setText(String.format(countFormat, totalCount));
		EventMessage evt = new EventMessage();
		evt.setType(PublicConstants.userCommentsUpdateHash);
		evt.setContent(String.valueOf(totalCount));
		evt.setObjType(objectType);
		evt.setUserId(objectUid);
		evt.setId(objectId);
		EventBusUtils.post(evt);
	}

	/**
	 * 发布评论
	 */
	private void sendComment() {
		// The text is cleared and the input hidden before the empty check, so an empty Enter only
		// resets the reply target.
		String content = inputView.getText().toString().trim();
		inputView.setText("");
		inputView.setVisibility(View.GONE);

		if (TextUtils.isEmpty(content)) {
			resetReplyState();
			return;
		}
		// The reply fields pick the target: the object itself, or a comment chosen in onItemClick
		// with type 0.
		CommentApi.publishComment(getActivity(), CommentDialog.class.getSimpleName(),
				replyType, replyId, replyUid, content,
				model -> onCommentSent(model));
	}

	/**
	 * 评论回调的事件
	 */
	private void onCommentSent(CommentResponeModel model) {
		// On failure the server's message, or an empty string, is toasted and the reply target is
		// reset.
		if (model == null || model.getData() == null) {
			String msg = "";
			if (model != null && !TextUtils.isEmpty(model.getMsg())) {
				msg = model.getMsg();
			}
			ToastUtils.getInstance().show(getActivity(), msg);
			resetReplyState();
			return;
		}
		postCommentEvent();
		ToastUtils.getInstance().show(getActivity(), R.string.comment_success);

		// The total goes up by one locally instead of reloading the list.
		totalCount++;
		updateCommentCount();
		if (comments == null) {
			comments = new ArrayList<>();
		}
		// The returned child bean is copied into a new top-level bean with an empty children list,
		// then inserted at index 0 so it shows first.
		if (isMainComment) {
			CommentModel.CommentBean.ChildrenBean.CommentChildBean data = model.getData();
			CommentModel.CommentBean bean = new CommentModel.CommentBean();
			bean.setId(data.getId());
			bean.setUser_id(data.getUser_id());
			bean.setUser_name(data.getUser_name());
			bean.setContent(data.getContent());
			bean.setCreated_at(data.getCreated_at());
			bean.setPraise_num(data.getPraise_num());
			bean.setIs_praise(data.getIs_praise());

			bean.setAvatar(data.getUser_avatar());
			bean.setSignature(data.getUser_signature());
			bean.setUserExtraData(data.getUserExtraData());

			CommentModel.CommentBean.ChildrenBean children = new CommentModel.CommentBean.ChildrenBean();
			children.setList(new ArrayList<>());
			bean.setChildren(children);

			comments.add(0, bean);
			refreshCommentList();
		} else {
			// An unset or out-of-range position returns at once, which also skips the
			// comment_callback event and resetReplyState below.
			if (replyPosition == -1 || replyPosition >= comments.size()) {
				return;
			}
			CommentModel.CommentBean bean = comments.get(replyPosition);
			// The new reply is appended to that row's children with showAll on, and only that row
			// is notified.
			bean.setShowAll(true);
			bean.getChildren().getList().add(model.getData());
			commentAdapter.notifyItemChanged(replyPosition);
		}
		// Posted after each successful send with the new comment's content.
		EventMessage message = new EventMessage();
		message.setAction("comment_callback");
		message.setData(model.getData().getContent());
		EventBusUtils.post(message);
		resetReplyState();
	}

	/**
	 * 重置回复状态
	 */
	private void resetReplyState() {
		// Points the target back at the object and clears the name, the position and the Enter
		// flag.
		replyUid = objectUid;
		replyUserName = "";
		replyId = objectId;
		replyType = objectType;
		replyPosition = -1;
		isMainComment = true;
		enterPressed = false;
	}

	/**
	 * 检测用户登录
	 */
	private boolean checkLogin() {
		// Returns true, after a toast and opening login, when the user is not logged in; every
		// caller treats true as "stop".
		UserService service = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
		if (!service.isLogin(getActivity())) {
			LogUtil.log("test", "");
			ToastUtils.getInstance().show(getActivity(), R.string.please_login_first);
			service.goLogin(getActivity());
			return true;
		}
		return false;
	}

	/**
	 * 发表评论的事件
	 */
	private static void postCommentEvent() {
		EventMessage eventMessage = new EventMessage();
		// Posted with no content after every successful send.
		eventMessage.setType(25001);
		EventBusUtils.post(eventMessage);
	}

	/**
	 * 事件总线消息
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventMessage evt) {
		switch (evt.getType()) {
			case 10008: // 关闭弹窗
				dismiss();
				break;
			case 25002: // 评论被删除，更新评论数
				// The event's data is an Integer removal count, e.g. a total of 10 with 3 removed
				// gives 7.
				int itemCount = (int) evt.getData();
				totalCount -= itemCount;

				updateCommentCount();
				break;
			case 25003: // 显示空视图
				// Guarded because the views may not be bound yet when the event arrives.
				if (loadStateView != null && recyclerView != null) {
					loadStateView.showEmpty(recyclerView);
				}
				break;
			default:
				break;
		}
	}

	// ------------------------------------------ OnClick ------------------------------------------

	@Override
	public void onItemClick(View view, int id, Object object1, Object object2) {
		// id -2 marks a like tap; any other id is taken as the row position. For a reply, the
		// map's extUserId and extUserName give the target user, and extObjectId, stored as a
		// string, gives the comment id.
		if (id != -2
				&& object1 instanceof CommentAdapter
				&& object2 instanceof Map) { // 回复评论
			Map map = (Map) object2;
			replyUid = (String) map.get("extUserId");
			replyUserName = (String) map.get("extUserName");
			if (TextUtils.isEmpty(replyUserName)) {
				replyUserName = "";
			}
			replyId = Integer.parseInt((String) map.get("extObjectId"));
			replyType = 0;
			this.replyPosition = id;
			isMainComment = false; // 标识回复子评论
			// Goes through the placeholder path, so the login check, the name hint and the delayed
			// keyboard all apply to replies.
			placeHolderView.performClick();
		} else if (id == -2
				&& object1 instanceof TextView
				&& object2 instanceof Map) { // 评论点赞
			// For a like, view is the like icon and object1 the count TextView; both are passed on
			// to onPraiseResult.
			if (checkLogin()) {
				return;
			}
			Map map = (Map) object2;
			String uid = (String) map.get("extUserId");
			int praiseId = Integer.parseInt((String) map.get("extObjectId"));
			HttpApi.praise(getActivity(), 0, String.valueOf(praiseId), uid,
					CommentDialog.class.getSimpleName(),
					result -> onPraiseResult(view, object1, result));
		} else if (id != -2
				&& object1 instanceof CommentAdapter
				&& object2 == null) {
			// A tap from the adapter without a map only hides the keyboard.
			KeyboardUtils.hideKeyboard(inputView);
		}
		// This check is separate from the branches above and runs after whichever of them matched;
		// the map goes to CommentActions along with the same adapter and list.
		if (id == 145666) {
			if (!(object2 instanceof Map)) return;
			Map mapData = (Map) object2;
			CommentActions.handleItemAction(getContext(), commentAdapter, comments, mapData, true);
		}
	}

	/**
	 * 点赞结果回调
	 */
	private static void onPraiseResult(View view, Object obj, StateResult result) {
		// Only an active result changes the UI: the icon switches to the pressed image and the
		// shown count goes up by one, e.g. "7" becomes "8".
		if (result == null || !result.isStateActive()) return;
		ImageView i_praise = (ImageView) view;
		i_praise.setImageResource(R.drawable.base_ic_like_pre);
		TextView tv_praise_count = (TextView) obj;
		int praiseCount = Integer.parseInt(tv_praise_count.getText().toString().trim()) + 1;
		tv_praise_count.setText(String.valueOf(praiseCount));
	}

	// ------------------------------------------ Pager ------------------------------------------

	@Override
	public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
		// Guards against a load-more past the last page; there the footer is closed and no request
		// goes out.
		if (page < totalPage) {
			loadingMore = true;
			page++;
			loadComments();
		} else {
			ToastUtils.getInstance().show(getContext(), R.string.no_more_data);
			this.refreshLayout.finishLoadMore();
		}
	}

	@Override
	public void dismiss() {
		// The keyboard is hidden before the dialog goes away.
		KeyboardUtils.hideKeyboard(inputView);
		super.dismiss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusUtils.unregister(this);
	}
}
