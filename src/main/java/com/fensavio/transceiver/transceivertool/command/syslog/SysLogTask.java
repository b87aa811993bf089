/*
 * Captures Android logcat output for a remote command. executeTask parses the type_filter list
 * into one daemon LogcatThread per log buffer, hands the rest of the work to a background
 * executeThread, and returns after waiting up to five seconds for the capture threads to signal
 * that they have started. The background thread runs startLogCatThread, which lets the captures
 * write per-type files until max_size is reached or duration seconds pass, then uploadFiles zips
 * the task folder and uploads it, and reportResult is called. The capture threads share
 * resultBuffer, both latches and the data map with the task. checkParamValid fills in the defaults
 * and bounds that the later steps parse.
 */
package com.fensavio.transceiver.transceivertool.command.syslog;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.transceivertool.command.TNetCommandTask;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.constant.TaskStatus;
import com.fensavio.transceiver.transceivertool.report.ReportBase;
import com.fensavio.transceiver.transceivertool.util.CosSigUtil;
import com.fensavio.transceiver.transceivertool.util.DateUtil;
import com.fensavio.transceiver.transceivertool.util.FileUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SysLogTask extends TNetCommandTask {
    /**
     * Joined to the external files dir and then the task id, so for task 42 the logs go to
     * <base>/ENQSDK/logcat/42 and the zips go to <base>/ENQSDK/logcat/zipFiles/.
     */
    private static final String logCatDir = "/ENQSDK/logcat/";
    /**
     * Upper bound and default for max_size; LogcatThread multiplies it by 1024*1024, so 1024
     * allows 1073741824 bytes per type file.
     */
    private static final long maxFileSize = 1024;//单位：MByte

    private CountDownLatch countDownLatch = null;//用于同步线程执行与中止
    private CountDownLatch countDownLatchAfterCreateThread = null;//用于同步线程创建与主线程等待创建状态设置
    private String logCatDirPath = "",logCatZipPath = "";//日志的根目录
    /**
     * Keyed by the LogCatType value, so each buffer type has at most one thread; stop() empties
     * it.
     */
    private Map<String, LogcatThread> threadMap;
    private Thread executeThread = null;
    /**
     * Each capture thread appends "type:done;" or "type:failed;" here, in finishing order, for
     * example "radio:done;main:failed;"; the whole string is copied into threads_result.
     */
    private StringBuffer resultBuffer = new StringBuffer();
    private String zipFilePath = "";

    /**
     * Copies the caller's map into data, so defaults added later by checkParamValid change only
     * this copy. Each result key the task fills later starts as an empty string.
     */
    public SysLogTask(String command, long id, String type, Map<String,String> map, String taskScene) {
        this.taskScene = taskScene;
        this.name = command;
        this.taskID = id;

        this.type = type;

        //初始化任务执行结果数据
        result = new HashMap<>();
        data = new HashMap<>();
        data.putAll(map);
        threadMap = new HashMap<>();

        //按照指定格式进行转换
        result.put("taskid", String.valueOf(taskID));
        result.put("event_id",CosSigUtil.getUUID());
        result.put("event_type",command);
        result.put("network_type","");
        result.put("client_addr","");
        result.put("type_filter","");
        result.put("duration","");
        result.put("threads_result", "");
        result.put("threads_status", "");
        result.put("exec_time", "");
        result.put("filename", "");
        result.put("filesize", "");
        result.put("client_path", "");
        result.put("server_path", "");
        result.put("upload_time", "");
        result.put("event_code", "");
        result.put("event_total_time","");
    }

    @Override
    public void executeTask() {
        long startTimeStamp = System.currentTimeMillis();
        //日志中不输出鉴权信息
        Map<String,String> logData = new HashMap<>(data);
        if(logData.containsKey("authCode")){
            logData.put("authCode","***");
        }
        LogUtil.i("ENQSDK",String.format(Locale.getDefault(),"TaskId=%d Begin: msg=%s" +
                ",startTimeStamp=%d",taskID,logData.toString(),startTimeStamp));
        try{
            result.put("duration", data.get("duration"));
            result.put("type_filter", data.get("type_filter"));
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_addr", TransceiverManager.getInstance().localIp4);

            //创建目录
            String  baseDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
            // Must run before initLogCatThread, because each LogcatThread constructor reads
            // logCatDirPath to build its file path.
            logCatDirPath = baseDir + logCatDir + taskID;
            if(!FileUtil.createDirs(logCatDirPath)){
                LogUtil.e("ENQSDK","创建任务日志文件夹失败: "+ logCatDirPath);
                status= TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                return;
            }

            //mkdir
            if(!FileUtil.createDirs(logCatZipPath = baseDir + logCatDir + "zipFiles/" )){
                LogUtil.e("ENQSDK","创建任务日志压缩包文件夹失败: "+ logCatZipPath);
                status= TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                return;
            }

            //初始化日志线程
            errorCode = initLogCatThread();

            if(errorCode == ErrorCode.SUCCESS.getKey()) {
                // Sized to threadMap, so the await in the finally block succeeds only once every
                // capture thread has entered run(). The null checks mean a second call on the same
                // instance creates no new latch or thread.
                if(countDownLatchAfterCreateThread == null)
                    countDownLatchAfterCreateThread = new CountDownLatch(threadMap.size()); //用于完成配置后进行状态同步
                if(executeThread == null) {
                    // Runs capture, upload and report off the caller's thread; executeTask returns
                    // after the start wait while this thread keeps going for up to duration
                    // seconds. The upload still runs when capture fails, and its outcome sets the
                    // final status.
                    executeThread = new Thread() {
                        @Override
                        public void run() {
                            super.run();

                            errorCode = startLogCatThread();

                            if(errorCode == ErrorCode.SUCCESS.getKey()){
                                status= TaskStatus.DONE.getKey();

                                LogUtil.i("ENQSDK","logcat线程执行完成");
                            }else{
                                status= TaskStatus.FAILED.getKey();
                                LogUtil.i("ENQSDK","logcat线程执行失败");
                            }

                            //上传日志文件
                            errorCode = uploadFiles();

                            if(errorCode == ErrorCode.SUCCESS.getKey()){
                                status= TaskStatus.DONE.getKey();
                                LogUtil.i("ENQSDK","logcat上传日志完成");

                                // The file fields are filled only after a successful upload.
                                result.put("filename", new File(zipFilePath).getName());
                                result.put("client_path", zipFilePath);
                                result.put("server_path", data.get("destName"));
                                result.put("upload_time", DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()));

                            }else{
                                status= TaskStatus.FAILED.getKey();
                                LogUtil.i("ENQSDK","logcat上传日志失败");
                            }

                            result.put("threads_status", "done");
                            result.put("threads_result", resultBuffer.toString());
                            //主线程采集完成并执行完数据上传后，即进行结果上报
                            reportResult();
                        }
                    };
                    executeThread.start();
                }
            }else{
                status = TaskStatus.FAILED.getKey();
                LogUtil.i("ENQSDK", "执行失败");
            }
        }catch (Exception e){
            status= TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.i("ENQSDK",String.format(Locale.getDefault(),"TaskId=%d Fail:%s",taskID,e.toString()));
        }finally {
            //等待子线程创建
            try {
                // The status and errorCode set here are only about thread creation; the
                // executeThread later overwrites them with capture and upload results. A null
                // latch means initialization failed or an exception occurred before it was
                // created, and the status and error code set above stay.
                if(countDownLatchAfterCreateThread == null){
                    result.put("threads_status", "failed");
                }else if(countDownLatchAfterCreateThread.await(5, TimeUnit.SECONDS)){
                    LogUtil.i("ENQSDK","所有子线程已创建");
                    status= TaskStatus.DONE.getKey();
                    errorCode = ErrorCode.SUCCESS.getKey();
                    result.put("threads_status", "created");
                }else{
                    LogUtil.w("ENQSDK","达到等待超时时间，可能创建子线程失败");
                    status= TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_PROCESS_EXECUTE_TIMEOUT.getKey();
                    result.put("threads_status", "failed");
                }

            } catch (InterruptedException exception) {
                LogUtil.i("ENQSDK","收到中断信号");
                // Interrupts any capture threads that have started and empties threadMap.
                stop();
            }
            LogUtil.i("ENQSDK",String.format(Locale.getDefault(),"TaskId=%d End ",taskID));
            // Takes errorCode as it stands when this method ends, which reflects thread creation;
            // the background thread's later codes do not rewrite this key.
            result.put("event_code",String.valueOf(errorCode));
            long endTimeStamp = System.currentTimeMillis();
            // Covers only this synchronous part; the capture time goes to exec_time.
            result.put("event_total_time", String.valueOf(endTimeStamp-startTimeStamp));
        }
    }

    /**
     * Constant names double as logcat buffer names; base adds no -b option, so logcat reads its
     * default buffers.
     */
    private enum LogCatType{
        base("base"),
        radio("radio"),
        system("system"),
        events("events"),
        main("main");

        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        LogCatType(String value){
            this.value = value;
        }
    }

    /**
     * 根据传入的日志类型初始化日志执行线程
     */
    private int initLogCatThread(){
        // Parses semicolon-separated entries of the form type[:tag]. Example:
        // "main:ActivityManager;radio;base:" gives main with filter ActivityManager, and radio and
        // base each with filter "" (split drops the trailing empty part). A null type_filter
        // throws here and ends in executeTask's catch as an unknown failure.
        String[] typeFilters = data.get("type_filter").split(";");
        for(String item : typeFilters){
            String[] values = item.split(":");
            String type = values[0].trim();
            String filter = values.length > 1?values[1].trim():"";

            try{
                //解析日志类型
                LogCatType logType = LogCatType.valueOf(type);
                // A repeated type keeps its first entry and that entry's filter.
                if(threadMap.containsKey(logType.getValue())){
                    LogUtil.i("ENQSDK",String.format("type[%s]已存在",logType.getValue()));
                }else{
                    LogcatThread thread = new LogcatThread(filter,logType);
                    // Daemon, so a capture that is still running does not keep the JVM alive.
                    thread.setDaemon(true);
                    thread.setName(String.format("enq_log_%s_thread",logType.getValue()));
                    threadMap.put(logType.getValue(),thread);
                }
            }catch (Exception e){
                LogUtil.e("ENQSDK",String.format("日志类型[%s]不存在",item));
            }
        }

        // Fails only when no entry named a known type.
        if(threadMap.size() < 1){
            return ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    private class LogcatThread extends Thread{
        List<String> logCmdList = new ArrayList<>();
        List<String> logClearCmdList = new ArrayList<>();
        private LogCatType type;
        String logcatPath = "";
        private String filter;
        private final Object lockObject= new Object();

        /**
         * Builds two fixed commands. For type radio with filter RILJ the capture command is
         * /system/bin/logcat -b radio -s RILJ; for base with no filter it is just
         * /system/bin/logcat. The clear command is logcat -c.
         */
        LogcatThread(String filter,LogCatType type){
            this.type = type;
            this.filter = filter;

            logCmdList.add("/system/bin/logcat");

            if(type != LogCatType.base) {
                logCmdList.add("-b");
                logCmdList.add(type.getValue());
            }

            if(filter != null && !filter.isEmpty()){
                logCmdList.add("-s");
                logCmdList.add(filter);
            }

            logClearCmdList.add("/system/bin/logcat");
            logClearCmdList.add("-c");

            // Reads the outer logCatDirPath at construction time, giving paths such as
            // <dir>/42/logcat_radio.log; if that path is still empty, logcatPath stays empty.
            if(logCatDirPath.length() > 0) {
                logcatPath = String.format("%s/logcat_%s.log", logCatDirPath, type.getValue());
            }
        }

        @Override
        public void run() {
            super.run();

            // Counts down first, so the start signal executeTask waits for means only that run()
            // began, not that logcat launched.
            if(countDownLatchAfterCreateThread != null){
                countDownLatchAfterCreateThread.countDown();
            }

            LogUtil.i("ENQSDK",String.format(
                    "日志线程[%s]开始执行[type=%s][filter=%s]",getName(),type.getValue(),filter));
            boolean isExit = false;

            //delete file
            if(!FileUtil.deleteFile(logcatPath)){
                LogUtil.e("ENQSDK",String.format("删除文件[%s]失败",logcatPath));
            }
            //确保文件已删除
            File file = new File(logcatPath);
            if(file.exists()){
                if(!file.delete()){
                    LogUtil.e("ENQSDK",String.format("删除文件[%s]失败",logcatPath));
                }
            }

            //执行logcat命令
            ProcessBuilder builder = new ProcessBuilder();
            Process process = null;
            InputStream inStream = null;
            FileOutputStream fileOutputStream = null;
            try {

                if(!file.createNewFile()){
                    LogUtil.e("ENQSDK",String.format("创建文件[%s]失败",logcatPath));
                    resultBuffer.append(String.format("%s:failed;",type.getValue()));
                }else{
                    LogUtil.i("ENQSDK",String.format("创建文件[%s]成功",logcatPath));
                    LogUtil.i("ENQSDK",String.format("开始采集[%s]日志",type.getValue()));
                    fileOutputStream = new FileOutputStream(file,true);
                    //清空logcat buffer,清空日志
                    Process clearProcess = builder.command(logClearCmdList).start();
                    clearProcess.waitFor();
                    clearProcess.destroy();

                    process = builder.command(logCmdList).start();
                    inStream = process.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(inStream);
                    BufferedReader reader = new BufferedReader(inputStreamReader);

                    long fileLength = 0;
                    // max_size is in megabytes, so the default 1024 gives 1073741824 bytes. A
                    // non-numeric value throws NumberFormatException, which the catch below
                    // records as a failure for this type.
                    long maxSize = Long.parseLong(data.get("max_size")) * 1024 * 1024;
                    while (true) {
                        //读取当前可读的日志行，达到最大文件大小时停止
                        while (!isInterrupted() && reader.ready()) {
                            String line = reader.readLine();
                            if(line == null){
                                break;
                            }
                            line = String.format("%s\n",line);
                            byte[] buff = line.getBytes();
                            fileOutputStream.write(buff);
                            fileLength += buff.length;
                            if(fileLength >= maxSize){
                                isExit = true;
                                break;
                            }
                        }
                        // Nothing notifies lockObject, so this is a 300 ms pause before polling
                        // again. An interrupt during this wait throws InterruptedException and
                        // records the type as failed, while one seen by isInterrupted() records it
                        // as done.
                        if(!isExit && !reader.ready()) {
                            synchronized (lockObject) {
                                lockObject.wait(300);
                            }
                        }
                        if(isInterrupted() || isExit){
                            break;
                        }
                    }
                    LogUtil.i("ENQSDK",String.format("停止采集[%s]日志",type.getValue()));
                    resultBuffer.append(String.format("%s:done;",type.getValue()));
                }
            }catch (IOException e){
                LogUtil.e("ENQSDK",String.format("创建文件[%s]失败",logcatPath));
                resultBuffer.append(String.format("%s:failed;",type.getValue()));
                //退出
            }catch (InterruptedException e){
                LogUtil.e("ENQSDK",String.format("线程[%s]被中断",getName()));
                resultBuffer.append(String.format("%s:failed;",type.getValue()));
                //退出
            }catch (NumberFormatException e){
                LogUtil.e("ENQSDK",String.format("线程[%s]获取最大值失败",getName()));
                resultBuffer.append(String.format("%s:failed;",type.getValue()));
                //退出
            }finally {
                // Closes the stream and destroys the logcat child process on each exit path of the
                // try.
                if(inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(process != null)
                    process.destroy();

                if(fileOutputStream != null){
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            LogUtil.i("ENQSDK",String.format(
                    "日志线程[%s]结束执行[type=%s][filter=%s]",getName(),type.getValue(),filter));

            // Counted down only after the finally block has closed the file, so a true await in
            // startLogCatThread means the captures have finished writing.
            if(countDownLatch != null){
                countDownLatch.countDown();
            }
        }
    }

    /**
     * 启动日志线程
     */
    private int startLogCatThread(){
        // Replaced on each call by a new latch sized to the current threadMap.
        if(countDownLatch != null){
            countDownLatch = null;
        }

        countDownLatch = new CountDownLatch(threadMap.size());

        long startTime = System.currentTimeMillis();
        try{
            for(LogcatThread item : threadMap.values()){
                LogUtil.i("ENQSDK",String.format("线程[%s]启动",item.getName()));
                item.start();
            }

            // duration is in seconds and clamped by checkParamValid to 1..3600. When it runs out,
            // the threads are interrupted and joined, so the zip starts after they have closed
            // their files.
            int duration = Integer.parseInt(data.get("duration"));
            // Returns true early if every capture stopped by itself, for example when all of them
            // hit max_size.
            if(countDownLatch.await(duration, TimeUnit.SECONDS)){
                LogUtil.w("ENQSDK","所有子线程已停止");
            }else{
                LogUtil.i("ENQSDK","达到执行超时时间，主动停止子线程");
                // Copied before stop(), which clears threadMap, so the join loop still has the
                // threads to wait on.
                List<LogcatThread> threads = new ArrayList<>(threadMap.values());
                stop();
                for(LogcatThread item : threads){
                    item.join();
                }
            }

        }catch (InterruptedException e){
            LogUtil.i("ENQSDK","收到中断信号");
            stop();
        }



        long endTime = System.currentTimeMillis();
        long execTime = endTime - startTime;
        result.put("exec_time", String.valueOf(execTime));

        // Always returns success; the per-type outcomes are carried in resultBuffer instead.
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Zips the capture folder, then passes the zip path along with destName, url, authCode and
     * method from data to upload2Tdm and returns its code.
     */
    public int uploadFiles() {
        //执行压缩,打包到一个包里
        if(!zipFiles()){
            LogUtil.e("ENQSDK","生成压缩文件失败");
            return ErrorCode.ERROR_SYSTEM_IO.getKey();
        }else{
            String destName = data.get("destName");
            String authCode = data.get("authCode");
            String url = data.get("url");
            String method = data.get("method");

            return ReportBase.getInstance().upload2Tdm(zipFilePath,destName,url,authCode,method);
        }
    }

    private boolean zipFiles(){
        File dirFile = new File(logCatDirPath);
        File zipDirFile = new File(logCatZipPath);
        // Both folders must exist; otherwise zipFilePath stays empty and no upload is attempted.
        if(dirFile.exists() && zipDirFile.exists()){
            String destName = data.get("destName");
            String targetPath = logCatZipPath + destName;
            // Rejects a destName that resolves outside zipFiles/, such as "../../x.zip".
            if(!isInsideDir(zipDirFile, new File(targetPath))){
                LogUtil.e("ENQSDK",String.format("压缩文件路径[%s]无效",destName));
                return false;
            }
            zipFilePath = targetPath;

            // the size is taken here, as the upload deletes the zip
            boolean compressed = FileUtil.compress(logCatDirPath,zipFilePath);
            result.put("filesize", String.valueOf(FileUtil.getFileSize(zipFilePath)));
            return compressed;
        }

        return false;
    }

    /**
     * Compares canonical paths, which resolve ".." segments, and requires the base plus a
     * separator as the prefix, so /a/zipFiles2/x does not pass for the base /a/zipFiles. A target
     * equal to the base itself also fails, and any IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File target){
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 执行任务中止
     */
    public void stop(){
        // Returns early when the map is empty, so a second call after a clear does nothing.
        if(threadMap.size() < 1){
            return;
        }
        for(LogcatThread item : threadMap.values()){
            if(item != null) {
                // Only interrupts; a caller that needs the files closed must join, as
                // startLogCatThread does.
                item.interrupt();
            }
        }
        threadMap.clear();
    }

    /**
     * 参数检查有效性
     */
    @Override
    public boolean checkParamValid(){
        if(data == null){
            return false;
        }

        // authCode, url and destName are required; a missing or empty one fails the check before
        // any defaults are set.
        if(!data.containsKey("authCode") || data.get("authCode") == null || data.get("authCode").length() < 1){
            return false;
        }

        if(!data.containsKey("url") || data.get("url") == null || data.get("url").length() < 1){
            return false;
        }

        if(!data.containsKey("destName") || data.get("destName") == null || data.get("destName").length() < 1){
            return false;
        }

        // The remaining keys get defaults when they are absent or empty.
        if(!data.containsKey("method") || data.get("method") == null || data.get("method").length() < 1){
            data.put("method","tdm-binary");
        }

        if(!data.containsKey("type_filter") || data.get("type_filter") == null || data.get("type_filter").length() < 1){
            data.put("type_filter","base:");
        }

        if(!data.containsKey("duration") || data.get("duration") == null || data.get("duration").length() < 1){
            data.put("duration","3600");
        }

        if(!data.containsKey("max_size") || data.get("max_size") == null || data.get("max_size").length() < 1){
            data.put("max_size",String.valueOf(maxFileSize));
        }

        // A non-numeric max_size or duration throws NumberFormatException out of this method.
        // Out-of-range values are replaced by the upper bound, not raised to the lower one:
        // max_size 0 becomes 1024 and duration 0 becomes 3600.
        long maxSizeT = Long.parseLong(data.get("max_size"));
        if(maxSizeT < 1 || maxSizeT > maxFileSize){
            data.put("max_size",String.valueOf(maxFileSize));
        }

        int duration = Integer.parseInt(data.get("duration"));
        if(duration < 1 || duration > 60 * 60){
            data.put("duration",String.valueOf(60 * 60));
        }

        // Only a missing or null value is replaced; an empty string is kept as it is.
        if(!data.containsKey("sensitiveInfo") || data.get("sensitiveInfo") == null){
            data.put("sensitiveInfo","");
        }

        return true;
    }
}
