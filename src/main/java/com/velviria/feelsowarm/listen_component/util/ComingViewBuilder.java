/*
 * Builds the entry banners shown when a user comes into a room. One is a guard-style row with the
 * nickname, guard badge and pretty-account tag. The other is a vehicle row with the user's avatar,
 * name, an action sentence and, optionally, the first passenger. Each builder inflates its layout
 * with no parent, fills the views, adds the result to the given container centred vertically and
 * returns that same view, so callers get a view that is already attached.
 */
package com.velviria.feelsowarm.listen_component.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.bean.Passenger;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.view.GuardianCorpsView;
import com.velviria.feelsowarm.base.view.PrettyAccountTagView;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.listen_component.bean.UserJoinInfo;

import java.util.List;

public class ComingViewBuilder {

    public static View createGuardComingView(Context context, ViewGroup container, String nickName, UserJoinInfo
            userJoinInfo) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root ignores the layout root's own layout parameters; the size
        // actually used is the one createComing passes to addView.
        View inflate = inflater.inflate(R.layout.custom_coming_guard_style, null);
        //用户昵称
        TextView txtName = inflate.findViewById(R.id.coming_name);
        //用户守护
        GuardianCorpsView guard_Corps = inflate.findViewById(R.id.coming_guard_normal);
        //用户靓号
        PrettyAccountTagView prettyAccount = inflate.findViewById(R.id.coming_pretty_account_tag);
        //设置守护等级
        boolean isWorthShowGuard = userJoinInfo != null && (userJoinInfo.getSelfGrade() != 0 || userJoinInfo.getGrade() != 0);
        //守护
        if (isWorthShowGuard) {
            // The badge is made visible only when there is join info and at least one grade is
            // non-zero; otherwise its visibility stays as the layout defines it. Example:
            // selfGrade 0 and grade 2 shows the badge, while both 0 leaves it untouched.
            guard_Corps.setVisibility(View.VISIBLE);
            guard_Corps.setGuardWithLevel(userJoinInfo.getGrade(), userJoinInfo.getLevel(), userJoinInfo.getGuardName());
        }
        //靓号
        if (userJoinInfo != null) {
            // Concatenating with an empty string turns the id into its string form for the tag.
            prettyAccount.setAccount("" + userJoinInfo.getWfId());
        }
        txtName.setText(nickName);
        createComing(container, inflate);
        return inflate;
    }

    /**
     * Attaches the guard banner with wrap-content width and a fixed 26dp height converted to
     * pixels, centred vertically in the container.
     */
    private static void createComing(ViewGroup container, View inflate) {
        //进场样式
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, com.scwang.smartrefresh.layout.util.DensityUtil
                .dp2px(26F));
        lp.gravity = Gravity.CENTER_VERTICAL;
        container.addView(inflate, lp);
    }

    /**
     * 车进场样式
     */
    public static View createComingVehicleView(Context context, ViewGroup container, String avatar,
                                               String nickName, String vehichleName, List<Passenger> passengers) {

        String action = "坐着" + vehichleName + "进来了";

        Passenger passenger = null;
        View vehicleMsgAccompanyView = null;

        // Only the first passenger is shown. A null list, an empty list or a null first entry all
        // fall through to the single-driver layout with the plain action text.
        if (passengers != null && !passengers.isEmpty()) {
            passenger = passengers.get(0);
            if (passenger != null) {
                action = "带着好友坐着" + vehichleName + "进来了";
                LayoutInflater inflater = LayoutInflater.from(context);
                vehicleMsgAccompanyView = inflater.inflate(R.layout.custom_coming_vehicle_style, null);

                ImageView listen_coming_passenger_avatar = vehicleMsgAccompanyView.findViewById
                        (R.id.vListenComingPassengerAvatar);
                ImageLoadUtils.loadUserCircle(listen_coming_passenger_avatar, passenger.getAvatar());
                TextView txtName = vehicleMsgAccompanyView.findViewById(R.id.vListenComingPassengerName);
                txtName.setText(passenger.getUserName());
            }
        }
        // Both layouts must contain the avatar, name and action views looked up below, because the
        // code after this point fills them the same way for either layout.
        if (vehicleMsgAccompanyView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            vehicleMsgAccompanyView = inflater.inflate(R.layout.custom_coming_vehicle_driver_layout, null);
        }

        //头像处理
        ImageView listen_coming_vehicle_avatar = vehicleMsgAccompanyView.findViewById(R.id.vListenComingVehicleAvatar);
        ImageLoadUtils.loadUserCircle(listen_coming_vehicle_avatar, avatar);
        //用户名称
        TextView listen_coming_vehicle_name = vehicleMsgAccompanyView.findViewById(R.id.vListenComingVehicleName);
        listen_coming_vehicle_name.setText(nickName);
        TextView listen_coming_vehicle_action = vehicleMsgAccompanyView.findViewById(R.id.vListenComingVehicleAction);
        listen_coming_vehicle_action.setText(action);
        //车子
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        container.addView(vehicleMsgAccompanyView, lp);
        return vehicleMsgAccompanyView;
    }
}
