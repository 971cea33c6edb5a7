package com.alibaba.sdk.android.push.a;

import com.alibaba.sdk.android.beacon.Beacon;

import java.util.List;

final class b implements Beacon.OnUpdateListener {
    final a a_3;

    b(a owner) {
        this.a_3 = owner;
    }

    @Override
    public final void onUpdate(List<Beacon.Config> configs) {
        a.access$1100(a_3, configs);
    }
}
