/*
 * Runs an Android runtime-permission request through a dedicated activity.
 * checkAndRequestPermissions stores the permissions, force flag and listener in static fields,
 * then starts this activity only when some permission is still missing; otherwise it reports
 * success at once. When the activity is created, it asks the system for whatever is still missing.
 * onRequestPermissionsResult then either reports the outcome to the listener and finishes, or, in
 * force mode after a denial, shows a tip and retries through mHandler after three seconds. The
 * static state is shared by every call, so a second call before the first finishes replaces the
 * pending permissions and listener. Below API 23, or when the app targets below 23, the listener
 * is told granted without any check.
 */
package com.lorvetor.sdk.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.lorvetor.sdk.util.AppUtils;
import com.lorvetor.sdk.util.PreferencesInitializer;

import java.util.ArrayList;
import java.util.List;

import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * 请求权限代码
     */
    private static int REQUEST_PERMISSION_CODE = 0x10;
    /**
     * 移动终端所要检查的权限
     */
    private static String[] sPermissions;
    /**
     * 是否为强制弹窗权限
     */
    private static boolean sIsForce;
    /**
     * 权限请求的回调函数
     */
    private static OnPermissionListener sOnPermissionListener;

    /**
     * Drives the delayed retry after a forced denial. The message contents are ignored, and a
     * pending retry is dropped when the activity is destroyed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            requestPermissions();
        }
    };

    /**
     * 检查并请求权限
     *
     * @param activity             Activity
     * @param permissions          需要开启的权限
     * @param isForce              是否为必须授予的权限，被拒绝后会提示并延时再次请求
     * @param onPermissionListener 权限请求完成的回调监听器
     */
    public static void checkAndRequestPermissions(Activity activity, String[] permissions, boolean isForce, OnPermissionListener onPermissionListener) {
        // A null argument returns silently without calling the listener, so the caller gets no
        // result at all.
        if (activity == null || permissions == null || onPermissionListener == null) {
            return;
        }
        // targetSdkVersion is read from this app's own package info, and runtime checks run only
        // when both it and the device level are at least 23.
        ApplicationInfo applicationInfo = AppUtils.getPackageInfo(activity).applicationInfo;
        int targetSdkVersion = applicationInfo.targetSdkVersion;
        if (Build.VERSION.SDK_INT >= 23 && targetSdkVersion >= 23) {
            //将此活动中存储在静态变量
            sPermissions = permissions;
            sIsForce = isForce;
            sOnPermissionListener = onPermissionListener;

            // Any missing permission launches the activity, and the listener is then called from
            // there rather than here.
            if (getNotGrantedPermissions(activity, permissions).size() > 0) {
                activity.startActivity(new Intent(activity, PermissionActivity.class));
            } else {
                sOnPermissionListener.onPermissionGranted();
            }
        } else {
            onPermissionListener.onPermissionGranted();
        }
    }

    /**
     * 获取没有没有权限的所有权限
     *
     * @param context     Activity
     * @param permissions 需要检查的所有权限
     * @return 返回没有进行授权的权限，如果没有授权，则返回空 [长度为0]
     */
    public static List<String> getNotGrantedPermissions(Context context, String... permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list;
    }

    /**
     * 申请权限
     */
    private void requestPermissions() {
        // Rechecks the stored list on every call, so a retry after a forced denial asks only for
        // what is still missing; for example, if two of three were granted on the first round,
        // only the third is requested again.
        List<String> permissions = getNotGrantedPermissions(this, sPermissions);
        if (permissions.size() > 0) {//正在申请权限
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQUEST_PERMISSION_CODE);
        } else {//无需申请权限，通知已授权，清空静态引用并关闭页面
            sOnPermissionListener.onPermissionGranted();
            sPermissions = null;
            sOnPermissionListener = null;
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored after the process was killed: the static request is gone, so there is nothing
        // to ask for.
        if (sPermissions == null) {
            finish();
            return;
        }
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A request code other than REQUEST_PERMISSION_CODE makes the result count as not granted,
        // whatever grantResults holds, and so do the empty results of an interrupted request.
        boolean isAllGrant = requestCode == REQUEST_PERMISSION_CODE && grantResults.length > 0;
        // A single non-granted entry is enough to mark the whole request denied.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isAllGrant = false;
                break;
            }
        }
        if (isAllGrant) {
            sOnPermissionListener.onPermissionGranted();
            // Clearing the statics after the callback means a later onCreate with no pending
            // request finishes at once.
            sPermissions = null;
            sOnPermissionListener = null;
            finish();
        } else {
            // Forced mode never calls onPermissionDenied: the tip shows and the same activity
            // re-requests after 3000 ms, repeating until every permission is granted or the
            // activity is destroyed.
            if (sIsForce) {
                Toast.makeText(this, getString(PreferencesInitializer.Strings.permissionRequiredTip), Toast.LENGTH_LONG).show();
                mHandler.sendEmptyMessageDelayed(0, 3000);
            } else {
                sOnPermissionListener.onPermissionDenied();
                sPermissions = null;
                sOnPermissionListener = null;
                finish();
            }
        }
    }
}
