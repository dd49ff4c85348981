package com.calnorel.mpos.lib;

import android.os.AsyncTask;

import java.util.TimerTask;

/**
 * Scheduled on a Timer as a time-out: when it fires, it cancels the task if it is still running.
 */
public class TaskKiller extends TimerTask {

	private final AsyncTask<?, ?, ?> mTask;

	public TaskKiller(AsyncTask<?, ?, ?> task) {
		mTask = task;
	}

	@Override
	public void run() {
		if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
	}
}
