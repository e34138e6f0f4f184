/*
 * A bottom-anchored, full-screen dialog for picking one of six voice effects and switching the
 * microphone on or off. When its view is created, it reads the last effect index (0 to 5) from the
 * nl_live preferences and highlights that effect, and it sets the mic button from the boolean
 * "data" argument. Tapping an effect clears the previous highlight, highlights the new effect,
 * saves its index, shows a toast and sends sixteen preset numbers to the LiveService obtained from
 * the Router. Tapping the mic button switches the service's voice and posts an EventMessage with
 * the new state. Every tap dismisses the dialog.
 */
package com.velviria.feelsowarm.listen.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.EventBusHelper;
import com.velviria.feelsowarm.base.util.SoftInputUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.service.live.LiveService;

public class EffectVoiceDialog extends DialogFragment implements View.OnClickListener {
    private View muteView;
    private View closeView;

    private TextView originalText;
    private TextView vacantText;
    private TextView bajieText;
    private TextView boyText;
    private TextView uncleText;
    private TextView lolitaText;
    private TextView muteText;
    private ImageView originalImage;
    private ImageView vacantImage;
    private ImageView bajieImage;
    private ImageView boyImage;
    private ImageView uncleImage;
    private ImageView lolitaImage;
    /**
     * Label of the effect tapped in this dialog instance; while it is null, selectedEffect decides
     * which highlight onClick clears.
     */
    private TextView selectedText;
    /**
     * Stays -1 until restoreEffectSelection loads the saved index; taps do not update it, only
     * selectedText.
     */
    private int selectedEffect = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listen_effect_voice_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        originalImage = view.findViewById(R.id.listen_effect_original);
        originalImage.setOnClickListener(this);
        vacantImage = view.findViewById(R.id.listen_effect_vacant);
        vacantImage.setOnClickListener(this);
        bajieImage = view.findViewById(R.id.listen_effect_bajie);
        bajieImage.setOnClickListener(this);
        boyImage = view.findViewById(R.id.listen_effect_boy);
        boyImage.setOnClickListener(this);
        uncleImage = view.findViewById(R.id.listen_effect_uncle);
        uncleImage.setOnClickListener(this);
        lolitaImage = view.findViewById(R.id.listen_effect_lolita);
        lolitaImage.setOnClickListener(this);
        muteView = view.findViewById(R.id.listen_effect_mute);
        muteView.setOnClickListener(this);
        muteText = view.findViewById(R.id.listen_effect_mute_text);
        closeView = view.findViewById(R.id.listen_effect_close);
        closeView.setOnClickListener(this);
        // Starts hidden, so taps on the root view, handled below, are what dismiss the dialog
        // without a choice.
        closeView.setVisibility(View.GONE);
        originalText = view.findViewById(R.id.listen_effect_original_text);
        vacantText = view.findViewById(R.id.listen_effect_vacant_text);
        bajieText = view.findViewById(R.id.listen_effect_bajie_text);
        boyText = view.findViewById(R.id.listen_effect_boy_text);
        uncleText = view.findViewById(R.id.listen_effect_uncle_text);
        lolitaText = view.findViewById(R.id.listen_effect_lolita_text);
        // Must run after every lookup above, because it colours and highlights those views.
        restoreEffectSelection();
        // Taps on the root view that no child handles reach onClick and dismiss the dialog.
        getView().setOnClickListener(this);
    }

    /**
     * 从本地恢复数据
     */
    private void restoreEffectSelection() {
        // Uses the same nl_live file and live_effect_index key as saveEffectIndex.
        SharedPreferences data = getActivity().getSharedPreferences("nl_live", Context.MODE_PRIVATE);
        // Defaults to 0, the original effect, when nothing is saved; a stored value outside 0 to 5
        // highlights nothing.
        selectedEffect = data.getInt("live_effect_index", 0);
        Resources resources = getResources();
        int selectedColor = resources.getColor(R.color.base_common_color5);
        setEffectTextColor(selectedEffect, selectedColor);
        selectEffectIcon(selectedEffect);
        // With no arguments, the mic view keeps its layout defaults; otherwise "data" true shows
        // the mic as on, and false (also the result when the key is absent) shows it as off.
        if (getArguments() != null) {
            boolean flag = getArguments().getBoolean("data", false);
            if (flag) {
                muteView.setSelected(true);
                muteView.setBackgroundResource(R.drawable.listen_mute);
                muteText.setText("开麦中");
            } else {
                muteView.setSelected(false);
                muteView.setBackgroundResource(R.drawable.listen_turnon_mic);
                muteText.setText("闭麦中");
            }

        }
    }

    /**
     * 保存当前选项
     *
     * @param selectedEffect 选择的音效
     */
    private void saveEffectIndex(int selectedEffect) {
        // apply() lets reads in this process see the new index at once, while the write to disk
        // happens in the background.
        getActivity().getSharedPreferences("nl_live", Context.MODE_PRIVATE).
                edit().putInt("live_effect_index", selectedEffect).apply();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only after the dialog is created, so its layout is set here: full
        // width and height, bottom gravity and a transparent background.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        param.gravity = Gravity.BOTTOM;
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(param);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        SoftInputUtils.setupWindow(window);
    }

    /**
     * Looks up an existing dialog by this class's name used as the tag; if there is none, this
     * instance is shown, otherwise the fragment that was found is shown instead. A null manager
     * does nothing.
     */
    public void showDialog(FragmentManager manager) {
        if (manager != null) {
            Fragment fragment = manager.findFragmentByTag(EffectVoiceDialog.class.getName());
            if (fragment == null) {
                show(manager, EffectVoiceDialog.class.getName());
            } else {
                FragmentTransaction transaction = manager.beginTransaction();
                // Runs the transaction synchronously and does not throw if the activity's state is
                // already saved.
                transaction.show(fragment).commitNowAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == muteView) {
            // The view's selected flag holds the mic state: selected means on, so each tap flips
            // it together with the icon, text and service call.
            if (muteView.isSelected()) {
                muteView.setSelected(false);
                muteView.setBackgroundResource(R.drawable.listen_turnon_mic);
                muteText.setText("闭麦中");
                String hint = "已闭麦";
                ToastUtils.getInstance().show(getActivity().getApplicationContext(), hint);
                //通知关麦
                LiveService liveService = (LiveService) Router.getInstance().getService(LiveService.class.getSimpleName());
                liveService.closeVoice();
                // Posts the new mic state (false here, true in the other branch) with this dialog
                // as sender and no action, for subscribers that filter by sender.
                EventMessage eventMessage = new EventMessage();
                eventMessage.setSender(this);
                eventMessage.setData(false);
                EventBusHelper.post(eventMessage);
            } else {
                muteView.setBackgroundResource(R.drawable.listen_mute);
                muteText.setText("开麦中");
                muteView.setSelected(true);
                String hint = "已开麦";
                ToastUtils.getInstance().show(getActivity().getApplicationContext(), hint);
                //通知开麦
                LiveService liveService = (LiveService) Router.getInstance().getService(LiveService.class.getSimpleName());
                liveService.openVoice();
                EventMessage eventMessage = new EventMessage();
                eventMessage.setSender(this);
                eventMessage.setData(true);
                EventBusHelper.post(eventMessage);
            }

            dismiss();

        } else if (v == closeView || v == getView()) {
            dismiss();
        } else {
            //先把之前的都重置
            if (selectedText != null) {
                selectedText.setTextColor(Color.WHITE);
                setEffectIconNormal(selectedText);
            } else if (selectedEffect != -1) {
                setEffectTextColor(selectedEffect, Color.WHITE);
                deselectEffectView(selectedEffect);
            }
            //根据不同参数选中不同
            int color = getResources().getColor(R.color.base_common_color5);
            // The indices saved in these branches must match the ones that setEffectTextColor,
            // deselectEffectView and selectEffectIcon use: 0 original, 1 vacant, 2 bajie, 3 boy, 4
            // uncle, 5 lolita.
            if (v == originalText || v == originalImage) {
                originalText.setTextColor(color);
                selectedText = originalText;
                originalImage.setBackgroundResource(R.drawable.listen_effect_originalsound_hl);
                saveEffectIndex(0);
                String hint = "切换为原声";
                ToastUtils.getInstance().show(getActivity().getApplicationContext(), hint);
                // The preset for the original effect is 100 for the first value and 0 for the
                // other fifteen.
                applyEffectValues(100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            } else if (v == vacantImage || v == vacantText) {
                vacantText.setTextColor(color);
                selectedText = vacantText;
                vacantImage.setBackgroundResource(R.drawable.listen_effect_kongling_hl);
                saveEffectIndex(1);
                String hint = "切换为空灵";
                ToastUtils.getInstance().show(getActivity().getApplicationContext(), hint);
                applyEffectValues(100, -8, -8, 5, 13, 2, 12, -3, 7, -2, -10, 72, 9, 69, -17, -13);
            } else if (v == bajieImage || v == bajieText) {
                bajieText.setTextColor(color);
                selectedText = bajieText;
                bajieImage.setBackgroundResource(R.drawable.listen_effect_zhubajie_hl);
                saveEffectIndex(2);
                String hint = "切换为猪八戒";
                ToastUtils.getInstance().show(getActivity().getApplicationContext(), hint);
                applyEffectValues(60, 12, -9, -9, 3, -3, 11, 1, -8, -8, -9, 34, 0, 39, -14, -8);
            } else if (v == boyImage || v == boyText) {
                boyText.setTextColor(color);
                selectedText = boyText;
                boyImage.setBackgroundResource(R.drawable.listen_effect_zhengtai_hl);
                saveEffectIndex(3);
                String hint = "切换为正太";
                ToastUtils.getInstance().show(getActivity().getApplicationContext(), hint);
                applyEffectValues(123, 15, 11, -3, -5, -7, -7, -9, -15, -15, -15, 0, 91, 44, 4, 2);
            } else if (v == uncleImage || v == uncleText) {
                uncleText.setTextColor(color);
                selectedText = uncleText;
                uncleImage.setBackgroundResource(R.drawable.listen_effect_dashu_hl);
                saveEffectIndex(4);
                String hint = "切换为大叔";
                ToastUtils.getInstance().show(getActivity().getApplicationContext(), hint);
                applyEffectValues(80, -15, 0, 6, 1, -4, 1, -10, -5, 3, 3, 0, 90, 43, -12, -12);
            } else if (v == lolitaImage || v == lolitaText) {
                lolitaText.setTextColor(color);
                selectedText = lolitaText;
                lolitaImage.setBackgroundResource(R.drawable.listen_effect_luoli_hl);
                saveEffectIndex(5);
                String hint = "切换为萝莉";
                ToastUtils.getInstance().show(getActivity().getApplicationContext(), hint);
                applyEffectValues(145, 10, 6, 1, 1, -6, 13, 7, -14, 13, -13, 0, 31, 44, -11, -7);
            }

            // Every effect tap also dismisses the dialog; on the next open, restoreEffectSelection
            // rebuilds the highlight from the saved index.
            dismiss();
        }


    }

    /**
     * Colours the label for indices 0 to 5; any other value, including -1, changes nothing.
     */
    private void setEffectTextColor(int selectedEffect, int selectedColor) {
        if (selectedEffect == 0) {
            originalText.setTextColor(selectedColor);
        } else if (selectedEffect == 1) {
            vacantText.setTextColor(selectedColor);
        } else if (selectedEffect == 2) {
            bajieText.setTextColor(selectedColor);
        } else if (selectedEffect == 3) {
            boyText.setTextColor(selectedColor);
        } else if (selectedEffect == 4) {
            uncleText.setTextColor(selectedColor);
        } else if (selectedEffect == 5) {
            lolitaText.setTextColor(selectedColor);
        }
    }

    /**
     * 把对应音效的图标恢复为未选中状态
     * @param effectView 特效View
     */
    private void setEffectIconNormal(View effectView) {
        // Either an effect's icon or its label identifies the effect; any other view, including
        // null, matches no branch and changes nothing.
        if (effectView == originalImage || effectView == originalText) {
            originalImage.setBackgroundResource(R.drawable.listen_effect_original);
        } else if (effectView == vacantImage || effectView == vacantText) {
            vacantImage.setBackgroundResource(R.drawable.listen_effect_vacant);
        } else if (effectView == bajieImage || effectView == bajieText) {
            bajieImage.setBackgroundResource(R.drawable.listen_effect_bajie);
        } else if (effectView == uncleImage || effectView == uncleText) {
            uncleImage.setBackgroundResource(R.drawable.listen_effect_uncle);
        } else if (effectView == boyImage || effectView == boyText) {
            boyImage.setBackgroundResource(R.drawable.listen_effect_boy);
        } else if (effectView == lolitaImage || effectView == lolitaText) {
            lolitaImage.setBackgroundResource(R.drawable.listen_effect_lolita);
        }
    }

    /**
     * Maps an index from 0 to 5 to that effect's label, so setEffectIconNormal can restore its
     * icon; other indices do nothing.
     */
    private void deselectEffectView(int selectedEffect) {
        if (selectedEffect == 0) {
            setEffectIconNormal(originalText);
        } else if (selectedEffect == 1) {
            setEffectIconNormal(vacantText);
        } else if (selectedEffect == 2) {
            setEffectIconNormal(bajieText);
        } else if (selectedEffect == 3) {
            setEffectIconNormal(boyText);
        } else if (selectedEffect == 4) {
            setEffectIconNormal(uncleText);
        } else if (selectedEffect == 5) {
            setEffectIconNormal(lolitaText);
        }
    }

    /**
     * 设置选中的图标
     * @param selectedEffect 选择
     */
    private void selectEffectIcon(int selectedEffect) {
        // The highlighted icons set here must stay paired with the normal icons that
        // setEffectIconNormal restores for the same effect.
        if (selectedEffect == 0) {
            originalImage.setBackgroundResource(R.drawable.listen_effect_originalsound_hl);
        } else if (selectedEffect == 1) {
            vacantImage.setBackgroundResource(R.drawable.listen_effect_kongling_hl);
        } else if (selectedEffect == 2) {
            bajieImage.setBackgroundResource(R.drawable.listen_effect_zhubajie_hl);
        } else if (selectedEffect == 3) {
            boyImage.setBackgroundResource(R.drawable.listen_effect_zhengtai_hl);
        } else if (selectedEffect == 4) {
            uncleImage.setBackgroundResource(R.drawable.listen_effect_dashu_hl);
        } else if (selectedEffect == 5) {
            lolitaImage.setBackgroundResource(R.drawable.listen_effect_luoli_hl);
        }
    }

    /**
     * Passes the sixteen preset values to LiveService.setEffectValues in the order they are
     * received, so each preset's argument order must follow this parameter list.
     */
    private void applyEffectValues(int audioEffRatioSeekbar
            , int resonEffRatioSeekbar1, int resonEffRatioSeekbar2
            , int resonEff2RatioSeekbar1, int resonEff2RatioSeekbar2
            , int resonEff3RatioSeekbar1, int resonEff3RatioSeekbar2
            , int resonanceEffectSeekbar, int resonance2EffectSeekbar
            , int resonance3EffectSeekbar, int audioEffect4RatioSeekbar
            , int audioEffect5RatioSeekbar, int audioEffect6RatioSeekbar
            , int audioEffect7RatioSeekbar, int audioEffect8RatioSeekbar
            , int audioEffect9RatioSeekbar
    ) {

        LiveService liveService = (LiveService) Router.getInstance().getService(LiveService.class.getSimpleName());
        liveService.setEffectValues(audioEffRatioSeekbar, resonEffRatioSeekbar1, resonEffRatioSeekbar2
                , resonEff2RatioSeekbar1, resonEff2RatioSeekbar2, resonEff3RatioSeekbar1, resonEff3RatioSeekbar2
                , resonanceEffectSeekbar, resonance2EffectSeekbar, resonance3EffectSeekbar, audioEffect4RatioSeekbar
                , audioEffect5RatioSeekbar, audioEffect6RatioSeekbar, audioEffect7RatioSeekbar
                , audioEffect8RatioSeekbar, audioEffect9RatioSeekbar);

    }
}
