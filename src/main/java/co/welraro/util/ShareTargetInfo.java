/*
 * Wraps a resolved share target with its label, icon and package, and assigns an integer type code
 * from the label or package name at construction.
 */
package co.welraro.util;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class ShareTargetInfo {

    String label;
    Drawable icon;
    /**
     * Type code set by classifyType: 0 to 9 for recognised targets, -1 for the bluetooth package
     * and Integer.MAX_VALUE for anything else.
     */
    int type;
    String packageName;

    public ShareTargetInfo(ResolveInfo resolveInfo, PackageManager packageManager) {
        packageName = resolveInfo.activityInfo.packageName;
        label = resolveInfo.loadLabel(packageManager).toString();
        icon = resolveInfo.loadIcon(packageManager);

        // Must run after packageName and label are assigned, since classifyType reads both.
        classifyType();
    }

    private void classifyType() {
        // This first test matches any label containing that text, whatever the package, and wins
        // over every package check below; the remaining checks compare exact package names.
        if (label.contains("WhatsApp")) {
            type = 0;
        } else if (packageName.equals("com.facebook.katana")) {
            type = 1;
        } else if (packageName.equals("com.facebook.orca")) {
            type = 2;
        } else if (packageName.equals("com.bsb.hike")) {
            type = 3;
        } else if (packageName.equals("com.google.android.apps.plus")) {
            type = 4;
        } else if (packageName.equals("com.google.android.talk")) {
            type = 5;
        } else if (packageName.equals("com.google.android.gm")) {
            type = 6;
        } else if (packageName.equals("com.android.mms")) {
            type = 7;
        } else if (packageName.equals("com.twitter.android")) {
            type = 8;
        } else if (packageName.equals("com.google.android.apps.docs")) {
            type = 9;
        } else if (packageName.equals("com.android.bluetooth")) {
            type = -1;
        } else {
            type = Integer.MAX_VALUE;
        }
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }
}
