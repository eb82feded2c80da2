/*
 * Scans running app processes, totals their memory per package, then stops services of those
 * packages and kills their background processes. startMemoryScanAndClean must run first: it sets
 * the activity and package managers, the protected uid set and the white list that the scan and
 * kill steps read. The work runs on a YSDKThreadManager thread. doMemoryScan builds one
 * MemCleanAppInfo per package; the listener then gets the scan list and the total memory. After
 * that, doMemoryClean kills synchronously on that same thread through ProcessKillRunnable.
 * Listeners passed to registerMemCleanCallback are held only through weak references.
 */
package com.tencent.ysdk.shell.module.icon.impl.memclean;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Debug;
import android.util.Log;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MemoryAccelerateManager {
	private static final String TAG = "YSDK MemoryAccelerate";
	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built object; the
	 * lock taken there is the UserApi class object.
	 */
	private static volatile MemoryAccelerateManager instance = null;

	/**
	 * Receives the weak references whose listeners were collected, so registerMemCleanCallback can
	 * drop them from mMemCleanCallbacks.
	 */
	private ReferenceQueue<MemCleanListener> mMemCleanWeakQueue = new ReferenceQueue<MemCleanListener>();
	private ConcurrentLinkedQueue<WeakReference<MemCleanListener>> mMemCleanCallbacks = new ConcurrentLinkedQueue<WeakReference<MemCleanListener>>();

	/**
	 * Caches package-manager service lookups by component across clean runs; only successful
	 * lookups are stored.
	 */
	private HashMap<ComponentName, ServiceInfo> mServiceCaches = new HashMap<ComponentName, ServiceInfo>();

	private HashSet<Integer> mImportantUids;
	/**
	 * Starts empty and is replaced by the fixed-size list from Arrays.asList in
	 * startMemoryScanAndClean.
	 */
	private List<String> mInnerWhiteList = new ArrayList<String>();

	private Context context;
	private ActivityManager mActivityManager;
	private PackageManager mPackageManager;

	public static MemoryAccelerateManager getInstance() {
		if (instance == null) {
			synchronized (UserApi.class) {
				if (instance == null) {
					instance = new MemoryAccelerateManager();
				}
			}
		}
		return instance;
	}

	private MemoryAccelerateManager() {
		context = YSDKSystem.getInstance().getApplicationContext();
	}

	private void doMemoryClean(ArrayList<String> pkgs, MemCleanListener memCleanListener) {
		// An empty list returns before running services are queried.
		if (pkgs.size() == 0) {
			return;
		}

		// Integer.MAX_VALUE asks for every running service, so no service of a target package is
		// left out.
		List<RunningServiceInfo> runningServices = mActivityManager.getRunningServices(Integer.MAX_VALUE);

		ProcessKillRunnable runnable = new ProcessKillRunnable(pkgs, runningServices);
		// run is called directly, so the killing happens on the caller's thread before
		// doMemoryClean returns.
		runnable.run();
	}

	private class ProcessKillRunnable implements Runnable {
		private boolean usePerRoot;
		private List<String> mPkgs = new ArrayList<String>();
		private List<RunningServiceInfo> mRunningServices = new ArrayList<RunningServiceInfo>();

		/**
		 * Copies both lists, so later changes to the caller's lists do not affect this run.
		 */
		public ProcessKillRunnable(List<String> pkgs, List<RunningServiceInfo> runningServices) {
			mPkgs.clear();
			mPkgs.addAll(pkgs);
			mRunningServices.clear();
			mRunningServices.addAll(runningServices);
		}

		private ServiceInfo checkAndGetServiceInfo(RunningServiceInfo serviceInfo
			, ServiceInfo servicePackageInfos) {
			if (servicePackageInfos != null) {
				return servicePackageInfos;
			}
			ServiceInfo info = null;
			// Lookup failures are swallowed and give null. Null is not cached, so the same
			// component is looked up again on the next call.
			try {
				info = mPackageManager.getServiceInfo(serviceInfo.service, 0);
			} catch (Throwable e) {
			}
			if (info != null) {
				mServiceCaches.put(serviceInfo.service, info);
			}
			return info;
		}

		/*
		 * clear pname running processes
		 */
		private synchronized void killRunningProcesses(String pname) {
			// Without KILL_BACKGROUND_PROCESSES, nothing is stopped or killed for this package.
			if (context.checkCallingOrSelfPermission(Manifest.permission.KILL_BACKGROUND_PROCESSES)
				== PackageManager.PERMISSION_GRANTED) {
				if (mRunningServices == null) {
					mActivityManager.killBackgroundProcesses(pname);
				} else {
					for (RunningServiceInfo serviceInfo : mRunningServices) {
						if (serviceInfo.service.getPackageName().equals(pname)) {
							ServiceInfo servicePackageInfo = mServiceCaches.get(serviceInfo.service);
							ServiceInfo servicePackageInfos =
								checkAndGetServiceInfo(serviceInfo, servicePackageInfo);
							if (servicePackageInfos != null) {
								// Only exported services that require no permission are stopped by
								// an explicit intent; other services are not stopped here.
								if (servicePackageInfos.permission == null) {
									if (servicePackageInfos.exported) {
										Intent i = new Intent();
										i.setComponent(serviceInfo.service);
										try {
											context.stopService(i);
										} catch (Exception e) {
										}
									}
								}
							}
						}
					}

					// Runs once per package, after all of its matching services have been handled.
					mActivityManager.killBackgroundProcesses(pname);
				}
			}
		}

		@Override
		public void run() {
			if (mPkgs == null || mPkgs.isEmpty()) {
				return;
			}

			for (String pkg : mPkgs) {
				killRunningProcesses(pkg);
			}
		}
	}


	private ArrayList<MemCleanAppInfo> doMemoryScan(boolean getAppName) {
		Map<String, MemCleanAppInfo> scanResultInfos = new HashMap<String, MemCleanAppInfo>();

		// Copied into a new ArrayList because the white list comes from Arrays.asList and is
		// fixed-size, while the scan adds skipped packages to it.
		List<String> usePkgList = new ArrayList<String>(mInnerWhiteList);

		List<RunningAppProcessInfo> appProcessInfos = mActivityManager.getRunningAppProcesses();
		// A null or empty process list yields an empty result.
		if (appProcessInfos == null || appProcessInfos.isEmpty()) {
			return new ArrayList<MemCleanAppInfo>(scanResultInfos.values());
		}
		doScanMemoryInner(getAppName, scanResultInfos, usePkgList, appProcessInfos);
		return new ArrayList<MemCleanAppInfo>(scanResultInfos.values());
	}

	@SuppressWarnings("deprecation")
	private void doScanMemoryInner(boolean getAppName, Map<String, MemCleanAppInfo> scanResultInfos, List<String> usePkgList, List<RunningAppProcessInfo> appProcessInfos) {
		for (RunningAppProcessInfo process : appProcessInfos) {
			// Processes whose uid is in the protected set are skipped before any other check.
			if (isSystemImportantProcess(process)) {
				continue;
			}
			String processName;

			// Secondary processes such as com.example.app:remote are folded into the package name
			// com.example.app.
			if (!process.processName.contains(":")) {
				processName = process.processName;
			} else {
				processName = process.processName.split(":")[0];
			}
			// Foreground processes, white-listed packages and the host app are skipped. The
			// package is then remembered, so its later processes are skipped too.
			if (isNeedAdd2IgnoreList(process, usePkgList, processName)) {
				if (!usePkgList.contains(processName)) {
					usePkgList.add(processName);
				}
			} else {
				MemCleanAppInfo appinfo;
				if (!scanResultInfos.containsKey(processName)) {
					appinfo = new MemCleanAppInfo();
					appinfo.packageName = processName;

					getAppNameIfNeed(getAppName, processName, appinfo);
					scanResultInfos.put(processName, appinfo);
				} else {
					appinfo = scanResultInfos.get(processName);
				}
				// Memory is queried one pid at a time, and every process of a package adds to the
				// same entry.
				int pids[] = new int[1];
				pids[0] = process.pid;

				Debug.MemoryInfo[] ms = mActivityManager
					.getProcessMemoryInfo(pids);

				if (ms != null && ms.length > 0) {
					// getTotalPss is in kilobytes, so 51200 becomes 52428800 bytes.
					appinfo.totlaMemory += ms[0].getTotalPss() * 1024L;
				}
			}
		}
	}

	private void getAppNameIfNeed(boolean getAppName, String processName, MemCleanAppInfo appinfo) {

		// On lookup failure, the entry falls back to the package name and is marked as a system
		// app. startMemoryScanAndClean passes false, so this lookup is skipped there.
		if (getAppName) {
			try {
				ApplicationInfo applicationInfo = mPackageManager
					.getApplicationInfo(processName, 0);
				appinfo.isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
				appinfo.appName = applicationInfo
					.loadLabel(mPackageManager).toString();
			} catch (Throwable e) {
				appinfo.appName = processName;
				appinfo.isSystem = true;
			}
		}
	}

	/**
	 * 判断包名是否需要添加到忽略列表
	 */
	private boolean isNeedAdd2IgnoreList(RunningAppProcessInfo process,
	                                     List<String> usePkgList, String processName) {
		return isVisiableProcess(process) || usePkgList.contains(processName)
			|| processName.equals(context.getPackageName());
	}

	private boolean isSystemImportantProcess(RunningAppProcessInfo process) {
		return mImportantUids.contains(process.uid);
	}

	/**
	 * 进程是否可见
	 */
	private boolean isVisiableProcess(RunningAppProcessInfo process) {
		// Only foreground processes count as visible.
		return process.importance <= RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	public void registerMemCleanCallback(MemCleanListener memCleanListener) {
		if (memCleanListener == null) {
			return;
		}
		WeakReference<MemCleanListener> wecks = null;
		// Drains references already cleared by the collector before checking for duplicates.
		while ((wecks = (WeakReference<MemCleanListener>) mMemCleanWeakQueue.poll()) != null) {
			mMemCleanCallbacks.remove(wecks);
		}
		boolean isNeedAdd = true;
		for (WeakReference<MemCleanListener> weck : mMemCleanCallbacks) {
			MemCleanListener curtr = weck.get();
			if (curtr == null) {
				continue;
			}
			// Duplicates are found by identity, so the same listener registered twice is kept
			// once.
			if (curtr == memCleanListener) {
				isNeedAdd = false;
				break;
			}
		}
		if (isNeedAdd) {
			// Registering with the queue makes this reference show up in a later purge once its
			// listener is collected.
			WeakReference<MemCleanListener> weak = new WeakReference<MemCleanListener>(memCleanListener, mMemCleanWeakQueue);
			mMemCleanCallbacks.add(weak);
		}
	}

	public void startMemoryScanAndClean(final MemCleanListener listener) {
		// Each call re-reads the system services and rebuilds the uid set and white list before
		// the worker starts, so these fields are set before the worker reads them.
		mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		mPackageManager = context.getPackageManager();
		mImportantUids = new HashSet<Integer>(Arrays.asList(MemConstant.STSTEM_UIDS));
		mInnerWhiteList = Arrays.asList(MemConstant.INNER_WHITE_LIST);
		YSDKThreadManager.getInstance().start(new Runnable() {

			@Override
			public void run() {
				ArrayList<MemCleanAppInfo> mCleanAppLists = doMemoryScan(false);
				// The listener gets the same list object that is pruned of white-listed packages
				// below, so a kept reference sees those removals.
				listener.onScanFinished(mCleanAppLists);
				Log.d(TAG, "appList: " + mCleanAppLists);

				if (mCleanAppLists == null || mCleanAppLists.isEmpty()) {
					// With no candidates, zero is reported and the kill step does not run.
					listener.onCleanFinished(0);
					return;
				}
				if (mInnerWhiteList != null && !mInnerWhiteList.isEmpty()) {
					for (Iterator<MemCleanAppInfo> iter = mCleanAppLists.iterator(); iter.hasNext(); ) {
						MemCleanAppInfo appInfo = iter.next();
						for (String pkg : mInnerWhiteList) {
							if (pkg.equals(appInfo.packageName)) {
								iter.remove();
								break;
							}
						}
					}
				}

				final ArrayList<String> pkgToKill = new ArrayList<String>();
				long memFree = 0;
				for (MemCleanAppInfo info : mCleanAppLists) {
					pkgToKill.add(info.packageName);
					memFree += info.totlaMemory;
				}
				Log.d(TAG, "pkgToKill----->" + pkgToKill.toString() + "memFree--->" + memFree);
				// memFree is the scanned PSS total, reported before doMemoryClean runs rather than
				// measured after killing.
				listener.onCleanFinished(memFree);
				doMemoryClean(pkgToKill, listener);
			}
		});
	}
}
