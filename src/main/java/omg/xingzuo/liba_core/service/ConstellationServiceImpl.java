/*
 * Implements XingZuoService for the constellation module and routes users between its screens
 * based on how complete their profile is. Most entry points first build a merged profile with
 * getUserInfo, then apply the same completeness test to choose between CompleteDataActivity and
 * the requested screen. The list-item methods supply layouts and bind either a tested card or an
 * untested card. The tested card shows a fortune fetched once per instance and cached in shared
 * fields, and the untested card pulses its button through one shared animator. bindFriends checks
 * another user's profile, then either sends them an IM invite or adds their friend weather.
 */
package omg.xingzuo.liba_core.service;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.api.RemoteApi;
import com.velviria.feelsowarm.base.core.bean.friend_weather.FortuneBean;
import com.velviria.feelsowarm.base.core.bean.friend_weather.FortuneSimple;
import com.velviria.feelsowarm.base.core.bean.friend_weather.FriendWeatherItem;
import com.velviria.feelsowarm.base.network.ResultObserver;
import com.velviria.feelsowarm.base.network.ToastErrorObserver;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.service.xingzuo.XingZuoService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

import omg.xingzuo.liba_core.R;
import omg.xingzuo.liba_core.api.ConstellationApi;
import omg.xingzuo.liba_core.bean.TalvavanUserInFo;
import omg.xingzuo.liba_core.ui.activity.ChangeRecordActivity;
import omg.xingzuo.liba_core.ui.activity.CompleteDataActivity;
import omg.xingzuo.liba_core.ui.activity.FriendMainActivity;
import omg.xingzuo.liba_core.ui.activity.HoroscopeFortuneDetailActivity;
import omg.xingzuo.liba_core.ui.dialog.XingZuoTestDialog;
import omg.xingzuo.liba_core.util.AstroUtil;
import omg.xingzuo.liba_core.util.DateUtils;
import omg.xingzuo.liba_core.util.FriendListManager;
import omg.xingzuo.liba_core.util.ResourceUtil;
import omg.xingzuo.liba_core.util.UserInfoManager;

import oms.mmc.util.DensityUtils;
import oms.mmc.util.LogUtil;

import org.jetbrains.annotations.NotNull;

public class ConstellationServiceImpl implements XingZuoService {
    /**
     * Shared pulse animator for the untested button, or null when none is active; set and cleared
     * by startBtnAnimation, its attach listener and the tested branch of bindListItem.
     */
    private ValueAnimator unTestItemBtnAnimator;
    /**
     * Button the active animator was created for, compared by identity to detect a rebind onto a
     * different view.
     */
    private View           unTestItemBtn;
    /**
     * Last fortune delivered by fetchFortune; stays null until a response arrives, and bindFortune
     * draws nothing while it or its simple part is null.
     */
    private FortuneBean    fortuneBean;
    /**
     * 0 until the first tested bind starts the fortune request, then 1; it is not reset here, so
     * the request runs at most once per instance.
     */
    private int            isNeedQueryFortune;

    private boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /**
     * Starts from the profile held by UserInfoManager and overwrites avatar, nickname, gender,
     * phone, id and birth place with the account record when UserService returns one; the merged
     * result is saved back, so every call also persists it.
     */
    private TalvavanUserInFo getUserInfo() {
        TalvavanUserInFo infoBean = UserInfoManager.Companion.getInstance().getUserInfo();
        UserInfo userInfo = ServiceRouter.getService(UserService.class).getUserInfo();
        if (userInfo != null) {
            infoBean.setAvatar(userInfo.getAvatar());
            infoBean.setNickName(userInfo.getUserName());
            infoBean.setGender(userInfo.getGender());
            infoBean.setPhone(userInfo.getPhone());
            infoBean.setUserId(userInfo.getId());
            // The account birthday is in seconds and becomes milliseconds, e.g. 946684800 turns
            // into 946684800000; a zero or undefined birthday keeps the stored value instead of
            // overwriting it.
            if (userInfo.getBirthday() != 0 && !userInfo.isUndefinedBirthday()) {
                infoBean.setBirthday(userInfo.getBirthday() * 1000L);
            }
            infoBean.setBirth_place(userInfo.getAddress());
        }
        UserInfoManager.Companion.getInstance().saveUserInfo(infoBean);
        return infoBean;
    }

    @Override
    public void goXingZuoModule(Context context) {
        TalvavanUserInFo infoBean = getUserInfo();
        // A profile counts as incomplete when nickname, avatar or birth place is empty, gender
        // equals 2, or birthday is 0. The same test is repeated in companyInfo, checkInfo,
        // friendWeather, getListItem and isInfoIncomplete, so any change must be made in all of
        // them.
        if (isEmpty(infoBean.getNickName()) || isEmpty(infoBean.getAvatar()) || infoBean.getGender() == 2 || infoBean.getBirthday() == 0 || isEmpty(infoBean.getBirth_place())) {
            CompleteDataActivity.CompleteDataLauncher.start(context, infoBean);
        } else {
            Intent intent = new Intent(context, HoroscopeFortuneDetailActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void companyInfo(Activity activity, boolean isAdd, String fromPage) {
        TalvavanUserInFo infoBean = getUserInfo();
        // Adding a record skips the completeness check. Otherwise an incomplete profile goes to
        // CompleteDataActivity along with fromPage, and a complete one opens the same
        // default-record screen as the add path.
        if (isAdd) {
            ChangeRecordActivity.Launcher.start(activity, ChangeRecordActivity.Launcher.createDefaultRecord());
        } else if (isEmpty(infoBean.getNickName()) || isEmpty(infoBean.getAvatar()) || infoBean.getGender() == 2 || infoBean.getBirthday() == 0 || isEmpty(infoBean.getBirth_place())) {
            CompleteDataActivity.CompleteDataLauncher.startWithFriend(activity, infoBean, fromPage);
        } else {
            ChangeRecordActivity.Launcher.start(activity, ChangeRecordActivity.Launcher.createDefaultRecord());
        }
    }

    @Override
    public boolean checkInfo() {
        // Returns true when the profile fails the check, not when it passes.
        TalvavanUserInFo infoBean = getUserInfo();
        return isEmpty(infoBean.getNickName()) || isEmpty(infoBean.getAvatar()) || infoBean.getGender() == 2 || infoBean.getBirthday() == 0 || isEmpty(infoBean.getBirth_place());
    }

    @Override
    public void friendWeather(Activity activity) {
        TalvavanUserInFo infoBean = getUserInfo();
        if (isEmpty(infoBean.getNickName()) || isEmpty(infoBean.getAvatar()) || infoBean.getGender() == 2 || infoBean.getBirthday() == 0 || isEmpty(infoBean.getBirth_place())) {
            CompleteDataActivity.CompleteDataLauncher.start(activity, infoBean);
        } else {
            Intent fIntent = new Intent(activity, FriendMainActivity.class);
            activity.startActivity(fIntent);
        }
    }

    @Override
    public FriendWeatherItem getListItem() {
        TalvavanUserInFo infoBean = getUserInfo();
        // 5：未测试，6：已测试
        if (isEmpty(infoBean.getNickName()) || isEmpty(infoBean.getAvatar()) || infoBean.getGender() == 2 || infoBean.getBirthday() == 0 || isEmpty(infoBean.getBirth_place())) {
            // bindListItem tests for type 6 to pick its tested branch, so these values must stay
            // in step with it.
            return new FriendWeatherItem(5);
        } else {
            return new FriendWeatherItem(6);
        }
    }

    @Override
    public int getUnTestedLayoutId() {
        // The untested layout must contain vIvUnTestedBtn and vIvUnTestedLookCount, which
        // bindListItem looks up.
        return R.layout.constellation_layout_un_tested;
    }

    @Override
    public int getTestedLayoutId() {
        // The tested layout must contain the avatar, name and fortune views that bindListItem and
        // bindFortune fill.
        return R.layout.constellation_layout_tested;
    }

    @Override
    public void bindListItem(@NotNull final BaseViewHolder helper, @NotNull MultiItemEntity item, boolean isRefresh) {
        // The click listener is set on every bind, whatever the item type, and calls
        // goXingZuoModule, which recomputes completeness at click time.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(View v) {
                AutoDataTracker.trackViewOnClick(v);
                ConstellationServiceImpl.this.goXingZuoModule(v.getContext());
            }
        });
        // Items of any other class get only the click listener.
        if (item instanceof FriendWeatherItem) {
            // 已测试模块
            if (item.getItemType() == 6) {
                TalvavanUserInFo infoBean = getUserInfo();

                ImageView avatar = helper.getView(R.id.vIvAvatar);
                ImageLoadUtils.loadUserCircle(avatar, infoBean.getAvatar());
                helper.setText(R.id.vTvName, infoBean.getNickName());

                // Binds that happen before the response draw no fortune; when data arrives, onData
                // redraws the holder captured by this first bind.
                if (this.isNeedQueryFortune == 0) {
                    this.isNeedQueryFortune = 1;
                    //查询运势
                    ConstellationApi.INSTANCE.fetchFortune(AstroUtil.INSTANCE.getGenderText(infoBean.getGender()), infoBean.getBirth_place(), infoBean.getNickName(), DateUtils.INSTANCE.formatCompact(infoBean.getBirthday()), "\u52a8\u6001\u9996\u9875")
                        .subscribe(new ToastErrorObserver<FortuneBean>() {
                            @Override
                            public void onData(@Nullable FortuneBean data) {
                                // Cached so later binds can draw without another request.
                                fortuneBean = data;
                                bindFortune(helper);
                            }
                        });
                }
                // Draws from the cached fortune, so rebinds after the response show data at once.
                bindFortune(helper);

                // Once a tested card is bound, the untested pulse is cancelled and both shared
                // fields are cleared.
                if (unTestItemBtnAnimator != null) {
                    unTestItemBtnAnimator.cancel();
                    unTestItemBtnAnimator = null;
                    unTestItemBtn = null;
                }
            } else {
                //未测试模块
                startBtnAnimation(helper);
                // The viewer count text is read through SpUtils under the key
                // ConstellationTestNum.
                helper.setText(R.id.vIvUnTestedLookCount, SpUtils.getString("ConstellationTestNum"));
            }
        }
    }

    /**
     * Fills the tested card from the simple section of fortuneBean, and returns without touching
     * the views until that data exists.
     */
    private void bindFortune(@NotNull BaseViewHolder helper) {
        if (fortuneBean == null || fortuneBean.getSimple() == null) {
            return;
        }
        FortuneSimple simpleBean = fortuneBean.getSimple();
        String mainLucyColor = ResourceUtil.INSTANCE.getFormattedString(R.string.constellation_format_lucky_color, simpleBean.getColor());
        helper.setText(R.id.vTvMainColor, mainLucyColor);
        // Color.parseColor throws on a malformed, empty or null color_value. The catch leaves the
        // swatch unfiltered, and the remaining fields still bind.
        try {
            int colorRes = Color.parseColor(simpleBean.getColor_value());
            ImageView lucyColor = helper.getView(R.id.vIvMainColorLucy);
            lucyColor.setColorFilter(colorRes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String mainConstellaction = ResourceUtil.INSTANCE.getFormattedString(R.string.constellation_format_constellaction_zuo, AstroUtil.INSTANCE.getSignDesc(simpleBean.getConstellation()));
        helper.setText(R.id.vTvMainConstellationLucy, mainConstellaction);

        // Only the first food entry is shown, and an empty list leaves the previous text in place;
        // getFood must not return null here.
        if (!simpleBean.getFood().isEmpty()) {
            String food = simpleBean.getFood().get(0);
            helper.setText(R.id.vTvMainFoodLucy, food);
        }

        helper.setText(R.id.vTvMainTitle, simpleBean.getYs_title());
        helper.setText(R.id.vTvMainTag, simpleBean.getYs_tag());
        helper.setText(R.id.vTvMainContent, simpleBean.getYs_content());
    }

    @Override
    public void bindFriends(final String sessionId, final String updatePublishUid, String systemType, final FragmentActivity activity, final BaseCallBack<Boolean> callBack) {
        // Looks up the other user by updatePublishUid. If the lookup fails or their profile is
        // incomplete, an invite goes to sessionId over IM and callBack gets true. Otherwise their
        // friend weather is added and the user moves on to the friend screens.
        RemoteApi.INSTANCE.getUserInfo(updatePublishUid, 0).subscribe(new ResultObserver() {
            @Override
            public void onNext(Object o) {
                // The result arrives untyped and is cast to UserInfo, so any other type would
                // throw ClassCastException.
                handleUserInfo((UserInfo) o);
            }

            @Override
            public void onError(int errorCode, int subCode, String msg) {
                // A failed lookup is handled like an incomplete profile: the same invite text and
                // the tag xz_yq are sent, and callBack gets true.
                ConstellationServiceImpl.this.send(activity, sessionId,
                        "\u884c\u8005\u65e0\u7586\uff0c\u4e3a\u4e86\u6211\u4eec\u4e4b\u95f4\u66f4\u597d\u7684\u4e92\u52a8\u548c\u76f8\u5904\uff0c\u6dfb\u52a0\u661f\u5ea7\u6863\u6848\uff0c\u4ee5\u540e\u6211\u5c31\u53ef\u4ee5\u77e5\u9053\u4f60\u6bcf\u5929\u7684\u5fc3\u60c5\u72b6\u6001\u5566\uff0c",
                        "xz_yq");
                if (callBack != null) {
                    callBack.call(true);
                }
            }

            // The check uses getAddress as the birth place; the birthday here is only compared
            // with 0, so its unit does not matter.
            public void handleUserInfo(UserInfo info) {
                // 对方资料不完整时发消息邀请，否则直接添加好友天气
                if (ConstellationServiceImpl.this.isInfoIncomplete(info.getUserName(), info.getAvatar(), info.getGender(), info.getBirthday(),
                        info.getAddress())) {
                    ConstellationServiceImpl.this.send(activity, sessionId,
                            "\u884c\u8005\u65e0\u7586\uff0c\u4e3a\u4e86\u6211\u4eec\u4e4b\u95f4\u66f4\u597d\u7684\u4e92\u52a8\u548c\u76f8\u5904\uff0c\u6dfb\u52a0\u661f\u5ea7\u6863\u6848\uff0c\u4ee5\u540e\u6211\u5c31\u53ef\u4ee5\u77e5\u9053\u4f60\u6bcf\u5929\u7684\u5fc3\u60c5\u72b6\u6001\u5566\uff0c",
                            "xz_yq");
                    if (callBack != null) {
                        callBack.call(true);
                    }
                } else {
                    // callBack is never called on this branch, on success or on error.
                    ConstellationApi.INSTANCE.addFriendWeather(updatePublishUid, "").subscribe(new ResultObserver() {
                        @Override
                        public void onNext(Object o) {
                            // Success is routed into onDataNotFound, so a normal response and an
                            // empty one end in the same navigation.
                            handleVoid((Void) o);
                        }

                        @Override
                        public void onError(int errorCode, int subCode, String msg) {
                            // On error only a toast is shown and the activity stays open.
                            ToastUtils.getInstance().show(msg);
                        }

                        public void handleVoid(Void aVoid) {
                            onDataNotFound();
                        }

                        @Override
                        public void onDataNotFound() {
                            // When DensityUtils.isActivityFinishing reports true, the friend list
                            // cache is reset instead. Otherwise friendWeather rechecks the current
                            // user's own profile and opens FriendMainActivity or
                            // CompleteDataActivity before this activity finishes.
                            if (DensityUtils.isActivityFinishing(activity)) {
                                FriendListManager.INSTANCE.reset();
                            } else {
                                ConstellationServiceImpl.this.friendWeather(activity);
                                activity.finish();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Takes raw fields so it can test a server UserInfo rather than the merged local profile.
     */
    private boolean isInfoIncomplete(String nickName, String avatar, int gender, long birthday, String birthPlace) {
        return isEmpty(nickName) || isEmpty(avatar) || gender == 2 || birthday == 0 || isEmpty(birthPlace);
    }

    /**
     * Builds a P2P text message to sessionId and attaches the sender's avatar, id, wf_id, name and
     * the systemType tag as remote extension data. Unlike getUserInfo, it expects UserService to
     * return a non-null user.
     */
    private void send(Activity activity, String sessionId, String msg, String systemType) {
        UserInfo userInfo = ServiceRouter.getService(UserService.class).getUserInfo();
        IMMessage message = MessageBuilder.createTextMessage(
            sessionId, // 聊天对象的 ID，如果是单聊，为用户帐号，如果是群聊，为群组 ID
            SessionTypeEnum.P2P, // 聊天类型，单聊或群组
            msg
        );

        Map<String, Object> map = new HashMap<>();
        map.put("avatar", userInfo.getAvatar());
        map.put("userId", userInfo.getId());
        map.put("wf_id", userInfo.getWf_id());
        map.put("userName", userInfo.getUserName());
        map.put("systemType", systemType);
        message.setRemoteExtension(map);
        // The second argument is passed as false. All three callbacks are empty, so the outcome of
        // the send is never reported, and callers have already called callBack with true.
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {

            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    @Override
    public void showTestDialog(FragmentActivity activity) {
        // Each call creates a new dialog and adds it to the fragment manager under its class's
        // simple name.
        XingZuoTestDialog dialog = new XingZuoTestDialog();
        dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    /**
     * One animator is shared per service instance and is created only when none exists, so
     * repeated binds do not stack animations. It scales the button of the latest untested bind,
     * stops when that button leaves the window and starts again when it returns.
     */
    private void startBtnAnimation(@NotNull BaseViewHolder helper) {
        // When the holder has no vIvUnTestedBtn, nothing is animated.
        final View unTestedBtn = helper.getView(R.id.vIvUnTestedBtn);
        if (unTestedBtn != null) {
            LogUtil.d("unTestItemBtnAnimator");
            // A rebind onto a different button view cancels the old pulse, so only one pulse runs;
            // a rebind onto the same view keeps its running animator.
            if (unTestItemBtnAnimator != null && unTestItemBtn != unTestedBtn) {
                unTestItemBtnAnimator.cancel();
                unTestItemBtnAnimator = null;
            }
            if (unTestItemBtnAnimator == null) {
                // Scale goes 1.0 to 0.7 and back over 800 ms, repeating until bindListItem cancels
                // it for a tested item or the button is detached.
                unTestItemBtnAnimator = ValueAnimator.ofFloat(1.0f, 0.7f, 1.0f);
                // A local copy lets the listener tell whether the shared field still holds its own
                // animator after later binds replace or clear it.
                final ValueAnimator animator = unTestItemBtnAnimator;
                unTestItemBtn = unTestedBtn;
                unTestedBtn.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // A reattach restarts this animator only when no animator is active. If
                        // another button's animator has taken over, this listener unregisters
                        // itself; if this one is still active, nothing happens.
                        if (unTestItemBtnAnimator == null) {
                            unTestItemBtnAnimator = animator;
                            unTestItemBtn = v;
                            animator.start();
                        } else if (unTestItemBtnAnimator != animator) {
                            v.removeOnAttachStateChangeListener(this);
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // A detach cancels and clears the fields only while this animator is still
                        // the active one; otherwise the listener unregisters itself.
                        if (unTestItemBtnAnimator == animator) {
                            animator.cancel();
                            unTestItemBtnAnimator = null;
                            unTestItemBtn = null;
                        } else {
                            v.removeOnAttachStateChangeListener(this);
                        }
                    }
                });
                unTestItemBtnAnimator.setDuration(800);
                // Each 800 ms cycle runs 1.0 to 0.7 to 1.0, with the default interpolator
                // symmetric at the midpoint, so at 400 ms the scale is exactly 0.7.
                unTestItemBtnAnimator.setRepeatCount(ValueAnimator.INFINITE);
                unTestItemBtnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Scales the captured button rather than the shared field, so each
                        // animator only ever touches the view it was created for.
                        if (unTestedBtn != null) {
                            float animatedValue = (float) animation.getAnimatedValue();
                            unTestedBtn.setScaleX(animatedValue);
                            unTestedBtn.setScaleY(animatedValue);
                        }
                    }
                });
                // Starts at once, even before the button is attached; a later attach leaves it
                // running because the field already holds this animator.
                unTestItemBtnAnimator.start();
            }
        }
    }
}
