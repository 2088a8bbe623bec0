package com.jalnevo.loyalty.util;

import android.content.Context;

import com.jalnevo.loyalty.businessClasses.OfflineActivities;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Process-wide handler: keeps the stack trace in OfflineActivities, which uploads it with the
 * next transmission (setClientException), then ends the process. It replaces the previous
 * default handler rather than chaining to it.
 */
public class BBUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Context mContext;

	public BBUncaughtExceptionHandler(Context context) {
		mContext = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The trace is kept before killProcess, since nothing runs after it.
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		OfflineActivities.getInstance(mContext).setExceptionData(trace.toString());
		// The previous handler is not called; the process ends here.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
