package com.valrelia.android.api;

import com.valrelia.android.utils.LogUtils;

import org.apache.http.HttpException;

import java.io.IOException;

/**
 * Tries an upload until the server answers it: a host that can't be reached, or error -100099
 * (try again later), waits and tries again; any other answer ends the thread.
 */
abstract class UploadRetryThread extends Thread {
	static long retryDelayMillis = 2000;
	static final int ATTEMPTS = 30;

	UploadRetryThread() {
		setDaemon(true);
	}

	/** One upload; TRUE when the server took it. */
	abstract Boolean upload() throws ValreLiaExceptionCode, IOException, HttpException;

	/** Drops the stored record once the server took it. */
	abstract void onUploaded();

	@Override
	public void run() {
		for (int i = 0; i < ATTEMPTS; i++) {
			try {
				if (Boolean.TRUE.equals(upload())) {
					onUploaded();
				}
				return;
			} catch (ValreLiaExceptionCode e) {
				LogUtils.printExceptionStackTrace(e);
				if (e.mCode != -100099) {
					return;
				}
			} catch (IOException | HttpException e) {
				LogUtils.printExceptionStackTrace(e);
			}
			try {
				Thread.sleep(retryDelayMillis);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
