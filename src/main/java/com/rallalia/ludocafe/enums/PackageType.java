/*
 * Pairs each build platform with its report and platform classes, stored as Class objects so the
 * chosen one can be instantiated. Both constants use LogReport. The constant names equal the
 * imported class names, but in JF2GooglePlay.class the name resolves as a type, so it means the
 * platform class, not the enum constant.
 */
package com.rallalia.ludocafe.enums;

import com.rallalia.ludocafe.platforms.JF2GooglePlay;
import com.rallalia.ludocafe.platforms.JF2IDNOfficial;
import com.rallalia.ludocafe.report.LogReport;

/** Each platform the app can be built for, selected by the packageType string resource. */
public enum PackageType {
    JF2GooglePlay("googlePlay", LogReport.class, JF2GooglePlay.class),
    JF2IDNOfficial("idnOfficial", LogReport.class, JF2IDNOfficial.class);

    private final String packageName;
    private final Class<?> reportClass;
    private final Class<?> platformClass;

    PackageType(String packageName, Class<?> reportClass, Class<?> platformClass) {
        this.packageName = packageName;
        this.reportClass = reportClass;
        this.platformClass = platformClass;
    }

    public String getPackageName() {
        return packageName;
    }

    public Class<?> getReportClass() {
        return reportClass;
    }

    public Class<?> getPlatformClass() {
        return platformClass;
    }
}
