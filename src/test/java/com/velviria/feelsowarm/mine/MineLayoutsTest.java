package com.velviria.feelsowarm.mine;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.velviria.feelsowarm.message.MessageTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every layout of the Me pages inflates in an activity (some of their views need one), and holds
 * the views its code looks up with the classes the code casts them to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageTestApp.class)
public class MineLayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Host.class).setup().get();
        for (String name : LAYOUTS) {
            int id = R.layout.class.getField(name).getInt(null);
            try {
                LayoutInflater.from(activity).inflate(id, new FrameLayout(activity), false);
            } catch (Throwable t) {
                throw new AssertionError(name, t);
            }
        }
    }

    @Test
    public void profileLayoutsHoldTheLookedUpViews() {
        Activity activity = Robolectric.buildActivity(Host.class).setup().get();
        View userInfo = LayoutInflater.from(activity).inflate(R.layout.mine_information_fragment_v2, null);
        assertNotNull(userInfo.findViewById(R.id.mine_personal_home_user_info_view));
        assertNotNull(userInfo.findViewById(R.id.mine_homepage_livepromptview));
        View wealth = LayoutInflater.from(activity).inflate(R.layout.mine_activity_wealth_level, null);
        assertNotNull(wealth.findViewById(R.id.mine_activity_wealth_level_recycle));
    }

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    private static final String[] LAYOUTS = {
            "activity_admin_test",
            "activity_demo_mvp",
            "activity_mine_main",
            "activity_talent_auth_success",
            "base_setting_logout_dialog",
            "dialog_guide_user_info",
            "fragment_fav_dating_room",
            "mine_accept_privacy_fragment",
            "mine_account_manage_activity",
            "mine_activation_success_dialog",
            "mine_activity_about_app",
            "mine_activity_article_editing_scan_code",
            "mine_activity_buy_recorad",
            "mine_activity_crown_history",
            "mine_activity_crown_history_list",
            "mine_activity_daren_level",
            "mine_activity_decorate_center",
            "mine_activity_decorate_give",
            "mine_activity_decorate_give_persons",
            "mine_activity_edit_article_web",
            "mine_activity_level_description",
            "mine_activity_level_description_hierarchy_level_value_item",
            "mine_activity_live_broadcast_notice",
            "mine_activity_live_broadcast_notice_guest_list",
            "mine_activity_magic_finger_history",
            "mine_activity_mine_decorate",
            "mine_activity_mine_share_preview",
            "mine_activity_pc_edit_article",
            "mine_activity_personal_home_v2",
            "mine_activity_playback",
            "mine_activity_preview_article",
            "mine_activity_preview_audio",
            "mine_activity_preview_video",
            "mine_activity_preview_warmword",
            "mine_activity_release_article",
            "mine_activity_scan_code_login",
            "mine_activity_view_image",
            "mine_activity_warm_heart_value",
            "mine_activity_warm_heart_value_crown_avatar",
            "mine_activity_warm_heart_value_daily_task",
            "mine_activity_warm_heart_value_dialog_redeem_magic_finger",
            "mine_activity_warm_heart_value_dialog_redeem_success",
            "mine_activity_warm_heart_value_magic_finger_description",
            "mine_activity_wealth_level",
            "mine_activity_webview",
            "mine_article_edit_dialog",
            "mine_audio_upload_choose_dialog",
            "mine_black_activity",
            "mine_black_list_item_layout",
            "mine_buy_decorate_dialog_layout",
            "mine_buy_record_item",
            "mine_custom_date_picker",
            "mine_daren_level_model_view",
            "mine_daren_level_model_view_detail",
            "mine_dialog_web_more",
            "mine_draft_activity",
            "mine_draft_article_item",
            "mine_draft_audio_item",
            "mine_draft_base_container_fragment",
            "mine_draft_playback_item",
            "mine_draft_video_item",
            "mine_driver_item_layout",
            "mine_dynamic_activity",
            "mine_dynamic_item_article",
            "mine_dynamic_item_live",
            "mine_dynamic_item_start",
            "mine_dynamic_item_video",
            "mine_dynamic_item_warmword",
            "mine_dynamic_record_dialog",
            "mine_edit_activity",
            "mine_fans_list_activity",
            "mine_fans_list_item_layout",
            "mine_fav_article_item",
            "mine_fav_base_container_fragment",
            "mine_fav_item_warmword",
            "mine_fav_live_item",
            "mine_fav_pingli_viewpoint_item",
            "mine_favorite_activity",
            "mine_focus_activity",
            "mine_focused_list_item_layout",
            "mine_fragment_decorate_driver",
            "mine_fragment_decorate_head",
            "mine_fragment_mine_drivier",
            "mine_fragment_mine_head",
            "mine_fragment_record",
            "mine_friends_list_layout",
            "mine_gender_pick_popup",
            "mine_general_home_fragment",
            "mine_give_decorate_dialog_layout",
            "mine_give_item_layout",
            "mine_head_wear_item_layout",
            "mine_information_fragment_v2",
            "mine_information_user_layout",
            "mine_item_dialog_more",
            "mine_item_wealth_level_details",
            "mine_item_wealth_level_layout",
            "mine_live_prompt_layout",
            "mine_meadl_rank_dialog",
            "mine_message_setting_activity",
            "mine_mine_drever_item_layout",
            "mine_mine_head_wear_item_layout",
            "mine_open_live_remind_dialog",
            "mine_play_svg_dialog",
            "mine_privacy_setting_fragment",
            "mine_rank_list_item",
            "mine_rank_list_layout",
            "mine_record_activity",
            "mine_release_audio_activity",
            "mine_release_bottom_dialog_layout",
            "mine_release_bottom_dialog_layout_item",
            "mine_release_edit_activity",
            "mine_release_video_activity",
            "mine_release_warm_word_activity",
            "mine_release_warmwordtype",
            "mine_replay_activity",
            "mine_replay_fragment",
            "mine_replay_item",
            "mine_setting_activity",
            "mine_talent_auth_activity",
            "mine_user_data_activity",
            "mine_wealth_level_explain_dialog",
            "mine_wealth_level_explain_view",
            "mine_whether_to_active_dialog"
    };
}
