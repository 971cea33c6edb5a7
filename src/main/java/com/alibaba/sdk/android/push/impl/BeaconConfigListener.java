/*
 * Passes each Beacon config update, with the CloudPushServiceImpl given at construction, to
 * CloudPushServiceImpl.applyConfigs, so remote configs reach that service.
 */
package com.alibaba.sdk.android.push.impl;

import com.alibaba.sdk.android.beacon.Beacon;

import java.util.List;

final class BeaconConfigListener implements Beacon.OnUpdateListener {
    final CloudPushServiceImpl service;

    BeaconConfigListener(CloudPushServiceImpl service) {
        this.service = service;
    }

    @Override
    public final void onUpdate(List<Beacon.Config> configs) {
        CloudPushServiceImpl.applyConfigs(service, configs);
    }
}
