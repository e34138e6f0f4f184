/*
 * Shows a list of UserInfo rows, each with an avatar, a name cut to five characters and a gender
 * icon, and tracks which rows are selected by adapter position. toggleSelect flips one row in the
 * position list and updates that row's icon directly. selectAll adds every position and rebinds.
 * convert reads the same list on each bind, so recycled rows show the right state.
 * getSelectedUsers maps the stored positions back to items through getItem, so it returns whatever
 * data sits at those positions when it is called.
 */
package com.velviria.feelsowarm.user.adpter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.user.R;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.LinkedList;
import java.util.List;

public class FollowListAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> {

  /**
   * Holds adapter positions, not items. The LinkedList keeps insertion order, and getSelectedUsers
   * returns users in that order.
   */
  private List<Integer> selectedPositions = new LinkedList<>();

  public FollowListAdapter() {
    super(R.layout.user_follow_list_item);
  }

  public void toggleSelect(int position) {
    // getViewByPosition gives null for a row that is not laid out on screen. Returning here
    // records nothing, so only visible rows can be toggled.
    View selectIcon = getViewByPosition(position, R.id.user_follow_list_item_selecte_state);
    if (selectIcon == null) return;

    if (selectedPositions.contains(position)) {
      // Integer.valueOf makes this call remove(Object). remove(int) would remove by index instead:
      // toggling position 3 would drop the fourth stored entry, not the value 3.
      selectedPositions.remove(Integer.valueOf(position));

      selectIcon.setSelected(false);
    } else {
      selectedPositions.add(position);

      selectIcon.setSelected(true);
    }
  }

  /**
   * 选择列表所有的用户
   */
  public void selectAll() {
    // 避免重复的添加
    for (int i = 0; i < getItemCount(); i++) {
      if (!selectedPositions.contains(i)) {
        selectedPositions.add(i);
      }
    }

    // Rebinding makes convert set every visible icon to selected from the updated list, since
    // selectAll does not touch the views itself.
    notifyDataSetChanged();
  }

  /**
   * 获取被选中的用户
   */
  public List<UserInfo> getSelectedUsers() {
    List<UserInfo> selectedUsers = new LinkedList<>();

    for (Integer selectedPosition : selectedPositions) {
      UserInfo userInfo = getItem(selectedPosition);
      selectedUsers.add(userInfo);
    }

    return selectedUsers;
  }

  @Override protected void convert(BaseViewHolder helper, UserInfo item) {
    View selectStateIcon = helper.getView(R.id.user_follow_list_item_selecte_state);
    // The selected state is set on every bind because holders are recycled and would otherwise
    // keep the previous row's state.
    selectStateIcon.setSelected(selectedPositions.contains(helper.getAdapterPosition()));

    ImageView avatarIcon = helper.getView(R.id.user_follow_list_item_avatar);
    ImageLoadUtils.loadUserCircle(avatarIcon, item.getAvatar());

    String shortName = getShortName(item);
    helper.setText(R.id.user_follow_list_item_user_name, shortName);

    TextView userNameTv = helper.getView(R.id.user_follow_list_item_user_name);
    setGenderIcon(userNameTv, item.getGender());
  }

  private String getShortName(UserInfo userInfo) {
    String userName = userInfo.getUserName();
    // "Alexandra" (9 characters) becomes "Alexa...". A name of five characters or fewer, or a null
    // name, is returned unchanged.
    if (userName != null && userName.length() > 5) {
      return userName.substring(0, 5) + "...";
    }

    return userName;
  }

  private void setGenderIcon(TextView userNameTv, int gender) {
    int resId;
    // 0 gives the female drawable and 1 the male drawable. Any other value uses
    // oms_mmc_transparent.
    switch (gender) {
      case 0:
        resId = R.drawable.base_user_female;
        break;

      case 1:
        resId = R.drawable.base_user_male;
        break;

      default:
        resId = R.drawable.oms_mmc_transparent;
        break;
    }

    Drawable drawable = userNameTv.getContext().getResources().getDrawable(resId);
    // setCompoundDrawables draws with the drawable's own bounds, so the 16dp square must be set
    // first or the icon has no size.
    drawable.setBounds(0, 0, DensityUtil.dp2px(16), DensityUtil.dp2px(16));
    userNameTv.setCompoundDrawables(null, null, drawable, null);
  }
}
