package cn.zenrorio.saf.route;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.zenrorio.saf.log.L;

/**
 * Maps route urls such as "lp/main" to activities and starts them; also opens plain URIs.
 */
public final class Router {

	private static Router instance;

	/**
	 * ConcurrentHashMap rejects null keys and values, so map() drops nulls and open() never passes
	 * a null url to get().
	 */
	private final Map<String, Class<? extends Activity>> routes = new ConcurrentHashMap<String, Class<? extends Activity>>();

	/**
	 * Volatile, so a context set on one thread is seen by open and openURI on another.
	 */
	private volatile Context context;

	private Router() {
	}

	/**
	 * Synchronized, so first calls from two threads still create only one instance.
	 */
	public static synchronized Router getInstance() {
		if (instance == null) {
			instance = new Router();
		}
		return instance;
	}

	/**
	 * Context used by {@link #open(String)} and {@link #openURI(String)}, normally the application.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Registers (or replaces) the activity opened for a url.
	 */
	public void map(String url, Class<? extends Activity> activityClass) {
		if (url == null || activityClass == null) {
			L.e("Router", "map ignored: url or class is null");
			return;
		}
		routes.put(url, activityClass);
	}

	/**
	 * Opens the activity mapped to the url with the stored context.
	 */
	public void open(String url) {
		open(url, null, null);
	}

	/**
	 * Opens the activity mapped to the url; extras may be null, a null context means the stored one.
	 * An unmapped url is logged and ignored.
	 */
	public void open(String url, Context ctx, Bundle extras) {
		// A context passed in wins over the stored one.
		Context from = ctx != null ? ctx : context;
		if (from == null) {
			L.e("Router", "no context to open " + url + "; call setContext first");
			return;
		}
		Class<? extends Activity> target = url == null ? null : routes.get(url);
		if (target == null) {
			L.e("Router", "no activity mapped for url " + url);
			return;
		}
		Intent intent = new Intent(from, target);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// The platform rejects starting an activity from a non-Activity context, such as the
		// application, unless the start opens a new task.
		if (!(from instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		from.startActivity(intent);
	}

	/**
	 * Opens a URI (e.g. "tel:123") with ACTION_VIEW from the stored context.
	 */
	public void openURI(String uri) {
		// The volatile field is read once, so the null check and the start use the same context.
		Context from = context;
		if (from == null) {
			L.e("Router", "no context to open " + uri + "; call setContext first");
			return;
		}
		if (uri == null) {
			L.e("Router", "openURI ignored: uri is null");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		if (!(from instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// An ActivityNotFoundException means no installed app handles the URI. It is logged, not
		// thrown.
		try {
			from.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			L.e("Router: no activity handles " + uri, e);
		}
	}
}
