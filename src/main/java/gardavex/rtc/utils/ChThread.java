package gardavex.rtc.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class ChThread extends ChObject {

	/**
	 * Runs r on the main looper's thread and returns only when it has finished, so fields it sets
	 * can be read right after the call. On the main thread it runs inline; from any other thread it
	 * is posted to the main looper and the caller waits, even through interrupts (the interrupt is
	 * restored afterwards). A RuntimeException thrown by r is rethrown in the caller.
	 */
	public static void runOnUiThreadBlocking(final Runnable r) {
		final Looper mainLooper = Looper.getMainLooper();
		if (Thread.currentThread() == mainLooper.getThread()) {
			r.run();
			return;
		}

		final CountDownLatch done = new CountDownLatch(1);
		final RuntimeException[] failure = new RuntimeException[1];
		new Handler(mainLooper).post(new Runnable() {
			@Override
			public void run() {
				try {
					r.run();
				} catch (RuntimeException e) {
					failure[0] = e;
				} finally {
					done.countDown();
				}
			}
		});

		boolean interrupted = false;
		while (true) {
			try {
				done.await();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}

		if (failure[0] != null) {
			throw failure[0];
		}
	}
}
