/*
 * Entry activity that makes sure network permissions are granted before starting UnityActivity and
 * closing itself. onCreate calls checkPermision, which starts Unity at once below Android M or
 * when nothing is missing, and otherwise asks the user. onRequestPermissionsResult then starts
 * Unity, or on any denial shows a dialog whose buttons retry the check or finish the app.
 */
package com.calravik.a3;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity
{
    public static String TAG = MainActivity.class.getSimpleName();

    /**
     * Request code matched in onRequestPermissionsResult; results arriving with any other code are
     * ignored.
     */
    final int RequestPermisionCode = 0;

    @Override protected void onCreate (Bundle savedInstanceState)
    {
        // Window features must be requested before content is added, so this comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBX_8888);

         checkPermision();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
    }

    @Override protected void onDestroy ()
    {
        super.onDestroy();
    }

    @Override protected void onPause()
    {
        super.onPause();
    }

    @Override protected void onResume()
    {
        super.onResume();
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Permissions found missing by the last check; cleared at the start of each check so a retry
     * tests every permission again.
     */
    List<String> permisions = new ArrayList<String>();

    protected void checkPermision() {
        // Below M, permissions are granted at install time, so Unity starts without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StartUnityActivity();
            return;
        }
        try {
            permisions.clear();
            List<String> list = new ArrayList<String>() {
                {
                    add(Manifest.permission.INTERNET);
                    add(Manifest.permission.ACCESS_NETWORK_STATE);
                    add(Manifest.permission.ACCESS_WIFI_STATE);
                }
            };
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) {
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (null != list) {
                for (String permision : list) {
                    // Skips a permission already queued, so the request array holds no duplicates.
                    if( permisions.contains(permision))
                        continue;
                    boolean check =
                        ContextCompat.checkSelfPermission(this, permision) ==
                        PackageManager.PERMISSION_GRANTED; //用户已授权
                    if (!check) {
                        Log.d("checkPermision", permision);
                        permisions.add(permision);
                    }
                }
                // Unity starts directly only when nothing is missing; otherwise
                // onRequestPermissionsResult decides once the user answers.
                if (permisions.size() > 0) {
                    // 没有授权，申请权限
                    ActivityCompat.requestPermissions(this,permisions.toArray(new String[permisions.size()]),
                        RequestPermisionCode);
                } else {
                    // 有权限，直接启动
                    StartUnityActivity();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is negative exactly when
        // at least one was denied: granted, granted, denied gives 0 + 0 - 1 = -1.
        int sum = 0;
        for (int i = 0; i < permissions.length;i++){
            String per=permissions[i];
            sum+=grantResults[i];
            Log.d("onRequestPer",String.format("%s: %d",per,grantResults[i]));
        }

        switch (requestCode) {
            case RequestPermisionCode:
                // Empty result arrays give a sum of 0, which starts Unity.
                if( sum < 0 ) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "onNo3rdExiterProvide.onClick: " + which);
                            if (which == DialogInterface.BUTTON_POSITIVE) // 重新申请权限
                                checkPermision();
                            else // 退出程序
                                finish();
                        }
                    };
                    final AlertDialog dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.permision_alert_title)
                            .setMessage(R.string.permision_alert_content)
                            .setPositiveButton(R.string.permision_alert_btn_positive, listener)
                            .setNegativeButton(R.string.permision_alert_btn_negative, listener)
                            .show();
                    // Touching outside does not close the dialog, so the user must pick retry or
                    // exit.
                    dialog.setCanceledOnTouchOutside(false); //外侧不关闭dialog
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener()  {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                            // Back finishes the activity and closes the dialog; returning true
                            // consumes every key, so no other key dismisses it.
                            if (keyCode == KeyEvent.KEYCODE_BACK){
                                finish();
                                dialog.dismiss();
                            }
                            return true;
                        }
                    });
                }
                else
                {
                    StartUnityActivity();
                }
                break;
        }
    }

    void StartUnityActivity(){
        Intent intent = new Intent(this, UnityActivity.class);
        startActivity(intent);
        // Finishing removes this activity, so Back from Unity does not return to the permission
        // screen.
        finish();
    }
}
