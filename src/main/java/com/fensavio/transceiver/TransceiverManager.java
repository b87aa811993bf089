/*
 * Runs a process-wide singleton that, after init or initByXid, queues an AutoInitTask and (through
 * init only) loads a control config from a cached file or an HTTPS form post. When that config's
 * task switch is on, it starts a worker thread that executes the pending command tasks one at a
 * time. The same instance serves local task calls: it routes them by type and cmd to detector or
 * monitor classes, reports each call that gets past the parameter and switch checks, and sends
 * error results to a VmpCallback. taskList, controlConfig and mContext are shared between the
 * caller's thread, the config download thread and the worker thread, so one of the init methods
 * must run before start or localTaskApi can do anything.
 */
package com.fensavio.transceiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.fensavio.transceiver.transceivertool.command.TNetCommandTask;
import com.fensavio.transceiver.transceivertool.command.autotask.AutoInitTask;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.constant.SceneID;
import com.fensavio.transceiver.transceivertool.constant.TaskStatus;
import com.fensavio.transceiver.transceivertool.json.ControlConfig;
import com.fensavio.transceiver.transceivertool.json.LocalTaskParam;
import com.fensavio.transceiver.transceivertool.local.CustomPipe;
import com.fensavio.transceiver.transceivertool.local.IcmpDetect;
import com.fensavio.transceiver.transceivertool.local.LocalDns;
import com.fensavio.transceiver.transceivertool.local.NetLatencyMonitor;
import com.fensavio.transceiver.transceivertool.local.UdpDetect;
import com.fensavio.transceiver.transceivertool.local.UploadFile;
import com.fensavio.transceiver.transceivertool.report.ReportBase;
import com.fensavio.transceiver.transceivertool.util.BaseStationManager;
import com.fensavio.transceiver.transceivertool.util.CosSigUtil;
import com.fensavio.transceiver.transceivertool.util.FileUtil;
import com.fensavio.transceiver.transceivertool.util.HttpUtil;
import com.fensavio.transceiver.transceivertool.util.LocationUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;
import com.fensavio.transceiver.transceivertool.util.NetUtil;
import com.fensavio.transceiver.transceivertool.util.NetworkChangeMonitor;
import com.fensavio.transceiver.transceivertool.util.TaskCacheManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The instance is created lazily and once, by the JVM's class initialisation of the holder class,
 * which makes getInstance usable from any thread without locking.
 */
public class TransceiverManager {
	public String openid = "";// 唯一标识用户的id
	public String version = getVersion();
	public String appid = "";// 应用包名
	public String xid = "";// 精准id
	public String netprottype = "";// 网络ip协议类型
	public String netaccesstype = "";// 网络接入类型
	public String baseUrl = "";
	public String localDns4 = null;// 本地dns
	public String localDns6 = null;
	public String localIp4 = null;// 本地ip
	public String localIp6 = null;

	public String randomUrl = null;

	private Context mContext = null;
	private final String tag = "ENQSDK";

	private ControlConfig controlConfig;
	private ArrayList<TNetCommandTask> taskList = new ArrayList<>();
	/**
	 * Compared against the current time in rebuildTaskList and nothing in this class updates it,
	 * so the 10 s throttle only works if other code sets it.
	 */
	public long lastQueryTaskCloudTime = 0;

	public VmpCallback signalPipeCallback = null;

	private Thread mThread = null;
	/**
	 * Written by start and stop under the object lock but read by the worker thread without it, so
	 * volatile is what makes a stop visible to the loop before it picks its next task.
	 */
	private volatile boolean runningFlag = false;// 任务是否在执行中，用于退出任务线程

	// 场景
	public String scene = SceneID.START.getSceneID();

	private TransceiverManager() {
		this.controlConfig = new ControlConfig();
	}

	public ControlConfig getControlConfig() {
		return controlConfig;
	}

	private static class TaskManagerInstance {
		private static final TransceiverManager INSTANCE = new TransceiverManager();
	}

	public static TransceiverManager getInstance() {
		return TaskManagerInstance.INSTANCE;
	}

	/**
	 * 该函数主要用于游戏的登录的部分。参数包含用于标识用户的openid
	 * @param openid      必填参数，需要一个字符长度大于0的openid
	 * @param cloudaddr   必填参数，云控的地址
	 * @param ctx		  必填参数，用于获取应用的Context
	 * */
	public synchronized void init(String openid, String cloudaddr, Context ctx) {
		// 重复初始化
		if (this.openid.length() > 0) {
			// Repeat detection relies on openid being non-empty, whereas initByXid checks mContext
			// instead, so the two entry points guard against repeats differently.
			Log.i(tag, "repeat init,so quit");
			return;
		}

		if (ctx == null || openid == null || cloudaddr == null
				|| openid.length() == 0 || cloudaddr.length() == 0) {
			Log.e(this.tag, " invalid params");
			return;
		}

		this.mContext = ctx.getApplicationContext();
		this.openid = openid;
		this.appid = mContext.getPackageName();

		this.scene = SceneID.MAIN_UI.getSceneID();//通过主界面初始化，那么场景就对应着主界面

		String[] urlArr = cloudaddr.split("://");
		baseUrl = urlArr[urlArr.length - 1];
		if (baseUrl.endsWith("/"))
			baseUrl = baseUrl.substring(0, baseUrl.length() - 1);

		// Turning on verbose logging depends only on whether enq.log exists under ENQSDK in the
		// external files directory.
		String enqLogFilePath = String.format("%s/%s/%s",
				FileUtil.getExFileDir(this.mContext), "ENQSDK", "enq.log");
		if (LogUtil.checkDebugLogFile(enqLogFilePath)) {
			LogUtil.d(this.tag, "found log file. logfile path: "
					+ enqLogFilePath);
			LogUtil.setLevel(Log.VERBOSE);
		}

		ReportBase.getInstance().init();
		TaskCacheManager.getInstance().init();

		initBuglyShareInfo();

		HashMap<String, String> paramsJson = new HashMap<>();
		// Passing -1 appends, so the initial task ends up at the tail and is what makes taskList
		// non-empty, which start requires.
		this.addTaskList(-1, new AutoInitTask("sdk", 0,
				"sdk", paramsJson, this.scene));

		LogUtil.i(this.tag, String.format(
				"init over:version=%s,url=%s,xid=%s,openid=%s,appid=%s,scene=%s",
				this.getVersion(), baseUrl, xid, openid, appid, this.scene));

		// When the cached config file exists, this parses it on the caller's thread while the lock
		// is still held. If the parsed switch is on, start runs re-entrantly inside init.
		getCloudControl();
	}

	/**
	 * 初始化函数
	 * 
	 * @param xid
	 *            唯一标识串的xid
	 * @return void
	 */
	public synchronized void initByXid(String xid, String cloudaddr,
			Context ctx) {
		if (mContext != null) {
			Log.i(this.tag, "repeat init,so quit ");
			return;// 重复初始化
		}

		// Unlike init, this requires cloudaddr to be at least 3 characters, and it never calls
		// getCloudControl, so starting tasks is left to an explicit start call.
		if (ctx == null || xid == null || xid.length() == 0 || cloudaddr == null || cloudaddr.length() < 3) {
			Log.e(this.tag, "invalid params");
			return;
		}

		this.mContext = ctx.getApplicationContext();

		this.xid = xid;
		this.appid = mContext.getPackageName();

		this.scene = SceneID.START.getSceneID();//初始化场景是开始

		String[] urlArr = cloudaddr.split("://");
		baseUrl = urlArr[urlArr.length - 1];
		if (baseUrl.endsWith("/"))
			baseUrl = baseUrl.substring(0, baseUrl.length() - 1);

		String enqLogFilePath = String.format("%s/%s/%s",
				FileUtil.getExFileDir(this.mContext), "ENQSDK", "enq.log");
		if (LogUtil.checkDebugLogFile(enqLogFilePath)) {
			LogUtil.d(this.tag, "found log file. logfile path: "
					+ enqLogFilePath);
			LogUtil.setLevel(Log.VERBOSE);
		}

		ReportBase.getInstance().init();
		TaskCacheManager.getInstance().init();

		HashMap<String, String> paramsJson = new HashMap<>();
		this.addTaskList(-1, new AutoInitTask("sdk", 0,
				"sdk", paramsJson, this.scene));

		LogUtil.i(this.tag, String.format(
				"init over:version=%s,url=%s,xid=%s,openid=%s,appid=%s,scene=%s",
				this.getVersion(), baseUrl, this.xid, this.openid, appid, this.scene));

	}

	/**
	 * 获取待执行任务列表
	 * @return status为todo,doing,redo的任务个数
	 * */
	private int getUnExecuteTaskNum() {
		// Counts tasks in the three runnable states; DONE or any other status is not counted. An
		// empty list gives 0, which ends the worker loop.
		int unexecuteTaskNum = 0;
		for (TNetCommandTask task : this.taskList) {
			if (task.status == TaskStatus.TODO.getKey()
					|| task.status == TaskStatus.DOING.getKey()
					|| task.status == TaskStatus.REDO.getKey())
				unexecuteTaskNum += 1;
		}

		return unexecuteTaskNum;
	}

	/**
	 * 信号管道回调对象
	 * 
	 */
	public synchronized void registerCallback(VmpCallback signalPipeCallback) {
		if (signalPipeCallback == null) {
			LogUtil.d(this.tag, "failed,callback is null");
			return;
		}

		if (this.signalPipeCallback != null) {
			LogUtil.d(this.tag, "failed,repeat registe");
			return;
		}

		this.signalPipeCallback = signalPipeCallback;

		LogUtil.d(this.tag, "success");
	}

	/**
	 * 重新构造任务列表：清空当前任务队列，只放入初始化任务。
	 * 还有未执行的任务、任务列表过长或查询过于频繁时不做处理。
	 * */
	private void rebuildTaskList() {

		// Any pending task, including the AutoInitTask still waiting on the first run after init,
		// leaves the list untouched.
		int unexecuteTaskNum = getUnExecuteTaskNum();
		if (unexecuteTaskNum > 0) {
			LogUtil.d(tag, String.format(Locale.getDefault(), "failed, unexecuteTaskNum(%d) is not 0", unexecuteTaskNum));
			return;
		}

		// 任务列表太长
		if (taskList.size() > 100) {
			LogUtil.d(tag, String.format(Locale.getDefault(), "failed, tasklist size(%d) is too long", taskList.size()));
			return;
		}

		long currentTime = System.currentTimeMillis();
		// 查询频率不能太高
		if (lastQueryTaskCloudTime + 10 * 1000 > currentTime) {
			LogUtil.d(tag, String.format(Locale.getDefault(),"failed, query too frequently; last is %d, current is %d, min is %d", lastQueryTaskCloudTime, currentTime, 10 * 1000));
			return;
		}

		// 清空当前任务队列，重新初始化任务队列
		HashMap<String, String> paramsJson = new HashMap<>();
		// Clears all finished entries and keeps a single fresh init task, so each worker run after
		// the first restarts from the init step.
		taskList.clear();
		taskList.add(new AutoInitTask("sdk", 0, "sdk", paramsJson, this.scene));

		LogUtil.i(tag, "success");
	}

	/**
	 * 停止后面的任务执行
	 * @return 停止成功或失败
	 * */
	public synchronized int stop() {

		// Returns -1 without touching the thread when the control config does not allow tasks; the
		// return values are -1 (disabled), 1 (exception while interrupting) and 0 otherwise.
		if (!this.controlConfig.getTaskAvailable()) {
			LogUtil.e(this.tag, "sdkValidable is false");
			return -1;
		}

		// 设置结束标志，让任务线程退出循环
		this.runningFlag = false;

		if (this.mThread == null) {
			LogUtil.e(this.tag, "任务线程并没有被开启");
		} else {
			try {
				if (this.mThread.isAlive()) {
					// Interrupt only affects blocking calls inside the current task; the loop
					// itself exits when it next reads runningFlag, after the current task's
					// report.
					this.mThread.interrupt();
					LogUtil.e(this.tag, String.format("任务线程被强制终止,alive:%s,interrupt:%s", this.mThread.isAlive(), this.mThread.isInterrupted()));
				} else
					LogUtil.e(this.tag, "任务线程已经自动退出");
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(this.tag, String.format("任务线程终止异常:%s", e.toString()));
				return 1;
			}
		}

		// 停止基站、网络监控
		BaseStationManager.getInstance().unregister();
		// Monitors are unregistered even when no worker thread ever existed, mirroring the
		// registration done in start.
		NetworkChangeMonitor.getInstance().unregister();

		return 0;
	}

	/**
	 * 开始后面的任务执行
	 * @return 开始成功或失败
	 * */
	public synchronized int start() {

		if (!this.controlConfig.getTaskAvailable()) {
			LogUtil.e(this.tag, "sdkValidable is false");
			return -1;
		}

		if (this.mThread != null)
			LogUtil.e(this.tag, "mThread is not null; mThread.isAlive:" + this.mThread.isAlive());
		else
			LogUtil.e(this.tag, "mThread is null");


		// openid starts as "" and is never set to null here, so in practice this checks that an
		// init method ran, giving a context and a non-empty taskList.
		if (this.taskList.size() == 0 || this.mContext == null || this.openid == null || this.appid == null) {
			LogUtil.e(this.tag, "please init first!");
			return -1;
		}

		// 刷新定位
		LocationUtil.refreshLocation(this.mContext);

		// 开启基站、网络监控
		BaseStationManager.getInstance().register();
		NetworkChangeMonitor.getInstance().register();

		// 任务线程不存在或已经退出时才重新开启
		try {
			// If a worker is still alive, no second thread is created and 0 is still returned; the
			// monitors registered above are registered again regardless.
			if (mThread == null || !mThread.isAlive()) {
				this.runningFlag = true;
				final Runnable runnable = new Runnable() {
					public void run() {

						// 重新构建任务列表
						rebuildTaskList();

						// 已经收到停止的信号 或者没有可以执行的任务，执行结束。
						while (runningFlag && getUnExecuteTaskNum() > 0) {
							for (TNetCommandTask task : taskList) {

								if (task.status != TaskStatus.TODO.getKey()
										&& task.status != TaskStatus.DOING.getKey()
										&& task.status != TaskStatus.REDO.getKey())
									continue;

								// A task that fails any of the three checks is not executed, but
								// its result is still reported and its cache entry deleted.
								if (task.checkState() && task.checkExecuteNum() && task.checkPramaResult())
									task.executeTask();

								task.reportResult();

								// The cache is keyed by the task ID as a string.
								TaskCacheManager.getInstance().delTask(String.valueOf(task.taskID));

								// 每次刷新网络状态
								refreshNetworkInfo();

								// Leaving the for-each right after one task means the list is not
								// iterated further during that pass.
								break;
							}
						}
					}
				};

				mThread = new Thread(runnable, "tranceiverTask");

				mThread.start();

				LogUtil.e(this.tag, "任务线程已经被开启"
						+ this.mThread.getState().toString());
			}

		} catch (Exception e) {
			// Resets the flag so that a later start call is not misled into thinking the loop is
			// running.
			this.runningFlag = false;
			LogUtil.e(tag, String.format("任务线程开启出现异常%s", e.toString()));
			return -1;
		}

		return 0;
	}

	public Context getAppContext() {
		return this.mContext;
	}

	/**
	 * 添加任务到任务列表
	 * @param taskID 如果为-1，添加到尾部；大于0时插入到taskID位置
	 * @param task 待插入任务
	 * */
	public synchronized void addTaskList(int taskID, TNetCommandTask task) {
		// taskID is used as a list index, not an identifier: -1 appends and a positive value
		// inserts at that position, shifting later tasks. 0 and other negatives are ignored, and
		// an index above the size makes ArrayList throw.
		if (taskID == -1)
			this.taskList.add(task);
		else if (taskID > 0)
			this.taskList.add(taskID, task);
	}

	public void refreshNetworkInfo() {
		// Both fields are overwritten after every task the worker handles, so they reflect the
		// network at the time of the last task.
		this.netaccesstype = NetUtil.getNetworkState(this.mContext);
		this.netprottype = NetUtil.getNetworkProtocol();
	}

	/**
	 * 从云控获取控制参数开关信息
	 */
	private void getCloudControl() {
		if (this.mContext == null)
			return;

		//先判断缓存文件是否存在，存在则优先使用文件内容
		String path = String.format("%s/%s", FileUtil.getExFileDir(this.mContext),"TGPA/.tgpacloud");
		// A present cache file takes precedence and the HTTP request is skipped entirely, even if
		// the file fails to parse.
		if(FileUtil.checkFileExsits(path)) {
			LogUtil.i(this.tag,"get gtpacloud by file");

			try {
				String controlRes = FileUtil.getStringFromFile(path);
				this.parseCloudConfig(controlRes);
			}catch (Exception e) {
				e.printStackTrace();
			}

		} else {//如果文件中没有，那么从云控获取
			// The request runs on its own thread so that the synchronized init does not block on
			// the network; the later start call then has to wait for the lock.
			new Thread(new Runnable() {
				public void run() {

					try {
						LogUtil.i(tag,"get tgpacloud by http");

						HttpUtil cloudctrl_http_util = new HttpUtil();
						cloudctrl_http_util.setmConnectTimeout(3000);
						cloudctrl_http_util.setmReadTimeout(3000);

						String pkg_name = mContext.getPackageName();
						String manufacturer = android.os.Build.MANUFACTURER;
						String model = android.os.Build.MODEL;
						String os_version = Build.VERSION.RELEASE;
						// os_sdk is an int and is appended without encoding; pkg_version goes
						// through String.valueOf, so a null versionName is sent as the text
						// "null".
						int os_sdk = Build.VERSION.SDK_INT;
						String brand = Build.BRAND;
						PackageManager manager = mContext.getPackageManager();
						PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
						String pkg_version = info.versionName;
						String device = Build.DEVICE;
						// The form values are URL encoded. Connect and read timeouts are each 3000 ms.
						String respond = cloudctrl_http_util.postForm(
								String.format("https://%s/%s", baseUrl, "cloudctrl/cloud_ctrl"),
								"sdk_type=task&plat_type=Android&pkg_name=" + URLEncoder.encode(pkg_name, "UTF-8") +
										"&manufacturer=" + URLEncoder.encode(manufacturer, "UTF-8") + "&model=" + URLEncoder.encode(model, "UTF-8") +
										"&os_version=" + URLEncoder.encode(os_version, "UTF-8") + "&os_sdk=" + os_sdk + "&brand=" + URLEncoder.encode(brand, "UTF-8") +
										"&pkg_version=" + URLEncoder.encode(String.valueOf(pkg_version), "UTF-8") + "&device=" + URLEncoder.encode(device, "UTF-8"));
						// Any exception while collecting device fields or posting is printed and
						// swallowed, so no config is applied and tasks do not start.
						parseCloudConfig(respond);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, "tranceiverControl").start();
		}
	}

	private void parseCloudConfig(String controlRes) {
		if (controlRes != null) {
			LogUtil.i(this.tag, String.format("controlRes=%s",controlRes));

			try {
				JSONObject cloudctrlObj = new JSONObject(controlRes);

				// The config object is modified in place. The task switch below is read even when
				// parsing failed, so a previously parsed or default state decides whether start
				// runs.
				if(this.controlConfig.parseJson(cloudctrlObj))
					LogUtil.i(this.tag,"parse control config ok");
				else
					LogUtil.i(this.tag,"parse control config fail");
			} catch (Exception e) {
				e.printStackTrace();
			}

			//如果开关开启，则开始执行任务
			if(this.controlConfig.getTaskAvailable()) {
				LogUtil.i(this.tag,"start enq task");
				// Called from both the config thread and, via the cache path, from inside init;
				// start is synchronized and returns early if a worker is already alive.
				this.start();
			}
		} else
			LogUtil.i(this.tag,"controlRes is null");

	}

	/**
	 * 提供本地任务调用能力
	 */
	public void localTaskApi(String param) {
		// Uses whatever callback was registered; if none was, errors are only logged.
		this.localTaskApi(param, this.signalPipeCallback);
	}

	public void localTaskApi(String param, VmpCallback callback) {
		// errorCode and strJson feed the finally block, which sends them to the callback whenever
		// errorCode is non-zero, including after the early returns below.
		String strJson = "";
		int errorCode = ErrorCode.SUCCESS.getKey();

		LocalTaskParam localTaskParam = new LocalTaskParam();

		try {
			LogUtil.i(tag, "src param is \n" + param);

			// Invalid JSON throws here and is caught below, which sets errorCode, so the callback
			// still receives the failure.
			if (!localTaskParam.parseJson(new JSONObject(param)) || this.mContext == null) {
				errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
				strJson = "parse params failed or has not init";
				LogUtil.i(tag, strJson);

				return;
			}

			String taskUuid = CosSigUtil.getUUID();
			int invokeCode = ErrorCode.SUCCESS.getKey();
			// 本地任务
			if (localTaskParam.type.compareToIgnoreCase("localTask") == 0) {

				if (!this.controlConfig.getLocalTaskAvailable()) {
					LogUtil.i(tag,"localTaskApi 功能未打开");
					errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
					strJson = "config func is closed";
					return;
				}

				switch(localTaskParam.cmd) {
					case "udp":
						// Each local task gets a new detector instance and the same taskUuid that
						// is later reported, so the request and its async results can be matched.
						invokeCode = (new UdpDetect()).exceuteLocalTask(localTaskParam, taskUuid, callback);
						break;

					case "ping":
						invokeCode = (new IcmpDetect()).exceuteLocalTask(localTaskParam, taskUuid, callback);
						break;

					case "dns":
						invokeCode = (new LocalDns()).exceuteLocalTask(localTaskParam, taskUuid, callback);
						break;

					case "log":
						invokeCode = (new UploadFile()).exceuteLocalTask(localTaskParam, taskUuid, callback);
						break;

					case "customepipe":
						invokeCode = (new CustomPipe()).exceuteLocalTask(localTaskParam, taskUuid, callback);
						break;

					default:
						invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
				}

			// 本地监控
			} else if (localTaskParam.type.compareToIgnoreCase("localMonitor") == 0) {
				if (!this.controlConfig.getLocalMonitorAvailable()) {
					LogUtil.i(tag,"localMonitorApi 功能未打开");
					errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
					strJson = "config func is closed";
					return;
				}

				switch (localTaskParam.cmd) {
					case "icmp":
					case "ping":
						// Only "start" and "stop" are accepted, ignoring case; stop is treated as
						// always succeeding with code 0.
						if (localTaskParam.action.compareToIgnoreCase("start") == 0) {
							invokeCode = NetLatencyMonitor.getInstance().start(localTaskParam, callback);
						} else if (localTaskParam.action.compareToIgnoreCase("stop") == 0) {
							NetLatencyMonitor.getInstance().stop();
							invokeCode = 0;
						} else
							invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();

						break;

					default:
						invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
				}

			} else {
				invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
			}

			LogUtil.i(tag, String.format(Locale.getDefault(), "call localTask done:errorCode=%d", invokeCode));

			// 如果invokeCode为0，说明是已经启动了。除此以外，前端感知错误
			if (invokeCode != 0) {
				errorCode = invokeCode;
				strJson = String.format(Locale.getDefault(),"invokeCode is %d", invokeCode);
			}

			// 上报灯塔的信息
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", localTaskParam.type);
			params.put("cmd", localTaskParam.cmd);
			params.put("name", localTaskParam.name);
			params.put("action", localTaskParam.action);
			params.put("param", param);

			// uuid由sdk每次调用时生成，用于把一次请求和它的执行结果串起来
			params.put("taskUuid", taskUuid);
			params.put("invokeCode", String.valueOf(invokeCode));

			// 执行结果这里不记录
			params.put("executeCode", "");
			params.put("executeTime", "");
			params.put("executeResult", "");
			// The report is sent only when execution reaches here; early returns for bad params or
			// closed switches and thrown exceptions skip it.
			ReportBase.getInstance().report2Tdm("localTaskApi", params);
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
			strJson = e.toString();
		} finally {
			// 出错时通过回调通知调用方
			if (callback != null && errorCode != 0) {
				try {
					JSONObject msg = new JSONObject();
					msg.put("code", errorCode);
					msg.put("msg", strJson);
					msg.put("param", param);
					// If parseJson threw before filling the fields, cmd may be null;
					// JSONObject.put with a null value removes the key rather than failing.
					msg.put("cmd", localTaskParam.cmd);
					msg.put("data", "");

					JSONObject retJson = new JSONObject();
					// The error object is nested as a string under localTaskApi, so receivers must
					// parse twice.
					retJson.put("localTaskApi", msg.toString());

					callback.notifySystemInfo(retJson.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 把SDK版本写入Bugly的SharedPreferences
	 */
	private void initBuglyShareInfo() {
		if(this.getAppContext() == null) {
			LogUtil.i(this.tag,"please init first");
			return;
		}

		// The SharedPreferences write runs on a separate thread; apply() then commits to disk
		// asynchronously, so a failure there is not seen by the catch below.
		new Thread(new Runnable() {
			public void run() {

				try {
					SharedPreferences settings = getAppContext().getSharedPreferences("BuglySdkInfos",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// Stores the SDK version string under this key in the private preferences
					// file.
					editor.putString("YOUR_BUGLY_APP_ID", getVersion());
					editor.apply();

					LogUtil.i(tag, "write bugly shared info ok");
				} catch (Exception e) {
					e.printStackTrace();

					LogUtil.e(tag, "write bugly shared info err");
				}
			}
		}, "transceiverBuglyShared").start();
	}

	/*
	 * 给开发人员使用的接口
	 */
	public String getVersion() {
		// The same constant is copied into the version field when the instance is built and
		// written to the preferences by initBuglyShareInfo.
		return "1.1.0.1";
	}

	public int getVersionCode() {
		return 10;
	}

}
