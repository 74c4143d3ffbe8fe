/*
 * Runs image-loading tasks one at a time on a single worker thread. They are taken from a priority
 * queue, so the task that ImageTask.compareTo ranks higher runs first. Tasks still being tracked
 * live in a synchronized map: display calls key them by the ImageView's hash code, and loadBitmap
 * keys them by the URL's hash code. A new request for a view can therefore drop a queued task for
 * a different URL, and cancel can drop a queued bitmap load. Every display call first purges
 * finished tasks and then cancels the stale one, and results go back through a main-looper
 * Handler.
 */
package luma.hevc.heif.image.viewer.converter.util.u;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import luma.hevc.heif.image.viewer.converter.util.ResourceUtil;
import luma.hevc.heif.image.viewer.converter.util.u.b.ImageCallback;
import luma.hevc.heif.image.viewer.converter.util.u.b.ImageLoadCallbacks;
import luma.hevc.heif.image.viewer.converter.util.u.b.ImageTask;
import luma.hevc.heif.image.viewer.converter.util.u.b.ResourceImageTask;
import luma.hevc.heif.image.viewer.converter.util.u.b.UrlImageTask;
import luma.hevc.heif.image.viewer.converter.util.u.b.UrlImageWithCallbackTask;

public class ImageLoader {

	/**
	 * An unbounded queue that backs the executor; its order comes from the comparator below.
	 */
	private BlockingQueue<Runnable> taskQueue;
	private ThreadPoolExecutor executor;

	private Map<Integer, ImageTask> pendingRequests = Collections
			.synchronizedMap(new HashMap<Integer, ImageTask>());

	private Handler mainHandler;

	private static volatile ImageLoader instance;

	private ImageLoader() {

		this.taskQueue = new PriorityBlockingQueue<Runnable>(11,
				new Comparator<Runnable>() {
					@Override
					public int compare(Runnable lhs, Runnable rhs) {
						// Runnables that are not ImageTasks compare as equal, so they get no
						// ordering among other tasks.
						int result = 0;

						if (lhs instanceof ImageTask
								&& rhs instanceof ImageTask) {
							ImageTask lhsTask = (ImageTask) lhs;
							ImageTask rhsTask = (ImageTask) rhs;

							// Negated because the queue hands out its smallest element first. When
							// lhs.compareTo(rhs) returns 1, the comparator gives -1, so lhs runs
							// sooner.
							result = -lhsTask.compareTo(rhsTask);
						}

						return result;
					}
				});

		// One core thread and one maximum thread over an unbounded queue, so tasks run one at a
		// time in priority order and are never turned away for lack of space.
		this.executor = new ThreadPoolExecutor(1, 1, 0L,
				TimeUnit.MILLISECONDS, taskQueue);

		// Tasks get this main-looper handler so their results come back on the UI thread.
		this.mainHandler = new Handler(Looper.getMainLooper());
	}

	private void removeCompleted() {
		Set<Map.Entry<Integer, ImageTask>> entrySet = pendingRequests.entrySet();
		// Keys are collected first and removed after the loop, so the map is not changed while its
		// entry set is being walked.
		List<Integer> keysForDeletion = new ArrayList<>();

		for (Map.Entry<Integer, ImageTask> entry : entrySet) {
			ImageTask task = entry.getValue();

			if (task.isFinished()) {
				keysForDeletion.add(entry.getKey());
			}
		}

		for (Integer key : keysForDeletion) {
			pendingRequests.remove(key);
		}
	}


	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				instance = new ImageLoader();
			}
		}

		return instance;
	}

	private void cancelStale(String url, ImageView imageView) {
		Integer key = imageView.hashCode();

		if (pendingRequests.containsKey(key)) {
			ImageTask task = pendingRequests.get(key);

			// URLs match without regard to case, and a task for the same URL is kept. A null url
			// never matches, so it drops the view's pending task.
			if (!task.getUrl().equalsIgnoreCase(url)) {
				pendingRequests.remove(key);
				// executor.remove only takes out a task that is still queued; a task that is
				// already running keeps going.
				executor.remove(task);
			}
		}
	}

	private void prepareRequest(String url, ImageView imageView) {
		removeCompleted();
		cancelStale(url, imageView);
	}

	private void submit(ImageTask task, Integer key) {
		executor.execute(task);

		// A later task with the same key replaces the earlier entry in the map.
		pendingRequests.put(key, task);
	}

	public void displayResource(int resourceId, ImageView imageView) {
		// The resource id becomes a URI string so that cancelStale can compare it with URL-based
		// tasks on the same view.
		String key = ResourceUtil.getResourceUri(resourceId);

		prepareRequest(key, imageView);

		ResourceImageTask task = new ResourceImageTask(resourceId, imageView,
				mainHandler);

		submit(task, imageView.hashCode());
	}

	public void display(String url, ImageView imageView) {
		prepareRequest(url, imageView);

		// A null url still cancels the view's pending task in prepareRequest, but nothing new is
		// queued.
		if (url != null) {
			UrlImageTask task = new UrlImageTask(url, imageView, mainHandler);

			submit(task, imageView.hashCode());
		}
	}

	public void displayWithCallback(String url, ImageView imageView,
									ImageCallback callback) {
		prepareRequest(url, imageView);

		if (url != null) {
			UrlImageWithCallbackTask task = new UrlImageWithCallbackTask(
					url, imageView, mainHandler, callback);

			submit(task, imageView.hashCode());
		}
	}

	public void loadBitmap(String url, ImageLoadCallbacks.ImageLoadListener listener) {
		removeCompleted();

		if (url != null) {
			ImageLoadCallbacks task = new ImageLoadCallbacks(url, listener,
					mainHandler);

			// Keyed by the URL's hash rather than a view, so cancel(url) can find it; no stale
			// check runs on this path.
			submit(task, url.hashCode());
		}
	}

	public void cancel(String url) {
		// url must be non-null. The URL comparison below keeps a different URL with the same hash
		// code from being removed.
		Integer key = url.hashCode();

		if (pendingRequests.containsKey(key)) {
			ImageTask task = pendingRequests.get(key);

			if (task.getUrl().equalsIgnoreCase(url)) {
				pendingRequests.remove(key);
				executor.remove(task);
			}
		}
	}
}
