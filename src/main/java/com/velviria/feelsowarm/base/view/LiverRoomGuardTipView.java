/*
 * Shows a tip layout whose button starts an unseal request for a guard. Tapping the button opens a
 * confirmation dialog. Its callback sends a PATCH to the unseal endpoint carrying the stored guard
 * id. A status of 1 in the reply makes the registered listener dismiss its dialog. setGuardId and
 * setOnGuarUnselListener must both be called before the user can confirm.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.velviria.feelsowarm.base.alert.AccompanyCloseTipsDialog;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.network.ResultObserver;
import com.velviria.feelsowarm.base.network.RxRequest;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.plat.base.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LiverRoomGuardTipView extends ConstraintLayout {
    private View tipView;
    private String guardId;
    private onGuardUnselListener listener;

    public LiverRoomGuardTipView(Context context) {
        this(context, null);
    }

    public LiverRoomGuardTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiverRoomGuardTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        tipView = LayoutInflater.from(getContext()).inflate(R.layout.listen_live_guard_tip_layout, this, true);
        ((TextView) tipView.findViewById(R.id.list_live_unsealing_guard)).setOnClickListener(v -> onUnsealClick(v));
    }

    private void onUnsealClick(View v) {
        // onUnsealConfirmed is passed as the dialog's callback, and it starts the request whatever
        // object it receives.
        new AccompanyCloseTipsDialog(getContext()).showTips(9, this::onUnsealConfirmed);
    }

    private void onUnsealConfirmed(Object o) {
        unsealGuard();
    }

    private void unsealGuard() {
        HttpParams httpParams = new HttpParams();
        // guardId goes out as obj_uid. It holds whatever setGuardId last stored, or null if that
        // was never called.
        httpParams.put("obj_uid", guardId, new boolean[0]);
        // The request runs on Schedulers.io() and its result is observed on the Android main
        // thread, so the listener callback runs where it can touch views.
        RxRequest.create(getContext())
                .setUrl(HttpApi.getApiUrl("/user/guard/unseal"))
                .setParams(httpParams)
                .build()
                .patch(StateResult.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver() {
                    @Override
                    public void onNext(Object o) {
                        StateResult stateResult = (StateResult) o;
                        handleResult(stateResult);
                    }

                    @Override
                    public void onError(int code, int subcode, String message) {

                    }

                    public void handleResult(StateResult stateResult) {
                        // Only status 1 counts as success. Any other status, and any error, leaves
                        // the listener uncalled.
                        if (stateResult.getStatus() == 1) {
                            listener.dismissRewardDialog();
                        }
                    }
                });
    }

    public void setGuardId(String uid) {
        this.guardId = uid;
    }

    /**
     * 设置解除守护后的监听
     */
    public void setOnGuarUnselListener(onGuardUnselListener listener) {
        this.listener = listener;
    }

    public interface onGuardUnselListener {
        void dismissRewardDialog();
    }
}
