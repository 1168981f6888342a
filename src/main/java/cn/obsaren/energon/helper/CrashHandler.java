/*
 * Catches uncaught exceptions app-wide. On a crash it writes a report of account, app and device
 * details plus the stack trace to a per-crash file and appends the same report to a daily file. A
 * background thread then hands the per-crash file to AppUpdateRequest.uploadAppLog and deletes the
 * file when that returns true. After that, a toast is shown and the app exits two seconds later.
 * init must run first: it stores the context that every later step uses, and it also re-processes
 * per-crash files left over from earlier runs.
 */
package cn.obsaren.energon.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.obsaren.core.util.AppUtil;
import cn.obsaren.energon.api.AppUpdateRequest;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * 应用崩溃捕捉类
 * 
 * 使用方法:
 * 		在 Application 中的 onCreate() 方法中调用 CrashHandler.getInstance().init(this)，其中this是当前的Application
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Set only by init; it stays null until init is called.
	 */
	private Context context;
	/**
	 * Read once, when the class loads.
	 */
	private final static String externalDir = Environment.getExternalStorageDirectory().toString();
	private static CrashHandler instance = new CrashHandler();
	/**
	 * Shared across calls. Both null and empty mean "not built yet".
	 */
	private static String deviceInfoCache = null;
	
	private CrashHandler() {}

	public static CrashHandler getInstance(){
		if(instance == null){
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 注册为默认异常处理器，并处理已有的崩溃日志
	 * @param pContext
	 */
	public void init(Context pContext){
		this.context = pContext;
		// Replaces whatever default handler was set before; this handler does not pass exceptions
		// on to it.
		Thread.setDefaultUncaughtExceptionHandler(this);
		new Thread(new Runnable(){
		    @Override
		    public void run() {
			    dropExpiredReport(context);	
		    }
		}).start();
	}

	/**
	 * uncaughtException 回调函数
	 * @param pThread
	 * @param pEx
	 */
	@Override
	public void uncaughtException(Thread pThread, Throwable pEx) {
		// Runs on the crashing thread so the report is on disk before the exit below.
		final String logPath = saveCrashInfo(this.context, pEx);
	    new Thread(new Runnable(){			
			@Override
			public void run() {
				try{
		    		File logFile = new File(logPath);
		    		if(logFile.exists()){
		    			// deleteFile returns uploadAppLog's result; only a true result removes the
		    			// local per-crash file.
		    			if(deleteFile(logFile)){
		    				logFile.delete();
		    			}
		    		}
				}catch(Exception ex){
				}
			}
	    }).start();		
		showToast(this.context, "很抱歉，程序遭遇异常，即将退出！");
		try {
			// The pause gives the toast time to appear. If the sleep or AppExit throws, the
			// process is killed directly.
			Thread.sleep(2000);
			AppUtil.getAppManager().AppExit(this.context);
		} catch (Exception e) {
			e.printStackTrace();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	/**
	 * 显示提示信息
	 * @param ctx
	 * @param msg
	 */
	private void showToast(final Context ctx, final String msg){
		new Thread(new Runnable() {	
			@Override
			public void run() {
				// A Toast needs a thread with a Looper; loop() then blocks this thread so the
				// toast can be shown, and nothing here quits it.
				Looper.prepare();
				Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}).start();	
	}
	
	/**
	 * 获取设备信息
	 * @return 
	 */
	public String getDeviceInfo(){
		if(deviceInfoCache == null || deviceInfoCache.isEmpty()){
    		Class cls = Build.class;
    		Field[] fields = cls.getDeclaredFields();
    		StringBuffer strBuf = new StringBuffer("");
    		// Each static field of Build is written as NAME:value, with a trailing comma. If
    		// reading a field fails, its "NAME:" stays in the string without a value.
    		for(Field field : fields){
    			try{
    				field.setAccessible(true);
    				strBuf.append(field.getName()).append(":");
    				strBuf.append(field.get(null)).append(",");
    			}catch(Exception ex){
    				Log.e("Activity", "Error while collect crash info", ex);
    			}
    		}
    		deviceInfoCache = strBuf.toString();
		}
		return deviceInfoCache;
	}
	
	/**
	 * 收集账户、应用和设备信息
	 * @param context
	 */
	private HashMap<String, String> collectInfo(Context context){
		HashMap<String, String> infos = new HashMap<String, String>();
		PackageManager pm = context.getPackageManager();
    	PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        infos.put("accountInfo", "code:" + ApiConfig.spareUrlTwo 
                + ",cid:" + MyApplication.getInstance().getCompanyId() 
                + ",uid:" + userInfo.getUserID() 
        		+ ",uname:" + userInfo.getUserName());
        // pi is the package info looked up above.
        infos.put("appInfo", "vname:" + pi.versionName 
        		+ ",vcode:" + pi.versionCode 
        		+ ",sdk_int:" + Build.VERSION.SDK_INT 
        		+ ",model:" + Build.MODEL);
        // HashMap iteration order is unspecified, so these three lines may appear in any order in
        // the report.
        infos.put("device", getDeviceInfo());
		return infos;
	}
	
	/**
	 * 获取异常堆栈信息
	 * @param ex
	 * @return
	 */
	private String stackTraceToString(Throwable ex){
		//获取异常堆栈信息
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// After the full trace, each cause in the chain is printed again in full, followed by a
		// blank line.
		while(cause != null){
			cause.printStackTrace(printWriter);
		    printWriter.println();
		    cause = cause.getCause();
		}
		printWriter.close();
		return writer.toString();
	}
	
	/**
	 * 保存错误信息
	 * @param context
	 * @param ex
	 * @return 单次崩溃日志文件路径
	 */
    private String saveCrashInfo(Context context, Throwable ex){
    	String now = formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    	StringBuffer strBuf = new StringBuffer();
    	
    	String baseDir = getCrashDir(context).getAbsolutePath() + File.separator;
    	// The per-crash name is the timestamp digits (yyyyMMddHHmmss) plus "t.txt". The daily name
    	// is the yyyyMMdd digits plus ".txt". It ends in a digit before ".txt", so the "t.txt"
    	// filter never picks it up. Two crashes in the same second overwrite one per-crash file.
    	String crashFile = baseDir + now.replace("-", "").replace(" ", "").replace(":", "") + "t.txt";
    	String logFile = baseDir + now.substring(0, 10).replace("-", "") + ".txt";
    	
    	strBuf.append("=================================================================================================================").append("\n");
        strBuf.append("datetime").append(" = 【").append(now).append("】").append("\n");
        HashMap<String, String> infos = collectInfo(context);
    	for(Map.Entry<String, String> entry : infos.entrySet()){
    		String key = entry.getKey();  
            String value = entry.getValue(); 
            strBuf.append(key).append(" = 【").append(value).append("】").append("\n");  
    	}
		String result = stackTraceToString(ex);
		strBuf.append(result);
		
		try{
		    // Both writes use the platform default charset. If the first write fails, the daily
		    // append is skipped, but the per-crash path is still returned.
		    FileOutputStream fos = new FileOutputStream(crashFile);
		    fos.write(strBuf.toString().getBytes());
			fos.flush();
		    fos.close();
		    // 同时追加到当天的汇总日志
		    FileOutputStream fos2 = new FileOutputStream(logFile, true);
		    fos2.write(strBuf.toString().getBytes());
		    fos2.flush();
		    fos2.close();
		}catch(Exception e1){
			e1.printStackTrace();
		}
		return crashFile;
	}

    private File getCrashDir(Context ctx){
        String state = Environment.getExternalStorageState();
        File file;
        // Uses the crash folder on external storage when it is mounted, and the app's internal
        // files directory otherwise; the result of mkdirs is not checked.
        if(state.equals(Environment.MEDIA_MOUNTED)){
        	file = new File(externalDir + File.separator + "ambgl" + File.separator + "crash" + File.separator);
            if(!file.exists()){
            	file.mkdirs();
            }
        }else{
        	file = ctx.getFilesDir();
        }
    	return file;
    }

    /**
     * 将long类型的时间转换成字符串（符合格式）
     * @param time
     * @param format
     * @return
     */
    private String formatDate(long time, String format){
    	// Uses the default locale and time zone of the device.
    	SimpleDateFormat sdf = new SimpleDateFormat(format);
    	return sdf.format(new Date(time));
    }

    /**
     * 处理遗留的崩溃日志
     * @param ctx
     */
    private void dropExpiredReport(Context ctx){
    	 String[] files = listCrashFiles(ctx);
    	 if(files != null && files.length > 0){
			// The names are fixed-width timestamp digits, so TreeSet's string order is oldest
			// first.
			TreeSet<String> sortedFiles = new TreeSet<String>();
			sortedFiles.addAll(Arrays.asList(files));
			for(String fileName : sortedFiles){
				File targetFile = new File(getCrashDir(ctx), fileName);
                if(deleteFile(targetFile)){
                    targetFile.delete();
                }
			}
    	 }
    }
    
    /**
     * 获取所有的单次崩溃日志文件
     * @param ctx
     * @return
     */
    private String[] listCrashFiles(Context ctx){
        // File.list returns null when the directory can't be read, which the caller checks for.
        return getCrashDir(ctx).list(new FilenameFilter(){
        	@Override
        	public boolean accept(File pDir, String pFileName) {
        		return pFileName.endsWith("t.txt");
        	}
        });
    }

    /**
     * 交由 AppUpdateRequest 处理日志文件，返回 true 时该文件可删除
     */
    private boolean deleteFile(File logFile){
    	AppUpdateRequest updateRequest = AppUpdateRequest.getInstance();
    	return updateRequest.uploadAppLog(logFile);
    }
}
