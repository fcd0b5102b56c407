/*
 * Decides whether the app may show windows over other apps, picking a check by ROM. build.prop is
 * scanned for MIUI or EMUI markers, and Huawei is also detected from the manufacturer string; the
 * matching app-op or Settings check is then run. judgeFloatWindowPermission is the entry point
 * that chains these. The helpers call AppOpsManager.checkOp by reflection with the calling uid and
 * package name and treat only MODE_ALLOWED as granted. Reflection and file-reading failures are
 * swallowed and end as "not allowed" or "not found".
 */
package com.nordefen.photoeditor.gridcollages.lockshow.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class OverlayPermissionUtils {

    /**
     * Returns the raw app-op mode, or -1 when it cannot be determined; isAppOpAllowed compares the
     * result with MODE_ALLOWED.
     */
    private static int getAppOpMode(Context context) {
        int mode = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Object object = context.getSystemService(Context.APP_OPS_SERVICE);
                if (object == null) return -1;
                Class<?> c = object.getClass();
                Class[] argTypes = new Class[]{int.class, int.class, String.class};
                Method m = null;
                // checkOp is looked up on the runtime class of the service object with (int, int,
                // String) parameters; any reflection or invocation failure leaves mode at -1.
                m = c.getMethod("checkOp", argTypes);

                // 24 is the op code for drawing over other apps
                mode = (int) m.invoke(object, 24, Binder.getCallingUid(), context.getPackageName());
            } catch (Throwable ignored) {
            }
        } else {
            // Below KitKat there is no app-op service, so the top running task is inspected
            // instead; get(0) assumes at least one task is returned.
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningTaskInfo runningTaskInfo = manager.getRunningTasks(1).get(0);
            String topActivityPN = runningTaskInfo.topActivity.getPackageName();
            // When that package is in front, the method reports -1, which callers treat as not
            // allowed.
            if ("com.fentedex.battery".equalsIgnoreCase(topActivityPN)) {
                return -1;
            }
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
                // MODE_ALLOWED is returned only when the application info exists and the given
                // flag bit is clear; otherwise mode stays -1.
                if ((appInfo != null) && ((appInfo.flags & 0x8000000) == 0))
                    return AppOpsManager.MODE_ALLOWED;

            } catch (Throwable ignored) {

            }

        }

        return mode;
    }

    /**
     * Like getAppOpMode, but it takes the op code as a parameter, uses getDeclaredMethod on
     * AppOpsManager itself, and reduces the mode to a boolean that stays false below KitKat or on
     * any exception.
     */
    @TargetApi(19)
    private static boolean checkAppOp(Context context, int op) {
        boolean isEnable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method dispatchMethod = AppOpsManager.class.getDeclaredMethod("checkOp", new Class[]{int.class, int.class, String.class});
                int mode = (Integer) dispatchMethod.invoke(manager, new Object[]{Integer.valueOf(op), Integer.valueOf(Binder.getCallingUid()), context.getPackageName()});
                if (mode == AppOpsManager.MODE_ALLOWED) {
                    isEnable = true;
                } else {
                    isEnable = false;
                }
            } catch (Exception e) {
            }
        }
        return isEnable;
    }

    private static boolean isAppOpAllowed(Context context) {
        boolean result = false;
        try {
            int mode = OverlayPermissionUtils.getAppOpMode(context);
            // Any mode other than MODE_ALLOWED, including -1 from a failed lookup, gives false.
            if (mode == AppOpsManager.MODE_ALLOWED) result = true;
        } catch (Exception ignored) {
        }
        return result;
    }

    @SuppressLint("NewApi")
    public static boolean canDrawOverlayViews(Context context) {
        // Before API 23 overlay access is treated as granted. From 23 on, Settings.canDrawOverlays
        // is used, with the reflective app-op check only if that method is missing at runtime.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            try {
                return Settings.canDrawOverlays(context);
            } catch (NoSuchMethodError ignored) {
                return canDrawOverlaysUsingReflection(context);
            }
        }
    }

    public static boolean canDrawOverlaysUsingReflection(Context context) {
        boolean result = false;
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class clazz = AppOpsManager.class;
            Method dispatchMethod = clazz.getMethod("checkOp", new Class[]{int.class, int.class, String.class});

            // Unlike getAppOpMode, this passes the application context's package name; the result
            // is true only for MODE_ALLOWED and false on any exception.
            int mode = (int) dispatchMethod.invoke(manager, new Object[]{24, Binder.getCallingUid(), context.getApplicationContext().getPackageName()});
            result = AppOpsManager.MODE_ALLOWED == mode;
        } catch (Exception e) {
        }
        return result;
    }


    public static boolean checkHuaWeiFloatWindowPermission(Context context) {
        // On KitKat and later this is the op-24 check through checkAppOp; older releases report
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return checkAppOp(context, 24);
        else
            return true;
    }

    public static boolean checkIsHuaweiRom() {
        // This is a case-sensitive substring match, so a lowercase manufacturer value does not
        // match.
        return Build.MANUFACTURER.contains("HUAWEI");
    }

    public static boolean isEMUI() {
        // Starts true and becomes false only when the file ends without a marker line or when
        // opening or reading fails.
        boolean isEMUI = true;
        File file = new File("/system/build.prop");
        BufferedReader brd;
        try {
            FileReader inr = new FileReader(file);
            brd = new BufferedReader(inr);

            while (true) {
                String str = brd.readLine();
                if (str == null) {
                    isEMUI = false;
                    break;
                }
                // Either the EMUI version key or a HUAWEI manufacturer line anywhere in build.prop
                // stops the scan with the result still true.
                if (str.contains("ro.build.version.emui") || str.contains("ro.product.manufacturer=HUAWEI")) {
                    break;
                }
            }
        } catch (Exception e) {
            isEMUI = false;
            e.printStackTrace();
            // Returning here skips the close below, since brd may never have been assigned.
            return isEMUI;
        }
        try {
            brd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEMUI;
    }

    public static boolean isMiui() {
        boolean ismiui = false;
        File file = new File("/system/build.prop");
        try {
            FileReader inr = new FileReader(file);
            BufferedReader brd = new BufferedReader(inr);
            boolean found = false;
            while (true) {
                String str = brd.readLine();
                if (str == null) break;
                // Each line is lower-cased before matching, so the key is found regardless of
                // case; an unreadable file leaves the result false.
                if (str.toLowerCase().contains("ro.miui.ui.version.name")) {
                    found = true;
                    break;
                }
            }

            brd.close();
            ismiui = found;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ismiui;
    }

    public static boolean isMiuiPopupAllowed(Context context) {
        if (isMiui()) return isAppOpAllowed(context);
        return false;
    }

    public static boolean judgeFloatWindowPermission(Context context) {
        boolean result = false;
        // MIUI is tested first, so a device matching both MIUI and EMUI markers takes the MIUI
        // app-op path.
        if (isMiui()) {
            result = isMiuiPopupAllowed(context);
        } else if (isEMUI() || checkIsHuaweiRom()) {
            result = checkHuaWeiFloatWindowPermission(context);
        } else {
            result = canDrawOverlayViews(context);
        }

        return result;
    }
}
