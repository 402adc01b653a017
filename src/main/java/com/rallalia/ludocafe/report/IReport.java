/*
 * Reporting contract chosen per build through PackageType.getReportClass. init receives the
 * PackageType so that reports can be tagged with it.
 */
package com.rallalia.ludocafe.report;

import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.PackageType;

import java.util.Map;

public interface IReport {
    void init(MainActivity activity, PackageType type);

    void reportEvent(String eventType, Map<String, Object> params);

    void onEventCharge(String orderId, float amount, String userId);
}
