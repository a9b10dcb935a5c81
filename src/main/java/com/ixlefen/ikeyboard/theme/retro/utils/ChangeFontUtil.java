/*
 * Copies the first font file bundled in this app's "fonts" asset folder into a "fonts" directory
 * on external storage, then asks a keyboard package to apply it through a broadcast.
 * sendBroadcastChangeFont drives the flow. It copies the file with copyAssets, then uses
 * isApkRunning and IMEUtils.isImeCurrentInvoked to decide whether to launch the target app through
 * startAppChangeFont. It then posts the broadcast on a Handler, with a delay that depends on
 * whether the target was already running. The other helpers check whether a package is installed
 * and meets a minimum version, or open its Play Store page.
 */
package com.ixlefen.ikeyboard.theme.retro.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ChangeFontUtil {

    private static final String EXTRA_FONT_FILE = "CHANGE_FONT_FILE";
    private static final String ACTION_APPLY_FONT = "CHANGE_FONT_";
    public static final String EXTRA_PACKAGE = "CHANGE_FONT_PACKAGE";

    /**
     * The package's own launch intent is tried first, and an explicit MAIN/LAUNCHER intent for
     * packageName/activityName only if that start throws. The result is true when either start
     * returned without throwing, and every exception is swallowed.
     */
    public static boolean startAppChangeFont(Context context, String packageName, String activityName) {
        boolean running = false;

        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
            // 开启应用成功
            running = true;
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName(packageName, activityName));
                context.startActivity(intent);
                // 启动apk
                running = true;
            } catch (Exception e2) {
            }
        }

        return running;
    }

    /**
     * appKey is appended to the action, so only receivers listening for that exact action get the
     * font. The method returns without doing anything when the asset listing fails or the folder
     * is empty.
     */
    public static void sendBroadcastChangeFont(final Context context, String packageName, String activityName, final String appKey) {
        String[] fontGroup = null;
        try {
            fontGroup = context.getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fontGroup == null || fontGroup.length == 0) {
            return;
        }
        // Only the first name that list() returns is used, even when the folder holds several
        // fonts.
        String assetFontPath = StringUtils.getString("fonts",
                File.separator, fontGroup[0]);
        final String filePath = copyAssets(context, assetFontPath, fontGroup[0]);
        // Handler() binds to the calling thread's Looper, so this method has to be called on a
        // thread that has one, such as the main thread.
        Handler handler = new Handler();
        boolean hasRun = isApkRunning(context, packageName);
        boolean hasSetToDefaultIme = IMEUtils.isImeCurrentInvoked(context, packageName);

        // The app is launched when it has no running process or is not the current default input
        // method, so a running app that is not the default is still brought up.
        if (!hasRun || !hasSetToDefaultIme) {
            startAppChangeFont(context, packageName, activityName);
        }

        // The delay is 0 ms when a process was found and 500 ms otherwise, giving a freshly
        // started app time to register its receiver. A running app that is not the default is
        // relaunched but still gets the broadcast immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // copyAssets returns null when the copy fails, and in that case no broadcast is
                // sent.
                if (!TextUtils.isEmpty(filePath)) {
                    Intent intent = new Intent(ACTION_APPLY_FONT + appKey);
                    intent.putExtra(EXTRA_FONT_FILE, filePath);
                    // The sender's package name travels with the file path so the receiver can
                    // tell which app sent the font.
                    intent.putExtra(EXTRA_PACKAGE, getPackageName(context));
                    // send
                    context.sendBroadcast(intent);
                }
            }
        }, hasRun ? 0 : 500);
    }

    /**
     * Each running process can host several packages, so its whole pkgList is searched, and the
     * first exact match returns true.
     */
    public static boolean isApkRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> apps = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo app : apps) {
            for (String activeProcess : app.pkgList) {
                if (activeProcess.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * The result is never null; it falls back to "" when the lookup throws or yields null.
     */
    public static final String getPackageName(Context context) {
        String packageName = "";
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageName == null)
            packageName = "";
        return packageName;
    }


    /**
     * The destination is <external storage>/fonts/<saveName>. For example, saveName "a.ttf"
     * returns ".../fonts/a.ttf" after a successful copy, and null after a failed one.
     */
    public static String copyAssets(Context context, String assetsName, String saveName) {

        context.getFilesDir().getAbsolutePath();
        String savePath = StringUtils.getString(Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator,
                "fonts");

        boolean copy = copyAssets(context, assetsName, savePath, saveName);
        if (copy) {
            String pathString = StringUtils.getString(savePath, File.separator, saveName);
            return pathString;
        }
        return null;
    }

    public static boolean copyAssets(Context context, String assetsSrc, String savePath, String saveName) {
        // mkdir creates only the last directory level.
        File dir = new File(savePath);
        // 如果目录不中存在，创建这个目录
        if (!dir.exists())
            dir.mkdir();

        File file = new File(StringUtils.getString(dir, File.separator, saveName));
        // Any earlier copy with the same name is removed before the new file is written.
        if (file.exists()) {
            file.delete();
        }
        // try-with-resources closes both streams on every path. The loop copies up to 1024 bytes
        // per read until read() returns -1. Any IOException returns false and can leave a partly
        // written file behind.
        try (InputStream is = context.getResources().getAssets()
                    .open(assetsSrc);
             FileOutputStream fos = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int byteCount;
            while ((byteCount = is.read(buffer)) > 0) {// 循环从输入流读取 buffer字节
                fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * GET_UNINSTALLED_PACKAGES makes the lookup also match packages that were uninstalled but kept
     * their data.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        boolean ret = true;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            ret = false;
        }
        return ret;
    }

    /**
     * This is a minimum-version check: with 74 installed and versionCode 73 it returns true. It
     * returns false when the package is not installed.
     */
    public static boolean canChangeFont(Context context, String packageName, int versionCode) {
        boolean canChangeFont = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            canChangeFont = info.versionCode >= versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return canChangeFont;
    }

    public static void gotoGooglePlay(final Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName) || context == null) {
            return;
        }
        Intent intent = new Intent();
        try {
            intent.setAction(Intent.ACTION_VIEW);

            // The referrer carries this app's app_name string, resolved by resource name. %3D and
            // %26 encode '=' and '&' inside the referrer value.
            intent.setData(Uri.parse("market://details?id=" +
                    pkgName + "&referrer=utm_source%3D"+context.getResources().getString(ResUtils.getResId(context,"string","app_name")) + "%26" + "utm_medium%3Dcpc"));
            // The Play Store package is targeted first. If that start throws, the package is
            // cleared so any handler of the market URI can open it, and a toast is shown when none
            // can.
            intent.setPackage("com.android.vending");
            // NEW_TASK is required when context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                intent.setPackage(null);
                context.startActivity(intent);
            } catch (Exception e1) {
                Toast.makeText(context, "No Market", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
