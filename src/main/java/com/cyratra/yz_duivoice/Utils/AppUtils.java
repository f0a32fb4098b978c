/*
 * Package helpers for the voice app: checking whether a package is installed, listing launcher
 * activities, launching an app by a fragment of its visible label, and opening the system
 * uninstall and install screens. A singleton takes its context from the Application. Every
 * activity it starts carries FLAG_ACTIVITY_NEW_TASK because that context is not an Activity.
 */
package com.cyratra.yz_duivoice.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.cyratra.yz_duivoice.YZ_DUIVoiceApplication;

import java.io.File;
import java.util.List;

/*******************************************************************************
 * 封装的包相关的操作的类
 *
 ******************************************************************************/

public class AppUtils {
    private static final String TAG = AppUtils.class.getName();

    private static volatile AppUtils instance = null;

    private Context context;

    /**
     * 私有构造方法
     */
    private AppUtils() {
        // Reads the static Application field, so getInstance must not be called before
        // YZ_DUIVoiceApplication.onCreate has run, or the context stays null for the life of the
        // singleton.
        context = YZ_DUIVoiceApplication.getApplication();
    }

    /**
     * 获取单例的方法
     *
     * @return
     */
    public static AppUtils getInstance() {
        if (instance == null) {
            synchronized (AppUtils.class) {
                if (instance == null) {
                    instance = new AppUtils();
                }
            }
        }
        return instance;
    }


    /**
     * 判断指定包名的App是否安装在了当前设备上.
     *
     * @param context     上下文
     * @param PackageName 包名
     * @return 返回值：**如果安装了**的话返回有包名的PackageInfo.否则反回null.
     */
    public PackageInfo IsInstallApk(Context context, String PackageName) {
        // Scans every installed package in order and returns the first exact package-name match.
        // It uses the context argument, not the singleton's context.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> AppInfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int i = 0; i < AppInfo.size(); i++) {
            String Name = AppInfo.get(i).packageName;
            if (Name.equals(PackageName)) {
                return AppInfo.get(i);
            }
        }
        return null;
    }

    /**
     * 加载所有可启动的App的信息
     *
     * @return
     */
    public List<ResolveInfo> loadApk() {
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);// 创建意图
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);// 说明要启动的是主界面
        PackageManager packageManager = context.getPackageManager();// 获取包管理者
        ImageView imageIcon = new ImageView(context);// 创建imageview
        // Returns one ResolveInfo per activity that declares MAIN plus LAUNCHER, so an app with
        // two launcher activities appears twice.
        List<ResolveInfo> infos = packageManager.queryIntentActivities(mainIntent, 0);// 获取已安装的应用
        return infos;
    }

    /**
     * 通过应用的名字启动对应的应用
     *
     * @param name 应用名
     * @return 返回值：**如果启动成功了**返回true, 否则false.
     */
    public boolean openApp(String name) {
        if (!TextUtils.isEmpty(name)) {
            String packageName = null;
            List<ResolveInfo> infos = loadApk();// 加载包含应用名的ResolveInfo
            for (ResolveInfo info : infos) {
                // Matching is a substring test on the label, and the first hit in query order
                // wins. For example, the name "Music" also matches a label "Music Player".
                if (info.loadLabel(context.getPackageManager()).toString().contains(name)) {// 获取每一个应用的名称
                    packageName = info.activityInfo.packageName;// 获取每一个应用的包名
                    break;
                }
            }
            // 如果指定的应用已安装
            if (!TextUtils.isEmpty(packageName)) {
                Log.d("TAG", "打开包名为:" + packageName);
                try {
                    // 通过包名获取应用的启动意图
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 向新的任务栈中添加
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                Log.d(TAG, "没有找到该App");
            }
        }
        // Also reached for an empty name and when no label matched.
        return false;
    }

    /**
     * 向指定的包名的应用发起卸载的请求
     *
     * @param packageName 包名
     */
    public void unInstallApk(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // This package name is never offered for uninstall through this method.
        if (packageName.equals("com.tfx.activity")) {
            return;
        }
        // 拼接包名的字符串
        Uri packageURI = Uri.parse("package:" + packageName);
        // 创建卸载应用的意图
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        // 添加新的任务栈
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only opens the system uninstall confirmation; the outcome is not reported back.
        context.startActivity(uninstallIntent);
    }

    /**
     * 安装指定的apk文件
     *
     * @param binaryFile 文件
     */
    public void installApk(File binaryFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 由于没有在Activity环境下启动Activity,设置下面的标签
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String authority = context.getPackageName() + ".fileProvider";
            Uri apkUri = FileProvider.getUriForFile(context, authority, binaryFile);
            //Granting Temporary Permissions to a URI
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            // 由于没有在Activity环境下启动Activity,设置下面的标签
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Older releases accept a plain file URI, so no grant is needed.
            Uri data = Uri.fromFile(binaryFile);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }
}
