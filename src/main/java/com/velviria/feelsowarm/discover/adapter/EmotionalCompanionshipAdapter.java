/*
 * Binds companion person cards showing an avatar, a name, a generation tag and a gender icon, with
 * the tag and icon styled by gender code 0 or 1. A tap on a card opens that person's companion
 * home page through the router's AccompanyService and then reports the stored event id to
 * PageLoadTracker. setEventId should be called before any taps, since the id is read only at click
 * time.
 */
package com.velviria.feelsowarm.discover.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.CompanyPersonModel;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.view.MsgThumbImageView;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.service.accompany.AccompanyService;

/**
 * 情感陪伴
 *
 */

public class EmotionalCompanionshipAdapter extends BaseQuickAdapter<CompanyPersonModel, BaseViewHolder> {
    private Activity activity;
    private String eventId;

    public EmotionalCompanionshipAdapter(Activity activity) {
        super(R.layout.discover_layout_emotional_companionship_item);
        this.activity = activity;
        // Registered once here through a method reference, so every card shares the same click
        // handling.
        setOnItemClickListener(this::onItemClick);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The item may be null when the position is out of range, and openAccompanyHome checks for
        // that.
        CompanyPersonModel model = getItem(position);
        openAccompanyHome(model);
    }

    @Override
    protected void convert(BaseViewHolder helper, CompanyPersonModel item) {
        MsgThumbImageView firstImage = helper.getView(R.id.emotional_companionship_item_avatar);
        firstImage.setBlendDrawable(R.drawable.base_image_placeholder);
        ImageLoadUtils.loadImage(helper.getView(R.id.emotional_companionship_item_avatar), item.getAvatar());
        helper.setText(R.id.emotional_companionship_item_name, item.getUserName());
        setGenerationTag(helper.getView(R.id.emotional_companionship_item_generation), item.getGeneration(), item.getGender());
        setGenderIcon(helper.getView(R.id.emotional_companionship_item_generation_icon_gender), item.getGender());
    }

    /**
     * Gender 0 gets the female background with pink text and 1 the male background with blue text;
     * any other value falls to the default branch.
     */
    private void setGenerationTag(TextView textView, String text, int gender) {
        textView.setText(text);
        switch (gender) {
            case 0:
                textView.setBackgroundResource(R.drawable.emotional_companionship_item_generation_female_bg);
                textView.setTextColor(FEMALE_TEXTCOLOR);
                break;
            case 1:
                textView.setBackgroundResource(R.drawable.emotional_companionship_item_generation_male_bg);
                textView.setTextColor(MALE_TEXTCOLOR);
                break;
            default:
                textView.setBackgroundResource(R.drawable.emotional_companionship_item_generation_female_bg);
                textView.setTextColor(MALE_TEXTCOLOR);
                break;
        }
    }

    /**
     * An unknown gender gets a transparent drawable, which hides the icon while keeping its space.
     */
    private void setGenderIcon(ImageView genderView, int gender) {
        switch (gender) {
            case 0:
                genderView.setImageResource(com.velviria.plat.base.R.drawable.base_user_female);
                break;
            case 1:
                genderView.setImageResource(com.velviria.plat.base.R.drawable.base_user_male);
                break;
            default:
                genderView.setImageResource(com.velviria.plat.base.R.drawable.oms_mmc_transparent);
                break;
        }
    }

    /**
     * ARGB colours with full alpha for the generation tag text.
     */
    private static final int FEMALE_TEXTCOLOR = 0xFFF19F9F;
    private static final int MALE_TEXTCOLOR = 0xFF88BAF3;

    /**
     * 打开陪伴主页
     */
    private void openAccompanyHome(CompanyPersonModel item) {
        // A missing item opens nothing and reports no event.
        if (item == null) {
            return;
        }
        AccompanyService service = (AccompanyService) Router.getInstance().getService(AccompanyService.class.getSimpleName());
        service.openAccompanyHomeActivity(activity, item.getUserId());
        // The event is reported after navigation starts, with whatever id was last set, possibly
        // null.
        PageLoadTracker.onEvent(eventId);
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
