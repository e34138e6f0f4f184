/*
 * Shows a companion's profile card and its actions. initViews takes the viewed user id from the
 * "user_id" argument, or else from the current conversation in AccompanyLiveData, then sets the
 * isVisitor and isSelf flags through initUserMode. initData fetches the profile from
 * "/company/teacher/v2/" plus that id, binds it through bindTeacherInfo and then starts
 * loadPhotoList. The two flags decide which buttons appear, and the invite button's label later
 * decides what its click does. An EventBus subscription, registered in onCreate and removed in
 * onDestroy, reloads the profile when a status event with code 45016 arrives.
 */
package com.velviria.feelsowarm.accompany.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.state.AccompanyStatus;
import com.velviria.feelsowarm.accompany.ui.NormalDisplayActivity;
import com.velviria.feelsowarm.accompany.util.AccompanyDialogManager;
import com.velviria.feelsowarm.accompany.util.AccompanyLiveData;
import com.velviria.feelsowarm.accompany.util.AccompanyNavigator;
import com.velviria.feelsowarm.accompany.util.AccompanyPlayerManager;
import com.velviria.feelsowarm.accompany.util.TagBuilder;
import com.velviria.feelsowarm.base.adpter.BaseViewPagerAdapter;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.bean.dynamic.DynamicPhotosModel;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.pictureselector.PicturePreviewV2Activity;
import com.velviria.feelsowarm.base.ui.photoview.IUserPhotoViewClickListener;
import com.velviria.feelsowarm.base.ui.photoview.UserPhotoView;
import com.velviria.feelsowarm.base.util.ChatRecordUtil;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ExoPlayerManager;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.util.PlayUtil;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpanUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.AccompanyTagsView;
import com.velviria.feelsowarm.base.view.MultiTagsView;
import com.velviria.feelsowarm.base.view.SimpleTextView;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen_component.bean.PictureModel;
import com.velviria.feelsowarm.listen_component.bean.TeacherClassifyModel;
import com.velviria.feelsowarm.listen_component.bean.TeacherInfoModel;
import com.velviria.feelsowarm.service.discover.DiscoverService;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.share.ShareService;
import com.velviria.feelsowarm.service.user.UserService;
import com.opensource.svgaplayer.SVGAImageView;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccompanyLiveInfoFragment extends BaseWarmFeelingFragment implements View.OnClickListener {

  private ViewPager imagePager;
  private TextView status;
  private ImageView voiceIcon;
  private TextView name;
  private SimpleTextView attention;
  private TextView happyCount;
  private TextView price;
  private TextView introduction;
  private AccompanyTagsView tagsView;
  private View voiceContainer;
  private TextView voiceDuration;
  private TextView skillText;
  private TextView picNum;
  private SimpleTextView inviteButton;
  private ImageView imButton;

  /**
   * Profile from the latest initData response, assigned before binding; it stays null until a
   * response arrives, and the click, photo and share handlers read it.
   */
  private TeacherInfoModel teacherInfo;
  /**
   * Holds the negation of initUserMode's argument: true when the id came from the "user_id"
   * argument, false when it came from the live conversation, and false when neither source
   * supplied an id.
   */
  private boolean isVisitor;

  /**
   * True when UserService reports userId as the signed-in user; it hides the follow button and
   * turns the invite button into a "管理" entry.
   */
  private boolean isSelf;
  /**
   * Set once a voice clip starts, so onDestroy releases the shared ExoPlayerManager only when this
   * fragment used it.
   */
  private boolean isVoicePlayed;
  private String userId;

  private RelativeLayout container;
  private SVGAImageView voiceSvg;
  private ImageView stopSvg;

  private TextView gameText;
  private TextView chatText;
  private TextView loveText;
  private TextView emotionText;
  private TextView skillLabel;
  private TextView signature;
  private UserPhotoView userPhotoView;
  private Disposable photoListDisposable;
  /**
   * Invite-upload request started from the photo view; onDestroy disposes it if it was created.
   */
  private Disposable followDisposable;
  private TextView skillPhoto;

  private LinearLayout gameContainer;
  private LinearLayout chatContainer;
  private LinearLayout loveContainer;
  private LinearLayout emotionContainer;

  @Override
  public boolean usesBaseLayout() {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBusUtils.register(this);
  }

  /**
   * Must run after userId and the views are set. The parameter drives the voice section directly
   * while the field stores its negation: the argument path passes false, so isVisitor becomes true
   * and the voice container is shown and clickable; the conversation path passes true and hides
   * it. The follow state is fetched only for other users, and the result arrives later in
   * updateAttentionButton.
   */
  private void initUserMode(boolean isVisitor) {
    this.isVisitor = !isVisitor;
    isSelf = ((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).checkSelfByUserId(userId);
    if (!isSelf) {
      HttpApi.checkFollowState(getContext(),  getClass().getSimpleName(),userId, data -> updateAttentionButton(data));
    } else {
      attention.setVisibility(View.GONE);
    }
    if (!isVisitor) {
      voiceContainer.setVisibility(View.VISIBLE);
      voiceContainer.setOnClickListener(AccompanyLiveInfoFragment.this);
    } else {
      voiceContainer.setVisibility(View.GONE);
    }
  }

  /**
   * A null result leaves the button at its layout visibility. The selected state doubles as the
   * "already followed" flag, which onClick reads to choose between opening the homepage and
   * sending a follow request.
   */
  private void updateAttentionButton(StateResult data) {
    if (null != data) {
      attention.setVisibility(View.VISIBLE);
      attention.setOnClickListener(AccompanyLiveInfoFragment.this);
      if (data.isStateActive()) {
        attention.setText("Ta的主页");
        attention.setSelected(true);
        LogPickHelper.setViewName(attention,"陪伴-陪伴师-关注-TA的主页");
      } else {
        attention.setText("关注");
        attention.setSelected(false);
        LogPickHelper.setViewName(attention,"陪伴-陪伴师-关注");
      }
    }
  }

  /**
   * Called from initData inside a try block, so an exception here is printed and the remaining
   * views stay unbound, but the photo list still loads.
   */
  private void bindTeacherInfo(final TeacherInfoModel teacherInfoModel) {
    signature.setText(teacherInfoModel.getSignature());
    name.setText(teacherInfoModel.getUser_name());
    introduction.setText(teacherInfoModel.getIntroduction());
    // For example, happy_num 12 and happy_rate "98%" give "12人开心 | 开心率98%".
    happyCount.setText(String.format("%d人开心 | 开心率%s", teacherInfoModel.getHappy_num(),
        teacherInfoModel.getHappy_rate()));


    // For example, price 30 renders "30N币" at size 18, bold, in #333333, followed by "/15分钟" in
    // the default style.
    price.setText(new SpanUtils().append
            (teacherInfoModel.getPrice()+"N币").setFontSize(18, true).setForegroundColor(Color.parseColor("#333333")).setBold().append
            ("/15分钟").create());


    List<TeacherClassifyModel> teacherClassifyModelList = teacherInfoModel.getTeacherClassify();

    // Skill sections are only ever made visible here, never hidden, so a reload keeps sections
    // that an earlier response showed.
    showSkillSections(teacherClassifyModelList);
    List<MultiTagsView.Tag> tagList = TagBuilder.buildTags(teacherInfoModel,
            teacherClassifyModelList, -2, -1);
    tagsView.setItems(tagList);

    // Each name is prefixed with "/", so the first character is removed afterwards; names A and B
    // give "/A/B", then "A/B". An empty list leaves skillText unchanged.
    StringBuilder skillBuilder = new StringBuilder();
    for (TeacherClassifyModel teacherClassify : teacherClassifyModelList) {
      skillBuilder.append("/");
      skillBuilder.append(teacherClassify.getSkill_name());
    }
    if (!TextUtils.isEmpty(skillBuilder.toString())) {
      skillBuilder.deleteCharAt(0);
      skillText.setText(skillBuilder.toString());
    }
    // The duration is the text after the last "="; a voice value ending in "d=15" shows "15s", and
    // a value without "=" clears the label.
    String voiceStr = teacherInfoModel.getVoice();
    if (voiceStr.contains("=")) {
      int index = voiceStr.lastIndexOf("=");
      String duration = voiceStr.substring(index + 1);
      voiceDuration.setText(String.format("%ss", duration));
    } else {
      voiceDuration.setText("");
    }

    // Reads the field rather than the parameter; from initData both are the same object. The pager
    // gets one page: the first skill picture, or the avatar when there are none.
    List<PictureModel> skillImageList = teacherInfo.getPicture();

    List<View> viewList = new ArrayList<>();
    ImageView item;
    if (null != skillImageList && skillImageList.size() > 0) {
      item = createPictureView(skillImageList.get(0).getUrl(), 0);
      viewList.add(item);
    } else {
      item = createPictureView(teacherInfo.getAvatar(), 0);
      viewList.add(item);
    }

    if (!viewList.isEmpty()) {
      imagePager.setAdapter(new BaseViewPagerAdapter(viewList));
    }

    // Three outcomes: a visitor viewing someone else gets the IM button and the "邀约" label; the
    // user viewing their own profile gets "管理" with IM hidden; anyone else sees neither button.
    // onClick compares against these exact labels.
    if (isVisitor && !isSelf) {
      imButton.setVisibility(View.VISIBLE);
      inviteButton.setText("邀约");
      imButton.setOnClickListener(this);
    } else {
      if (isSelf) {
        inviteButton.setVisibility(View.VISIBLE);
        inviteButton.setText("管理");
      } else {
        inviteButton.setVisibility(View.GONE);
      }
      imButton.setVisibility(View.GONE);
    }

    // Visitors also trigger UserService's new-user award dialog for this companion, with an empty
    // item callback.
    if (isVisitor && teacherInfo != null) {
      ServiceRouter.getService(UserService.class)
          .showNewUserAwardDialog(getHostActivity(), "company",
              teacherInfo.getUser_id(), new IOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data, Object extra) {

            }
          }
          );
    }

  }

  /**
   * Maps skill ids to sections: 1 chat, 2 emotion, 3 love and 4 game. A section and the shared
   * skill label appear only when that entry's introduce text is non-empty, and any other id is
   * ignored.
   */
  private void showSkillSections(List<TeacherClassifyModel> list) {
    for (int i = 0; i < list.size(); i++) {
      switch (list.get(i).getSkill_id()) {
        case 1:
          if (!TextUtils.isEmpty(list.get(i).getIntroduce())) {
            chatContainer.setVisibility(View.VISIBLE);
            skillLabel.setVisibility(View.VISIBLE);
            chatText.setText(list.get(i).getIntroduce());
          }
          break;
        case 2:
          if (!TextUtils.isEmpty(list.get(i).getIntroduce())) {
            emotionContainer.setVisibility(View.VISIBLE);
            skillLabel.setVisibility(View.VISIBLE);
            emotionText.setText(list.get(i).getIntroduce());
          }
          break;
        case 3:
          if (!TextUtils.isEmpty(list.get(i).getIntroduce())) {
            loveContainer.setVisibility(View.VISIBLE);
            skillLabel.setVisibility(View.VISIBLE);
            loveText.setText(list.get(i).getIntroduce());
          }
          break;
        case 4:
          if (!TextUtils.isEmpty(list.get(i).getIntroduce())) {
            gameContainer.setVisibility(View.VISIBLE);
            skillLabel.setVisibility(View.VISIBLE);
            gameText.setText(list.get(i).getIntroduce());
          }
          break;
      }
    }
  }

  /**
   * Builds a full-size, center-cropped pager image, stores the position under the accompany_img_id
   * tag and routes clicks to onClick.
   */
  private ImageView createPictureView(String url, int position) {
    ImageView imageView = new ImageView(getContext());
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    ImageLoadUtils.load(imageView, (Object) url);
    imageView.setTag(R.id.accompany_img_id, position);
    imageView.setOnClickListener(this);
    return imageView;
  }


  @Override
  protected int getLayoutId() {
    return R.layout.accompany_fragment_live_info;
  }

  /**
   * Views must be found before the argument check, because initUserMode touches attention and
   * voiceContainer. picNum is always hidden, and the invite button gets its listener whatever the
   * mode.
   */
  @Override
  protected void initViews(View view) {
    imagePager = view.findViewById(R.id.accompany_live_info_vp_img);
    status = view.findViewById(R.id.accompany_live_info_status);
    voiceIcon = view.findViewById(R.id.accompany_live_info_voice);
    name = view.findViewById(R.id.accompany_live_info_name);
    attention = view.findViewById(R.id.accompany_live_info_attention);
    happyCount = view.findViewById(R.id.accompany_live_info_happy_count);
    price = view.findViewById(R.id.accompany_live_info_price);
    introduction = view.findViewById(R.id.accompany_live_info_des);
    tagsView = view.findViewById(R.id.accompany_live_info_rote);
    voiceContainer = view.findViewById(R.id.accompany_live_info_voice_container);
    voiceDuration = view.findViewById(R.id.accompany_live_info_duration);
    skillText = view.findViewById(R.id.accompany_live_info_skill);
    picNum = view.findViewById(R.id.accompany_live_info_pic_num);
    inviteButton = view.findViewById(R.id.accompany_live_info_show_dialog);
    imButton = view.findViewById(R.id.accompany_live_info_im);
    container = view.findViewById(R.id.accompany_live_info_container);
    voiceSvg = view.findViewById(R.id.accompany_live_info_svg);
    stopSvg = view.findViewById(R.id.accompany_live_info_stop_svg);
    userPhotoView = view.findViewById(R.id.accompany_live_info_user_photo);
    skillPhoto = view.findViewById(R.id.accompany_live_info_skill_photo);
    skillLabel = view.findViewById(R.id.accompany_live_info_skill_label);
    signature = view.findViewById(R.id.accompany_live_info_user_introduction);

    gameText = view.findViewById(R.id.accompany_game_tv);
    emotionText = view.findViewById(R.id.accompany_emotion_tv);
    loveText = view.findViewById(R.id.accompany_love_tv);
    chatText = view.findViewById(R.id.accompany_chat_tv);

    gameContainer = view.findViewById(R.id.accompany_skill_game);
    emotionContainer = view.findViewById(R.id.accompany_skill_emotion);
    loveContainer = view.findViewById(R.id.accompany_skill_love);
    chatContainer = view.findViewById(R.id.accompany_skill_chat);
    picNum.setVisibility(View.GONE);
    inviteButton.setOnClickListener(this);

    Bundle bundle = getArguments();
    // The argument takes precedence; without it and without a conversation, userId stays null and
    // initUserMode is never called.
    if (bundle != null && bundle.containsKey("user_id")) {
      userId = bundle.getString("user_id");
      //只是用户模式进来的
      initUserMode(false);
    } else {
      if (AccompanyLiveData.Companion.getInstance().getConversation() != null) {
        userId = AccompanyLiveData.Companion.getInstance().getConversation().getTeacher_user_id();
        //直播中进来的
        initUserMode(true);
      }
    }


    LogPickHelper.setViewName(imButton,"陪伴-陪伴师-私聊");
    LogPickHelper.setViewName(inviteButton,"陪伴-陪伴师-陪我聊");
    // This name is only the initial value; updateAttentionButton replaces it once the follow state
    // is known.
    LogPickHelper.setViewName(attention,"陪伴-陪伴师-关注-TA的主页");
  }

  /**
   * Adds action=homepage to the profile request; initData passes it only for visitors and sends no
   * extra parameters otherwise.
   */
  private static void putHomepageAction(Map<String, String> params) {
    params.put("action", "homepage");
  }

  /**
   * Also re-run by onEventAccompanyInfoAction, which rebinds the same views with fresh data.
   */
  @Override
  protected void initData() {
    HttpClient.getInstance().get(lastSimpleName,
            "/company/teacher/v2/" + userId, isVisitor ?
                    AccompanyLiveInfoFragment::putHomepageAction : null, false,
            new GsonCallback<TeacherInfoModel>() {
      @Override
      public void handleData(TeacherInfoModel item) {
        try {
          teacherInfo = item;
          bindTeacherInfo(teacherInfo);
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Runs after the try block, so photos load even when binding fails.
        loadPhotoList(teacherInfo.getUser_id());
      }

    });
  }

  /**
   * 获取动态图片列表
   */
  private void loadPhotoList(final String userId) {
    // The service is kept final so that clickMore can reuse it. A null or empty list returns
    // early, leaving the photo view and its label at their layout visibility.
    final DiscoverService discoverService = ServiceRouter.getService(DiscoverService.class);
    photoListDisposable = discoverService.requestDynamicPictureList(userId, 1, 8)
        .subscribe(dynamicPhotosModels -> {
            if (dynamicPhotosModels == null || dynamicPhotosModels.getList() == null ||
                dynamicPhotosModels.getList().isEmpty()) {
              return;
            }
            userPhotoView.setVisibility(View.VISIBLE);
            skillPhoto.setVisibility(View.VISIBLE);

            // isSelf is passed on, so the photo view can behave differently when users view their
            // own profile.
            userPhotoView.setData(isSelf, dynamicPhotosModels);
            userPhotoView.setPhotoViewClickListener(new IUserPhotoViewClickListener() {
              // Opens a private letter to the companion, then sends an invite-upload request only
              // when ChatRecordUtil holds no record for the companion's id. A result code of 1
              // saves that record, so later taps skip the request while the record exists. Nothing
              // happens when the signed-in user or the profile is missing.
              @Override
              public void clickInviteUpload() {
                UserService user = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
                UserInfo userInfo = user.getUserInfo(getContext());
                if (userInfo == null || teacherInfo == null) {
                 return;
                }
                //发送一封私信
                MsgCenterService msgService = ServiceRouter.getService(MsgCenterService.class);
                msgService.goInnerLetterActivity(getActivity(), teacherInfo.getUser_name(),
                    teacherInfo.getWf_id() + "", teacherInfo.getAvatar());

                if (!ChatRecordUtil.hasRecord(teacherInfo.getId() + "")) {
                  followDisposable = HttpApi.inviteUpload(userInfo.getWf_id(), teacherInfo.getWf_id())
                      .subscribe(result -> onInviteResult(result));
                }
              }

              private void onInviteResult(StateResult result) {
                if (result.getCode() == 1) {
                  //记录已发送过邀请
                  ChatRecordUtil.saveRecord(teacherInfo.getId() + "");
                }
              }

              // Opens the preview with a new ArrayList copy of all image urls, starting from the
              // tapped view and its transition views.
              @Override
              public void clickImgItem(ImageView imageView,
                                       DynamicPhotosModel.DynamicPhotosItem dynamicPhotosItem,
                                       SparseArray<ImageView> transViews, List<String> allImgUrls, int pos) {
                PicturePreviewV2Activity.start(getActivity(), imageView, transViews, new ArrayList<>(allImgUrls), "itemList");
              }

              // Uses the loadPhotoList parameter, which is the profile's user id, not the field
              // userId.
              @Override
              public void clickMore() {
                discoverService.gotoDynamicPhotos(getActivity(), userId);
              }
            });
        });
  }

  /**
   * The IM button is matched by reference and the others by view id. Both the follow and IM
   * branches need a loaded profile or a follow state that has already arrived.
   */
  @Override
  public void onClick(View v) {

      if (v == imButton) {

        MobclickAgent.onEvent(getContext(), "V090_company_info_nim");
        //发送一封私信
        MsgCenterService msgService = (MsgCenterService) Router.getInstance().getService(MsgCenterService.class.getSimpleName());
        msgService.goInnerLetterActivity(getActivity(), teacherInfo.getUser_name(), String.valueOf(teacherInfo.getWf_id()), teacherInfo.getAvatar());
      }  else if (v.getId() == R.id.accompany_live_info_attention) {
        // Selected means already followed, so the tap opens the user's homepage; otherwise it
        // sends a follow request whose result goes to onFollowResult.
        if (v.isSelected()) {
          MobclickAgent.onEvent(getContext(), "V090_company_info_homepage");
          AccompanyNavigator.openUserInfo(getActivity(),userId,null);
        } else {
          MobclickAgent.onEvent(getContext(), "V090_company_info_follow");
          HttpApi.follow(getContext(), getTag(), userId, data -> onFollowResult(data));
        }
    } else if (v.getId() == R.id.accompany_live_info_voice_container) {
      // Taps are ignored until the profile has loaded, and also while PlayUtil reports toasts as
      // enabled.
      if (teacherInfo == null) {
        return;
      }
      if (PlayUtil.getInstance().isToastEnabled()) {
        return;
      }
      String url = teacherInfo.getVoice();
      if (!TextUtils.isEmpty(url)) {
        isVoicePlayed = true;
        AccompanyPlayerManager.getInstance(getContext()).play(url, voiceIcon, voiceSvg, stopSvg);
      }
    } else if (v.getId() == R.id.accompany_live_info_show_dialog) {
      // The label set by bindTeacherInfo chooses the action. "邀约" starts the invite-and-chat flow
      // unless the no-network tip is shown. Any other label, such as "管理", opens
      // NormalDisplayActivity with index 0 and the user id.
      String buttonStr = inviteButton.getText().toString();
      if (TextUtils.equals(buttonStr, "邀约")) {
        if (AccompanyNavigator.showNoNetworkTip(v)) {
          return;
        }
        MobclickAgent.onEvent(getContext(), "V090_company_info_chat");
        AccompanyDialogManager.getInstance()
            .loadTeacherInfoAndChat(getContext(), teacherInfo, "", infoId -> {
            });
      } else {
        if (getActivity() == null) {
          return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        NormalDisplayActivity.startWithArgs(getActivity(), 0, bundle);
      }
    } else if (v instanceof ImageView) {

    }

  }


  /**
   * Only an active state updates the button; a null or inactive result leaves it unchanged, with
   * no message.
   */
  private void onFollowResult(StateResult data) {
    if (data != null && data.isStateActive()) {
      ToastUtils.getInstance().show(R.string.focus_success);
      attention.setSelected(true);
      attention.setText("Ta的主页");
    }
  }


  /**
   * Runs on the main thread; only status 45016 reloads the profile, and other codes are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventAccompanyInfoAction(AccompanyStatus status) {
    if (status.getStatus() == 45016){

        initData();
    }
  }

  /**
   * The player is released only if this fragment started a clip, and the unregister call pairs
   * with the register call in onCreate.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (isVoicePlayed) {
      ExoPlayerManager.getInstance(getContext()).release();
    }
    if(followDisposable != null) {
      followDisposable.dispose();
    }
    EventBusUtils.unregister(this);
  }

  /**
   * Lets the host attach the share action to a view it owns; each click calls shareTeacher.
   */
  public void setShareClickListener(View view) {
    view.setOnClickListener(v -> {
      shareTeacher(v);
    });
  }

  /**
   * Shares a title built from the companion's name, with the avatar as the image; it relies on
   * teacherInfo having loaded.
   */
  private void shareTeacher(View view) {
    ShareService shareService = (ShareService) Router.getInstance().getService(ShareService.class.getSimpleName());
      shareService.share(getActivity(), teacherInfo.getUser_name() + "在这里陪你聊天", "点击查看ta的照片", "https://share.example/home", teacherInfo.getAvatar(), true);
  }

}
