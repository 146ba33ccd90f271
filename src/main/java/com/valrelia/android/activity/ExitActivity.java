/*
 * Shows the in-game exit confirmation and reports the player's choice to a caller waiting in
 * another thread. Each outcome (confirm, cancel or back) builds a small JSON object and passes it
 * to returnResult. That method stores the JSON in ResultHolder.results under the caller's pid,
 * wakes every thread waiting on that pid's lock in ResultHolder.locks, then finishes. The result
 * is written before the wake-up, so the woken caller can read it.
 */
package com.valrelia.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrelia.android.helper.ResultHolder;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.ResourceIds;
import com.valrelia.android.widget.RoundImageViewByXfermode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏内退出
 *
 */
public class ExitActivity extends BaseActivity {
	
	private Context context;
	private View rootView;
	private TextView messageView;
	private Bundle extras;
	/**
	 * The key shared with the waiting caller in both ResultHolder maps. Bundle.getInt yields 0
	 * when the extra is absent.
	 */
	private int callingPid;
	private RoundImageViewByXfermode roundImage; 
	private Button confirmButton;
	private Button cancelButton;

	/**
	 * 接受结果返回
	 */
	protected void returnResult(JSONObject result) {
		// A null result leaves the results map untouched, so the waiter only gets the wake-up.
		if (result != null) {
			ResultHolder.results.put(callingPid, result.toString());
		}

		Integer locker = ResultHolder.locks.get(callingPid);

		try {
			// notifyAll must be called while holding the lock's monitor, otherwise it throws
			// IllegalMonitorStateException; any exception here is printed and finishing still goes
			// ahead.
			synchronized (locker) {
				locker.notifyAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		finish();
	}

	@Override
	public void onBackPressed() {
		// 構建返回數據
		JSONObject result = new JSONObject();
		try {
			result.put("result", 1);
			result.put("message", "用戶退出遊戲");
		} catch (JSONException e) {
			LogUtils.printExceptionStackTrace(e);
		}

		returnResult(result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(ResourceIds.LayoutIds.exitActivity);
		
		context = this;
		rootView = findViewById(ResourceIds.LayoutIds.exitRoot);
		messageView = (TextView) findViewById(ResourceIds.ViewIds.exitMessage);
		
		extras = this.getIntent().getExtras();
		if(extras!=null){
			try {
				callingPid = extras.getInt("CallingPid");
			} catch (Exception e) {
				LogUtils.printExceptionStackTrace(e);
			}
			// The buttons only get handlers when the "intent" extra is "gameout"; for any other
			// value only the layout is shown.
			if(extras.getString("intent").equals("gameout")){
				messageView.setText(ResourceIds.StringIds.exitGameMessage);
				roundImage = (RoundImageViewByXfermode) findViewById(ResourceIds.ViewIds.exitImage);
				confirmButton = (Button) findViewById(ResourceIds.ViewIds.exitConfirm);
				cancelButton = (Button) findViewById(ResourceIds.ViewIds.exitCancel);
				confirmButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 構建返回數據
						JSONObject result = new JSONObject();
						try {
							result.put("result", 1);
							result.put("message", "用戶退出遊戲");
						} catch (JSONException e) {
							LogUtils.printExceptionStackTrace(e);
						}

						returnResult(result);
					}
				});
				cancelButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 不退出：關閉畫面並告知呼叫方
						JSONObject result = new JSONObject();
						try {
							// Result 0 tells the caller the player stayed in the game, as opposed
							// to 1 for exit.
							result.put("result", 0);
							result.put("message", "用戶取消退出");
						} catch (JSONException e) {
							LogUtils.printExceptionStackTrace(e);
						}

						returnResult(result);
					}
				});
			}
		}
	}
	 
}
