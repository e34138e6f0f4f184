/*
 * Lists the teacher's skills from GET /company/skill/v2/setting and routes taps on each card to an
 * editor or to a skill-apply request. An unopened skill of item type 1 is either applied for
 * directly, when need_check is "no", or sent to AccompanyAuthSkillFragment. Other cards and the
 * child tags open AccompanySkillMultiLevelFragment, and the explain text opens
 * AccompanySkillExplainFragment. Each target receives the skill's data in a Bundle. The save
 * button PATCHes the adapter's submit JSON to the teacher record and then finishes the activity.
 * Event-bus messages mark skills as being checked or trigger a reload of the list.
 */
package com.velviria.feelsowarm.accompany.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.adapter.SkillManagerAdapter;
import com.velviria.feelsowarm.accompany.callback.AccompanyStringHttpCallback;
import com.velviria.feelsowarm.accompany.model.AttributeModel;
import com.velviria.feelsowarm.accompany.model.SkillModel;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.view.SimpleTextView;
import com.velviria.feelsowarm.service.user.UserService;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccompanySkillManagerFragment extends BaseWarmFeelingFragment {
    private Toolbar titleBar;
    private RecyclerView recyclerView;
    private SimpleTextView saveView;
    private SkillManagerAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.accompany_fragment_skill_manager;
    }

    @Override
    protected void initData() {
        // Uses the adapter created in initViews. setNewData replaces the whole list, so a reload
        // after an explain save redraws every row.
        HttpClient.getInstance().get(getClass().getSimpleName(), "/company/skill/v2/setting", null, false, new GsonCallback<List<SkillModel>>() {
            @Override
            public void handleData(List<SkillModel> data) {
                adapter.setNewData(data);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy. Events posted while another fragment is in
        // front, such as the explain editor's reload signal, still reach this instance as long as
        // it has not been destroyed.
        EventBusUtils.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Override
    protected void initViews(View view) {
        titleBar = view.findViewById(R.id.accompany_skill_manager_titleBar);
        titleBar.setNavigationOnClickListener(v -> onNavigationClick(v));
        recyclerView = view.findViewById(R.id.accompany_skill_manager_rcv);
        saveView = view.findViewById(R.id.accompany_skill_manager_save);
        saveView.setOnClickListener(this);

        adapter = new SkillManagerAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The item comes from the field adapter instead of the raw callback parameter. A
                // null item or a detached fragment stops here, before any cast of getActivity().
                final SkillModel itemData = AccompanySkillManagerFragment.this.adapter.getItem(position);
                if (itemData == null || getActivity() == null) return;

                if (view.getId() == R.id.accompany_item_skill_manager_card_view) {
                    // Only type-1 items with status "no_open" take the apply or auth path; every
                    // other card opens the multi-level editor.
                    if (itemData.getItemType() == 1 && "no_open".equals(itemData.getStatus())) {
                        if ("no".equals(itemData.getNeed_check())) {
                            HttpClient.getInstance().post(BaseWarmFeelingFragment.lastSimpleName, "/company/skill/apply", params -> {
                                params.put("skill_id", itemData.getId());
                            }, new AccompanyStringHttpCallback() {
                                @Override
                                public void handleMessage(String data) {
                                    // The row is marked only after the apply request succeeds; a
                                    // failed request leaves it unchanged.
                                    AccompanySkillManagerFragment.this.adapter.markChecking(itemData.getId());
                                    showToast("技能认证请求成功");
                                }
                            });

                        } else {
                            Bundle bundle = new Bundle();
                            // The skill id must be numeric here, or parseInt throws and nothing
                            // opens.
                            bundle.putInt("fromType", Integer.parseInt(itemData.getId()));
                            bundle.putString("name", itemData.getName());
                            bundle.putString("skillColor", itemData.getColor());
                            ((BaseWarmFeelingActivity) getActivity()).switchFragmentFrom(AccompanySkillManagerFragment.this,
                                    AccompanyAuthSkillFragment.class, false, bundle);
                        }

                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("skillName", itemData.getName());
                        bundle.putString("skillColor", itemData.getColor());
                        bundle.putString("skillId", itemData.getId());
                        bundle.putString("isRecommend", itemData.getIs_recommend());
                        bundle.putSerializable("skillList", (Serializable) itemData.getAttribute());
                        ((BaseWarmFeelingActivity) getActivity()).switchFragmentFrom(AccompanySkillManagerFragment.this,
                                AccompanySkillMultiLevelFragment.class, true, bundle);
                    }
                }
                // These are separate ifs, not else-ifs, but a view has only one id, so at most one
                // branch runs per tap.
                if (view.getId() == R.id.accompany_item_skill_manager_child_tags) {
                    Bundle bundle = new Bundle();
                    bundle.putString("skillName", itemData.getName());
                    bundle.putString("skillColor", itemData.getColor());
                    bundle.putString("skillId", itemData.getId());
                    bundle.putString("isRecommend", itemData.getIs_recommend());
                    bundle.putSerializable("skillList", (Serializable) itemData.getAttribute());
                    ((BaseWarmFeelingActivity) getActivity()).switchFragmentFrom(AccompanySkillManagerFragment.this,
                            AccompanySkillMultiLevelFragment.class, true, bundle);
                }

                if (view.getId() == R.id.accompany_item_skill_explain_tv) {
                    Bundle bundle = new Bundle();
                    // These four keys match what AccompanySkillExplainFragment reads in onCreate.
                    bundle.putString("skillId", itemData.getId());
                    bundle.putString("introduction", itemData.getIntroduction());
                    bundle.putSerializable("skillList", (Serializable) itemData.getAttribute());
                    bundle.putString("isRecommend", itemData.getIs_recommend());
                    ((BaseWarmFeelingActivity) getActivity()).switchFragmentFrom(AccompanySkillManagerFragment.this,
                            AccompanySkillExplainFragment.class, false, bundle);
                }
            }
        });
        // 防止刷新时闪烁
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void onNavigationClick(View view) {
        handleBackPress();
    }

    @Override
    public void onClick(View v) {
        if (v == saveView) {
            // An empty JSON means nothing to save, so the screen closes without a request.
            String skillAttribute = adapter.buildSubmitJson();
            if (TextUtils.isEmpty(skillAttribute)) {
                handleBackPress();
                return;
            }

            final String userId = ServiceRouter.getService(UserService.class).getUserId(getContext());
            HttpClient.getInstance().patch(getClass().getSimpleName(), "/company/teacher/" + userId,
                    params -> {
                        params.put("skill_attribute", skillAttribute);
                    }, new AccompanyStringHttpCallback() {
                        @Override
                        public void handleMessage(String data) {
                            showToast("保存成功");
                            // The screen closes only on success; a failed save leaves it open with
                            // the edits still in the adapter.
                            handleBackPress();
                        }
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(SkillModel skillModel) {
        // Only the id of the incoming model is used, to mark that row as checking.
        adapter.markChecking(skillModel.getId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSkillExplain(AttributeModel attributeModel) {
        // Only an AttributeModel named "更新" triggers a reload; any other name is ignored.
        if (TextUtils.equals(attributeModel.getName(), "更新")) {
            initData();
        }
    }

    @Override
    public boolean handleBackPress() {
        // Finishes the whole activity rather than popping a fragment, and always reports the back
        // press as handled.
        if (getActivity() != null) getActivity().finish();
        return true;
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }
}
