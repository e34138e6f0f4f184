// Replacement for the unserved library OkGo 3.x (com.lzy.okgo): turns a Call into another type
// (OkRx2's adapters make Observables).
package com.lzy.okgo.adapter;

public interface CallAdapter<T, R> {

    R adapt(Call<T> call);
}
