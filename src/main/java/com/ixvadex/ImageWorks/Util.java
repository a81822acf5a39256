/*
 * Static helper that runs a job on its own thread behind a progress dialog.
 */
package com.ixvadex.ImageWorks;

import android.app.ProgressDialog;
import android.os.Handler;

public class Util {

	private Util() {
	}

	/**
	 * Runs job on a new thread while a progress dialog is shown. The dialog is dismissed through
	 * handler, on the UI thread, when the job ends.
	 */
	public static void startBackgroundJob(MonitoredActivity activity, String title,
			String message, final Runnable job, final Handler handler) {
		// The flags make the dialog indeterminate and not cancelable by the user.
		final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);

		new Thread(new Runnable() {
			public void run() {
				try {
					job.run();
				} finally {
					// Because this is posted from finally, the dialog also closes when job throws.
					handler.post(new Runnable() {
						public void run() {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
				}
			}
		}).start();
	}
}
