/*
 * Shows a live room's mic queue as a bottom sheet, loading it page by page, with one button whose
 * text and click action follow a three-state machine. loadMicList fetches a page, then
 * updateQueueText sets the count text and button state before the page is appended to micList,
 * which the adapter reads directly. updateMicButton stores the chosen state in the button's tag,
 * and onClick reads that tag to apply, cancel the queue or leave the mic. The isLeaving latch
 * freezes the button once it reaches the leave state. Event-bus messages and outcome callbacks let
 * the hosting screen trigger reloads and learn results.
 */
package com.velviria.feelsowarm.listen.mic;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.event.LiveEvent;
import com.velviria.feelsowarm.base.util.EventBusUtil;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.adapter.PaiMaiAdapter;
import com.velviria.feelsowarm.listen.api.FollowHelper;
import com.velviria.feelsowarm.listen.bean.GuestModel;
import com.velviria.feelsowarm.listen.bean.MessageModel;
import com.velviria.feelsowarm.listen.bean.MicModel;
import com.velviria.feelsowarm.listen.live.LiveFragment;
import com.velviria.feelsowarm.service.user.UserService;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.pay.OrderAsync;
import oms.mmc.util.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaiMaiDialog extends DialogFragment implements View.OnClickListener {
    // Button state: not queued, may apply for the mic
    private static final int STATE_UP_MIC = 11;
    // Button state: queued, may cancel the queue
    private static final int STATE_DOWN_MIC_ALL = 12;
    // Button state: on the mic, may leave it
    private static final int STATE_DOWN = 13;

    private PlatLoadStateView loadState;

    /**
     * Set from the "data2" argument; when true the button is hidden and the queue text only shows
     * the total count.
     */
    private boolean isReadOnly;

    /**
     * The same list instance is handed to PaiMaiAdapter, so clearing or appending here is what the
     * adapter shows after notifyDataSetChanged.
     */
    private List<MicModel.ListBean> micList = new ArrayList<>();

    private PaiMaiAdapter adapter;

    private View closeButton;

    private Button upButton;

    /**
     * 1-based page of the queue to request next; reset to 1 for every full reload, which also
     * makes the next response clear micList.
     */
    private int pageIndex = 1;

    private List<GuestModel> guests;

    private TextView numberText;

    private View contentView;

    private boolean isHost;

    private IOnItemClickListener listener;

    /**
     * True while the last page returned at least one entry; gates the scroll-to-bottom paging.
     */
    private boolean hasMore;

    /**
     * Index of the current user within the most recently loaded page, or -1 when not found there.
     */
    private int myPosition = -1;

    private LiveModel liveModel;
    /**
     * Latch set when the button enters the leave state; while true, updateMicButton ignores every
     * request, and only a successful downMic clears it.
     */
    private boolean isLeaving;
    /**
     * Invoked with true only after a successful cancelMic, whether or not a toast is shown.
     */
    private OrderAsync.OnDataCallBack<Boolean> callBack;

    public PaiMaiDialog() {
    }

    /**
     * Packs the arguments under fixed keys that onCreate reads back; note that reload arrives as
     * isReadOnly.
     */
    public static PaiMaiDialog newInstance(LiveModel liveModel, ArrayList<GuestModel> guests, boolean reload, boolean isHost) {
        Bundle args = new Bundle();
        PaiMaiDialog dialog = new PaiMaiDialog();
        args.putParcelableArrayList("data", guests);
        args.putSerializable("data1", liveModel);
        args.putBoolean("data2", reload);
        args.putBoolean("data3", isHost);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            this.dismiss();
        }
        // Paired with the unregister in dismiss and onDestroy.
        EventBusUtil.register(this);
        liveModel = (LiveModel) getArguments().getSerializable("data1");
        guests = getArguments().getParcelableArrayList("data");
        isReadOnly = getArguments().getBoolean("data2", false);
        isHost = getArguments().getBoolean("data3", false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listen_live_paimai_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        loadMicList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied here rather than in onCreate because the dialog window
        // exists only from this point: bottom gravity, full width, 430dp tall, transparent
        // background.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = DensityUtil.dp2px(430.0F);
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(0));
        this.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    private void loadMicList() {
        // Requests page pageIndex; the callback always swaps the loading view for the content,
        // even when data is null.
        FollowHelper.getMicList(getActivity(), PaiMaiDialog.class.getSimpleName(), liveModel.getId(), pageIndex, new OrderAsync.OnDataCallBack<MicModel>() {
            @Override
            public void onCallBack(MicModel data) {
                loadState.showContentView(contentView);
                // Runs before the new page is appended, so inside updateQueueText micList still
                // holds only the earlier pages, which the position arithmetic relies on.
                updateQueueText(data);
                if (data != null && data.getList() != null) {
                    if (data.getList().size() >= 0) {
                        // Page 1 replaces the list and later pages append to it.
                        if (pageIndex == 1) {
                            micList.clear();
                        }
                        micList.addAll(data.getList());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // An empty page ends paging; for example, if page 3 returns 0 items,
                        // hasMore becomes false and scrolling to the bottom stops requesting.
                        hasMore = data.getList().size() == 0 ? false : true;
                    } else {
                        hasMore = false;
                    }
                } else {
                    hasMore = false;
                }
            }
        });
    }

    private void updateQueueText(MicModel data) {
        // A null or empty page takes the "no one queued" branch at the end.
        if (data != null && data.getList() != null && data.getList().size() > 0) {
            if (isReadOnly) {
                numberText.setText(String.format("共%1$d人排麦中", data.getCount()));
            } else {
                if (isHost) {
                    numberText.setText(String.format("共%1$d人排麦中", data.getCount()));
                    updateMicButton(STATE_DOWN);
                } else {
                    // Resolves the current user through the component router to find their own
                    // entry in the queue.
                    UserService userservice = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
                    UserInfo userInfo = userservice.getUserInfo(getActivity());
                    if (userInfo != null) {
                        myPosition = -1;
                        int size = data.getList().size();
                        for (int i = 0; i < size; i++) {
                            MicModel.ListBean item = data.getList().get(i);
                            if (item != null) {
                                // Matching is by user id, and only within this page; an entry with
                                // a null user id would throw here.
                                if (item.getUserId().equals(userInfo.getId())) {
                                    myPosition = i;
                                    break;
                                }
                            }
                        }
                        if (myPosition == -1) {
                            numberText.setText(String.format("共%1$d人排麦中", data.getCount()));
                        } else {
                            if (pageIndex == 1) {
                                numberText.setText(String.format("前面还有%1$d个人", myPosition));
                            } else {
                                // myPosition counts within this page, so earlier pages are added.
                                // For example, 20 entries from page 1 plus index 3 on page 2 gives
                                // "23 people ahead".
                                numberText.setText(String.format("前面还有%1$d个人", micList.size() + myPosition));
                            }
                        }
                        // The server's isInList flag, not myPosition, decides between the cancel
                        // and apply states, so a user queued on an unloaded page still gets the
                        // cancel button.
                        if (data.isInList()) {
                            updateMicButton(STATE_DOWN_MIC_ALL);
                        } else {
                            if (isHost) {
                                updateMicButton(STATE_DOWN);
                            } else {
                                updateMicButton(STATE_UP_MIC);
                            }
                        }
                    } else {
                        numberText.setText(String.format("共%1$d人排麦中", data.getCount()));
                        updateMicButton(STATE_UP_MIC);
                    }
                }
            }
        } else {
            numberText.setText("还没有人排麦哦");
            if (isHost) {
                updateMicButton(STATE_DOWN);
            } else {
                // On later pages an empty result only means the end of the list, so the button is
                // left as it is.
                if (pageIndex == 1) {
                    updateMicButton(STATE_UP_MIC);
                }
            }
        }
    }

    private void bindViews(View view) {
        RecyclerView rec = view.findViewById(R.id.listen_live_mai_rec);
        // Loads the next page when scrolling settles at the bottom edge and the last page was
        // non-empty.
        rec.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && !recyclerView.canScrollVertically(1)) {
                    if (hasMore) {
                        pageIndex++;
                        loadMicList();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        closeButton = view.findViewById(R.id.listen_live_mai_close);
        upButton = view.findViewById(R.id.listen_live_req_up_mai);
        upButton.setOnClickListener(this);
        loadState = view.findViewById(R.id.listen_live_mai_state);
        contentView = view.findViewById(R.id.listen_live_mai_content);
        loadState.attachContentView(contentView);
        closeButton.setOnClickListener(this);
        rec.setOnClickListener(this);
        numberText = view.findViewById(R.id.listen_live_mai_number);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(view.getContext());
        rec.setLayoutManager(layoutManager);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // Caches up to 10 recycled views of view type 0.
        viewPool.setMaxRecycledViews(0, 10);
        rec.setRecycledViewPool(viewPool);
        DelegateAdapter adapters = new DelegateAdapter(layoutManager);
        rec.setAdapter(adapters);
        adapter = new PaiMaiAdapter(getActivity(), micList, guests, isReadOnly);
        // A listener set before the views exist is applied here; setOnItemClickListener covers the
        // later case.
        if (listener != null) {
            adapter.setListener(listener);
        }
        adapters.addAdapter(adapter);
        if (isReadOnly) {
            upButton.setVisibility(View.GONE);
        } else {
            upButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Besides unregistering, clears the stale queue position so a reopened dialog starts
        // unmatched.
        myPosition = -1;
        EventBusUtil.unregister(this);
    }

    @Override
    public void onDestroy() {
        EventBusUtil.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            this.dismiss();
        } else if (v == upButton) {
            // A button whose tag was never set by updateMicButton is treated as being in the apply
            // state.
            if (!(upButton.getTag() instanceof Integer)) {
                upButton.setTag(STATE_UP_MIC);
            }
            Integer integer = (Integer) upButton.getTag();
            if (integer == STATE_UP_MIC) {
                applyForMic();
            } else if (integer == STATE_DOWN_MIC_ALL) {
                cancelMic(true);
            } else if (integer == STATE_DOWN) {
                // Leaves the mic; on success isLeaving must be cleared before updateMicButton,
                // otherwise the latch would drop the switch back to "apply". The listener then
                // receives code 2 with this dialog.
                FollowHelper.downMic(getActivity(), LiveFragment.class.getSimpleName(), liveModel.getId(), new OrderAsync.OnDataCallBack<Boolean>() {
                    @Override
                    public void onCallBack(Boolean data) {
                        if (data) {
                            isLeaving = false;
                            if (listener != null) {
                                listener.onItemClick(v, 2, PaiMaiDialog.this, null);
                            }
                            updateMicButton(STATE_UP_MIC);
                        } else {
                            ToastUtils.getInstance().show(getActivity(), "下麦失败，请检查网络是否通畅后再试");
                        }
                    }
                });
            }
        }
    }

    private void applyForMic() {
        // On success the button moves to the cancel state, the queue reloads from page 1 so the
        // user's position appears, and the listener receives code 3.
        FollowHelper.applyMic(getActivity(), liveModel.getId(), PaiMaiDialog.class.getSimpleName(), new OrderAsync.OnDataCallBack<Boolean>() {
            @Override
            public void onCallBack(Boolean data) {
                if (data) {
                    updateMicButton(STATE_DOWN_MIC_ALL);
                    ToastUtils.getInstance().show(getActivity(), "排麦成功");
                    pageIndex = 1;
                    loadMicList();
                    if (listener != null) {
                        listener.onItemClick(upButton, 3, PaiMaiDialog.this, null);
                    }
                } else {
                    LogUtil.d("test", "请求排麦出错");
                    ToastUtils.getInstance().show(getActivity(), "请求排麦失败，请重试");
                }
            }
        });
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public PaiMaiDialog setCallBack(OrderAsync.OnDataCallBack<Boolean> callBack) {
        this.callBack = callBack;
        return this;
    }

    /**
     * Also pushes the listener into an existing adapter, so it can be set before or after the view
     * is built.
     */
    public void setOnItemClickListener(IOnItemClickListener listener) {
        this.listener = listener;
        if (adapter != null) {
            adapter.setListener(this.listener);
        }
    }

    /**
     * With showToast false, used for the type-4 event, the toast and the listener's code-3 notice
     * are both skipped, but the reload and callBack still run.
     */
    public void cancelMic(boolean showToast) {
        FollowHelper.cancelApplyMic(getActivity(), PaiMaiDialog.class.getSimpleName(), liveModel.getId(), new OrderAsync.OnDataCallBack<Boolean>() {
            @Override
            public void onCallBack(Boolean data) {
                if (data) {
                    pageIndex = 1;
                    loadMicList();
                    if (showToast) {
                        ToastUtils.getInstance().show(getActivity(), "已取消排麦");
                        if (listener != null) {
                            listener.onItemClick(upButton, 3, PaiMaiDialog.this, null);
                        }
                    }
                    if (callBack != null) {
                        callBack.onCallBack(true);
                    }
                } else {
                    LogUtil.d("test", "请求取消排麦出错");
                    ToastUtils.getInstance().show(getActivity(), "请求取消排麦失败，请重试");
                }
            }
        });
    }

    public void updateHint(String hint) {
        if (adapter != null) {
            adapter.updateHint(hint);
        }
    }

    public void updateMicButton(int state) {
        // Once the leave state is set, every later call is dropped, including the updates from
        // updateQueueText after reloads, until downMic succeeds.
        if (!isLeaving) {
            if (state == STATE_UP_MIC) {
                upButton.setText("申请上麦");
                upButton.setSelected(false);
            } else if (state == STATE_DOWN_MIC_ALL) {
                upButton.setText("取消排麦");
                upButton.setSelected(true);
            } else if (state == STATE_DOWN) {
                isLeaving = true;
                upButton.setText("下麦");
                upButton.setSelected(true);
            }
            // The tag is the only record of the state; onClick reads it back to choose the action.
            upButton.setTag(state);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRequest(MessageModel model) {
        // Type 13 messages trigger a full reload from page 1; the handler runs on the main thread,
        // so views can be touched directly.
        if (model.getType() == 13) {
            pageIndex = 1;
            loadMicList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdate(LiveEvent update) {
        // Only events addressed to a LiveFragment are handled. Type 1117 passes its data to the
        // adapter as the hint and reloads, type 4 cancels the queue entry without a toast, and
        // type 5 forces the leave state, which the latch then holds.
        if (update.getTarget() instanceof LiveFragment && update.getType() == 1117) {
            updateHint(update.getData());
            pageIndex = 1;
            loadMicList();
        } else if (update.getTarget() instanceof LiveFragment && update.getType() == 4) {
            cancelMic(false);
        } else if (update.getTarget() instanceof LiveFragment && update.getType() == 5) {
            updateMicButton(STATE_DOWN);
        }
    }
}
