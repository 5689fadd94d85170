/*
 * Implements the shared result callback for several unrelated jobs, with the int `mode` choosing
 * both how the four Object fields are filled and which branch each method takes. In the default
 * mode the fields are queues of an HTTP call dispatcher: `promoteAndExecute` moves waiting calls
 * into the running queue under the instance lock, then hands them to a lazily built thread pool,
 * and `onCallFinished` frees a slot and promotes again. Mode 6 holds a dependency map walked by
 * `visit`, and mode 5 adapts support action modes to a platform `ActionMode.Callback`. Modes 0 and
 * 1 carry an activity and views, and post server results to its UI thread.
 */
package app.shop.callbacks;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.telvario.shop.MainActivity;

import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import app.checks.Checks;
import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import app.http.AsyncCall;
import app.http.HttpCall;
import app.menu.MenuItemWrapper;
import app.menu.MenuWrapper;
import app.menu.SupportMenu;
import androidx.core.util.Pools.SimplePool;
import app.support.SupportMenuItem;
import app.thread.HttpUtil;
import app.thread.NamedThreadFactory;
import app.view.ActionModeWrapper;
import app.view.SupportActionMode;

public final class DispatchHandler implements ResultCallback {
    public final int mode;
    public final Object runningAsyncCalls;
    public Object executorService;
    public final Object readyAsyncCalls;
    public final Object runningSyncCalls;

    /**
     * The field meanings depend on the branch taken; only mode 4 and 6 also set `executorService`,
     * so in every other mode it stays null until `getExecutor` fills it.
     */
    public DispatchHandler(int mode) {
        this.mode = mode;
		switch (mode) {
			// Any mode except 4 and 6 lands here, giving the three deques used by the call
			// dispatcher methods.
			default:
				this.runningSyncCalls = new ArrayDeque();
				this.runningAsyncCalls = new ArrayDeque();
				this.readyAsyncCalls = new ArrayDeque();
				break;
			case 4:
				this.executorService = new ArrayMap();
				this.runningSyncCalls = new SparseArray();
				this.runningAsyncCalls = new LongSparseArray();
				this.readyAsyncCalls = new ArrayMap();
				break;
			// `visit` reads `runningSyncCalls` as a map from a node to its list of dependencies.
			case 6:
				this.executorService = new SimplePool(10);
				this.runningSyncCalls = new SimpleArrayMap();
				this.runningAsyncCalls = new ArrayList();
				this.readyAsyncCalls = new HashSet();
				break;
		}
    }

    /**
     * Mode 1 stores an activity, an account string, a dialog and a button; `onSuccess` and
     * `onError` read them back by the same field positions.
     */
    public DispatchHandler(MainActivity mainActivity, String account, Dialog dialog, TextView loginButton) {
        this.mode = 1;
        this.readyAsyncCalls = mainActivity;
        this.runningSyncCalls = account;
        this.runningAsyncCalls = dialog;
        this.executorService = loginButton;
    }

    /**
     * Mode 0 stores three order count views; `onSuccess` passes them to `ActionRunnable` in the
     * order pending, shipped, completed.
     */
    public DispatchHandler(MainActivity mainActivity, TextView pendingView, TextView shippedView, TextView completedView) {
        this.mode = 0;
        this.readyAsyncCalls = mainActivity;
        this.executorService = pendingView;
        this.runningSyncCalls = shippedView;
        this.runningAsyncCalls = completedView;
    }

	private void logEvent(String message) {
	}

	// Depth-first topological ordering; a node met again while still on the path is a cycle.
    public void visit(Object node, ArrayList sorted, HashSet visited) {
		// A node already in `sorted` is finished, so shared dependencies reached by another route
		// are placed only once.
		if (sorted.contains(node)) {
			return;
		}
		if (visited.contains(node)) {
			throw new RuntimeException("This graph contains cyclic dependencies");
		}
		visited.add(node);
		// A node with no map entry is a leaf and goes straight into `sorted`.
		ArrayList dependencies = (ArrayList) ((SimpleArrayMap) this.runningSyncCalls).getOrDefault(node, null);
		if (dependencies != null) {
			int size = dependencies.size();
			for (int i = 0; i < size; i++) {
				visit(dependencies.get(i), sorted, visited);
			}
		}
		// Removing the node from the path set after its children ensures a diamond shape is not
		// mistaken for a cycle; for A→B→C the result is [C, B, A], dependencies first.
		visited.remove(node);
		sorted.add(node);
	}

	public synchronized ExecutorService getExecutor() {
		// The pool is built once and reused; the method is synchronized, so two threads cannot
		// each create one.
		if (((ThreadPoolExecutor) this.executorService) == null) {
			TimeUnit timeUnit = TimeUnit.SECONDS;
			SynchronousQueue synchronousQueue = new SynchronousQueue();
			String name = Checks.concat(" Dispatcher", HttpUtil.clientName);
			Checks.checkParam(name, "name");
			// With zero core threads, no size limit and a `SynchronousQueue`, each task is handed
			// straight to a free or new thread, and idle threads exit after 60 seconds.
			this.executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, timeUnit, synchronousQueue, new NamedThreadFactory(name, false));
		}
		ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.executorService;
		Checks.checkNotNull(threadPoolExecutor);
		return threadPoolExecutor;
	}

	public void finishCall(ArrayDeque arrayDeque, Object call) {
		synchronized (this) {
			// A call missing from the deque means it was finished twice or never started, so this
			// fails loudly rather than miscounting.
			if (!arrayDeque.remove(call)) {
				throw new AssertionError("Call wasn't in-flight!");
			}
			onDispatchStart();
		}
		// Promotion runs after the lock is released, so the slot just freed can go to a waiting
		// call.
		promoteAndExecute();
	}

	public void onCallFinished(AsyncCall call) {
		// The per-host count is lowered before removal, so the next promotion sees the host below
		// its limit.
		call.hostCallCount.decrementAndGet();
		finishCall((ArrayDeque) this.runningAsyncCalls, call);
	}

    /**
     * Looks up the wrapper by identity, so one support action mode always maps to the same wrapper
     * while it stays in the list.
     */
    public ActionModeWrapper getActionModeWrapper(SupportActionMode mode) {
        ArrayList wrappers = (ArrayList) this.runningAsyncCalls;
        int size = wrappers.size();
        for (int i = 0; i < size; i++) {
            ActionModeWrapper wrapper = (ActionModeWrapper) wrappers.get(i);
            if (wrapper != null && wrapper.actionMode == mode) {
                return wrapper;
            }
        }
        ActionModeWrapper newWrapper = new ActionModeWrapper((Context) this.runningSyncCalls, mode);
        wrappers.add(newWrapper);
        return newWrapper;
    }

	public synchronized void onDispatchStart() {
	}

	public synchronized void onDispatchTick() {
	}

	public synchronized void onDispatchEnd() {
	}

    public boolean onActionItemClicked2(SupportActionMode actionMode, MenuItem item) {
        ActionModeWrapper actionModeWrapper = getActionModeWrapper(actionMode);
        // A new item wrapper is made on every click; only action modes and menus are cached.
        MenuItemWrapper menuItemWrapper = new MenuItemWrapper((Context) this.runningSyncCalls, (SupportMenuItem) item);
        return ((ActionMode.Callback) this.executorService).onActionItemClicked(actionModeWrapper, menuItemWrapper);
    }

    public boolean onCreateActionMode2(SupportActionMode actionMode, SupportMenu supportMenu) {
        ActionModeWrapper actionModeWrapper = getActionModeWrapper(actionMode);
        SimpleArrayMap menus = (SimpleArrayMap) this.readyAsyncCalls;
        Menu menu = (Menu) menus.getOrDefault(supportMenu, null);
        // Menu wrappers are cached per support menu, so repeated creation reuses the same `Menu`
        // object.
        if (menu == null) {
            menu = new MenuWrapper((Context) this.runningSyncCalls, supportMenu);
            menus.put(supportMenu, menu);
        }
        return ((ActionMode.Callback) this.executorService).onCreateActionMode(actionModeWrapper, menu);
    }

	// Moves waiting calls to the running queue while fewer than 64 run in total and fewer than 5 per host.
	public void promoteAndExecute() {
		byte[] bytes = HttpUtil.sharedBytes;
		ArrayList executableCalls = new ArrayList();
		synchronized (this) {
			Iterator it = ((ArrayDeque) this.readyAsyncCalls).iterator();
			Checks.checkValue(it, "readyAsyncCalls.iterator()");
			while (it.hasNext()) {
				AsyncCall call = (AsyncCall) it.next();
				int size = ((ArrayDeque) this.runningAsyncCalls).size();
				onDispatchTick();
				// Once the running deque holds 64 calls, no later waiting call can start either,
				// so the scan stops.
				if (size >= 64) {
					break;
				}
				int hostCalls = call.hostCallCount.get();
				onDispatchEnd();
				// A call whose host already has 5 running is skipped but stays queued, so calls
				// for other hosts behind it can still start.
				if (hostCalls >= 5) {
					continue;
				}
				// The iterator's own remove is used, so the deque can be changed during the loop
				// without a concurrent modification error.
				it.remove();
				call.hostCallCount.incrementAndGet();
				executableCalls.add(call);
				((ArrayDeque) this.runningAsyncCalls).add(call);
			}
			runningCallsCount();
		}
		// Calls are submitted outside the lock, so a slow executor or a rejection cannot block
		// other threads from finishing or enqueuing.
		int executableCount = executableCalls.size();
		for (int i = 0; i < executableCount; i++) {
			AsyncCall asyncCall = (AsyncCall) executableCalls.get(i);
			ExecutorService executor = getExecutor();
			asyncCall.getClass();
			HttpCall call = asyncCall.call;
			DispatchHandler dispatcher = call.client.dispatcher;
			byte[] callBytes = HttpUtil.sharedBytes;
			try {
				try {
					((ThreadPoolExecutor) executor).execute(asyncCall);
					continue;
				} catch (RejectedExecutionException e) {
					// A rejected call never runs, so its callback gets an interrupted I/O failure
					// with the rejection as cause.
					InterruptedIOException interruptedIOException = new InterruptedIOException("executor rejected");
					interruptedIOException.initCause(e);
					call.noteFailure(interruptedIOException);
					asyncCall.callback.onFailure(interruptedIOException);
				}
			} catch (Throwable error) {
				// If reporting the failure throws, the call is still removed from the running
				// deque before the error propagates.
				call.client.dispatcher.onCallFinished(asyncCall);
				throw error;
			}
			// Reached only after a rejection; a call that was accepted goes through `continue` and
			// finishes itself later.
			call.client.dispatcher.onCallFinished(asyncCall);
		}
	}

	/**
	 * Meaningful only in the default mode, where both fields are deques.
	 */
	public synchronized int runningCallsCount() {
		return ((ArrayDeque) this.runningAsyncCalls).size() + ((ArrayDeque) this.runningSyncCalls).size();
	}

    /**
     * Mode 5 starts with an empty wrapper list and an empty menu cache, filled on demand by the
     * action mode methods.
     */
    public DispatchHandler(android.content.Context context, android.view.ActionMode.Callback callback) {
        this.mode = 5;
        this.runningSyncCalls = context;
        this.executorService = callback;
        this.runningAsyncCalls = new ArrayList();
        this.readyAsyncCalls = new SimpleArrayMap();
    }

    @Override
    public void onError(String errorMessage) {
		// Mode 0 ignores errors; other modes post the message and the view held in
		// `executorService` to the UI thread with selector 4.
		switch (this.mode) {
			case 0:
				break;
			default:
				UiActionTask task = new UiActionTask(this, errorMessage, (TextView) this.executorService, 4);
				((MainActivity) this.readyAsyncCalls).runOnUiThread(task);
				break;
		}
    }

    @Override
    public void onSuccess(Object result) {
		switch (this.mode) {
			case 0:
				JSONArray orders = (JSONArray) result;
				TextView completedView = (TextView) this.runningAsyncCalls;
				MainActivity mainActivity = (MainActivity) this.readyAsyncCalls;
				// The JSON array of orders and the three count views are handed over together so
				// the views are updated on the UI thread.
				mainActivity.runOnUiThread(new ActionRunnable(orders, (TextView) this.executorService, (TextView) this.runningSyncCalls, completedView));
				break;
			default:
				// Other modes treat the result as a login object and pass it, with the account and
				// dialog, to the UI thread with selector 2.
				JSONObject loginResult = (JSONObject) result;
				String account = (String) this.runningSyncCalls;
				Dialog dialog = (Dialog) this.runningAsyncCalls;
				((MainActivity) this.readyAsyncCalls).runOnUiThread(new ActionRunnable(this, loginResult, account, dialog, 2));
				break;
		}
    }
}
