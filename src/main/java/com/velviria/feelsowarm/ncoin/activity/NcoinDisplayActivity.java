/*
 * Router entry for the path "/main". It hosts MainFragment in the base container and shows no
 * action bar. initParams fills openFrom from the intent and loads the signed-in user's info
 * through the router's UserService. initViews then hands openFrom to the fragment as its
 * "openFrom" argument.
 */
package com.velviria.feelsowarm.ncoin.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.luojilab.component.componentlib.router.Router;
import com.luojilab.component.componentlib.service.AutowiredService;
import com.luojilab.router.facade.annotation.Autowired;
import com.luojilab.router.facade.annotation.RouteNode;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.ncoin.R;
import com.velviria.feelsowarm.ncoin.fragment.MainFragment;
import com.velviria.feelsowarm.service.user.UserService;

@RouteNode(path = "/main", desc = "n币主页")
public class NcoinDisplayActivity extends BaseWarmFeelingActivity {

  private UserInfo userInfo;
    @Autowired
    public String openFrom;

  @Override
  protected int getLayoutId() {
    return R.layout.base_container_layout;
  }

  @Override
  protected void initViews() {
      Bundle bundle = new Bundle();
      // openFrom may be null if the intent lacks it. The bundle then carries a null value under
      // that key.
      bundle.putString("openFrom",openFrom);
    Fragment mainFragment = Fragment.instantiate(getActivity(), MainFragment.class.getName(), bundle);
    // The fragment's simple class name is its tag, so it can later be found by that name.
    replaceFragmentWithTag(R.id.base_container, mainFragment, MainFragment.class.getSimpleName());
  }


  @Override
  protected void initParams() {
      // Fills openFrom from the intent. initViews reads the field, so it carries the intent value
      // only if this has run first.
      AutowiredService.Factory.getInstance().create().autowire(this);
      //获取登录用户信息
    userInfo = ((UserService) Router.getInstance().getService(UserService.class.getSimpleName()))
        .getUserInfo(getActivity());

  }

  @Override
  public boolean isActionBarEnabled() {
    return false;
  }

  @Override
  protected void initData() {
  }
}
