/*
 * Gives conditions the host activity and a shared list where they park Rx subscriptions, so those
 * can be disposed when the host is destroyed.
 */
package com.velviria.feelsowarm.main.dialog;

import android.support.v4.app.FragmentActivity;

import io.reactivex.disposables.Disposable;

import java.util.List;

public interface InitDialogListener {
    FragmentActivity getActivity();

    List<Disposable> getDisposablePool();
}
