/*
 * Installs itself as the process-wide default uncaught-exception handler and turns each crash into
 * a CrashBean holding the date, the reason, the exception class name and a formatted stack trace.
 * Each report is uploaded to the server. Any report the server does not confirm is saved as JSON
 * in a private "crashLog" file. That file is reloaded by the next crash or by sendLog, so a report
 * is retried until the server confirms it. On a crash, the crashing thread waits for the
 * upload-and-save task on a pool thread to finish, then kills the process; init must run first.
 */
package io.influx.library.crash;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicApplication;
import io.influx.library.utils.FileUtils;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.ThreadPoolUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler{

	private Context mContext;
	/**
	 * Default handler that was installed before init; it takes over only when handleException
	 * returns false.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * Report for the crash currently being handled.
	 */
	private CrashBean bean;
	
	private static volatile CrashHandler instance = null;  

	/**
	 * Reports to upload in the current pass: those loaded from the crash log plus, during a crash,
	 * the new one.
	 */
	private List<CrashBean> preSendList = new ArrayList<CrashBean>();
	/**
	 * Reports not yet confirmed by the server; after each pass this list is what gets written back
	 * to the crash log.
	 */
	private List<CrashBean> sendFailedList = new ArrayList<CrashBean>();
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Set by the pool task in its finally block; volatile so the crashing thread's wait loop sees
	 * the change.
	 */
	private volatile boolean subThreadEnd = false;
	
	private CrashHandler(){ 
		
	}  
	
	/**
	 * Creates the single handler on first call.
	 */
	public static CrashHandler getInstance(){
		if(instance == null){
			instance = new CrashHandler();
		}
	    return instance;  
	} 
	
	/**
	 * handleException returns false only for a null throwable, and then the previous handler runs
	 * if there is one; every other case sleeps two seconds and ends the process.
	 */
	public void uncaughtException(Thread thread, Throwable ex) { 	
		if(!handleException(ex) && mDefaultHandler != null){  
            //如果用户没有处理则让系统默认的异常处理器来处理  
            mDefaultHandler.uncaughtException(thread, ex);  
        }else{  
            //Sleep一会后结束程序  
            try {  
                Thread.sleep(2000);  
            } catch (InterruptedException e) {  
                e.printStackTrace();  
            }  
            android.os.Process.killProcess(android.os.Process.myPid());  
            System.exit(1);  
        }  
	}

	private boolean handleException(Throwable ex) {  
        if (ex == null) {  
           return false;  
        }  
        // Clearing and then loading makes earlier unsent reports travel with this one;
        // loadLocalData may replace preSendList, so the new bean is added only afterwards.
        preSendList.clear();
        sendFailedList.clear();
        loadLocalData();
        
    	bean = new CrashBean();
    	String date = sdf.format(new Date(System.currentTimeMillis()));
    	bean.setDate(date);
    	bean.setReason(ex.toString());
        StringBuffer sb = new StringBuffer();
    	sb.append(date);  
    	sb.append("\r\n");
    	sb.append(ex.toString());  
    	sb.append("\r\n");
    	bean.setName(ex.getClass().getName());
    	// The "Caused by:" line names the thrown exception's own class, not its cause; frames
    	// follow as "at com.example.Foo.bar(Foo.java:42)".
    	sb.append("Caused by: ");
		sb.append(ex.getClass().getName());
		sb.append("\r\n");
		
		for(StackTraceElement ste : ex.getStackTrace()){
        	sb.append("at " + ste.getClassName()+"."+ste.getMethodName()+"("+ste.getFileName()+":"+ste.getLineNumber()+")");
        	sb.append("\r\n");
        }
        
        // Each cause in the chain adds a dashed separator and its frames, without its message,
        // until getCause returns null.
        Throwable ourCause = ex.getCause();
		while (ourCause != null) {
			sb.append("\r\n");
			sb.append("----------------------------");
			sb.append("\r\n");
			for(StackTraceElement ste : ourCause.getStackTrace()){
	        	sb.append("at " + ste.getClassName()+"."+ste.getMethodName()+"("+ste.getFileName()+":"+ste.getLineNumber()+")");
	        	sb.append("\r\n");
	        }
			ourCause = ourCause.getCause();
		}
		
		bean.setMessage(sb.toString());
		preSendList.add(bean);

		// Reset before submitting so the wait below lasts until this task's finally block has run.
		subThreadEnd = false;
		ThreadPoolUtils.getInstance().execute(new Runnable(){
			public void run(){
				try{
					sendToNet();
					// Saving after sending leaves only the unconfirmed reports in the file.
					writeToLocalFile();
				}finally{
					subThreadEnd = true;
				}
			}
		});
		
		while(!subThreadEnd){
			//如果子线程未完成执行，当前线程不结束
		}
    	
    	LogUtils.e("CrashHandler", sb.toString());
        return true;  
    }
	
	/**
	 * Replaces preSendList with the saved reports; a missing or empty file leaves the cleared
	 * list, and any read or parse error is swallowed so crash handling goes on.
	 */
	@SuppressWarnings("unchecked")
	private void loadLocalData(){
		try{
			File logFile = FileUtils.getPrivateFile("log", "crashLog", false, false);
			String s = FileUtils.readStringFromFile(logFile, true);
			if(s == null || s.equals("")){
				return;
			}
			preSendList = JsonUtils.getGson().fromJson(s, new TypeToken<List<CrashBean>>(){}.getType());
		}catch(Exception e){
			
		} 
	}
	
	/**
	 * Sends one POST per report; a report counts as delivered only if the JSON reply has "result"
	 * equal to "1" after trimming, e.g. {"result":"1"} removes it while {"result":"0"} or an empty
	 * body keeps it.
	 */
	private void sendToNet(){
		for(final CrashBean cb : preSendList){
			HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getBasicServerUrl(), null);
			httpRequest.addTextParam("controller", "IssueLog");
			httpRequest.addTextParam("action", "Error");
			httpRequest.addTextParam("issue_name", cb.getName());
			httpRequest.addTextParam("issue_reason", cb.getReason());
			httpRequest.addTextParam("message", cb.getMessage());
			httpRequest.addAppInfoParams();
			// Listed as failed before sending, so it stays listed unless onSuccess confirms
			// delivery.
			sendFailedList.add(cb);
			httpRequest.syncSend(new StringHttpRequestListener(){
				@Override
	        	public void onSuccess(HttpURLConnection urlConnetction) throws Exception{
	            	super.onSuccess(urlConnetction);
	            	if(result == null || result.trim().equals("")){
	            		return;
	            	}
	            	Map<String,String> r = JsonUtils.getGson().fromJson(result, new TypeToken<Map<String,String>>(){}.getType());
	            	if(r == null || r.get("result") == null || !r.get("result").trim().equals("1")){
		    			return; 
		    		} 
	            	sendFailedList.remove(cb);
	        	}
			});
		}
	}
	
	/**
	 * Retries saved reports outside a crash, running the upload and the save on the calling
	 * thread.
	 */
	public void sendLog(){
		preSendList.clear();
        sendFailedList.clear();
        loadLocalData();
        
        sendToNet();
		writeToLocalFile();
	}
	
	/**
	 * Deletes the crash log when nothing failed, otherwise overwrites it with the failed list;
	 * returns false on any exception.
	 */
	private boolean writeToLocalFile(){
		try{
			File logFile = FileUtils.getPrivateFile("log", "crashLog", false, false);
			if(sendFailedList == null || sendFailedList.size()<=0){
				logFile.delete();
				return true;
			}
			String s = JsonUtils.getGson().toJson(sendFailedList);
			FileUtils.writeToFile(logFile, new ByteArrayInputStream(s.getBytes()));
			return true;
		}catch(Exception e){
			return false;
		} 
	}

	/**
	 * Remembers the previous default handler, then installs this one.
	 */
	public void init(){
		mContext = BasicApplication.getInstance();
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
}
