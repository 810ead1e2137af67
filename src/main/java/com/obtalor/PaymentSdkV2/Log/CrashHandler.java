/*
 * Reports uncaught exceptions for the whole process. init installs the getInstance singleton as
 * the default handler and remembers the handler it replaces. uncaughtException logs the throwable,
 * then handleException calls logCrashInfo, which tags the stack trace by the substrings it
 * contains and logs one JSON report. The report holds the trace, app version, uid, device and heap
 * memory, running time and the billing flag. After a 500 ms pause, a crash on the main thread ends
 * the process, while one on another thread goes to the previous handler. mContext, set only by
 * init, gates every context-based field in the report.
 */
package com.obtalor.PaymentSdkV2.Log;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.obtalor.PaymentSdkV2.PaymentJoy;
import com.obtalor.gamecenter.sdk.offline.Global;
import com.obtalor.gamecenter.sdk.offline.api.SdkAPI;
import com.obtalor.gamecenter.sdk.offline.utils.Utils;

import java.lang.Thread.UncaughtExceptionHandler;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.json.JSONObject;

public class CrashHandler implements UncaughtExceptionHandler
{
    public static final String  TAG = "CrashHandler";

    /**
     * Created eagerly; with the constructor private, this is the only instance.
     */
    private static CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;

    private UncaughtExceptionHandler mDefaultHandler;

    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm");

    /**
     * Overwritten by each logCrashInfo call whose trace is not empty, and remains "unknown" until
     * the first such call.
     */
    private String logtype = "unknown";

    private CrashHandler()
    {
    }

    public static CrashHandler getInstance()
    {
        return INSTANCE;
    }

    /**
     * Installs this handler as the default uncaught exception handler,
     * keeping the previous one as a fallback.
     * 
     * @param context
     */
    public void init(Context context)
    {
        // Needed by logCrashInfo, so init must run before a crash for the report to include
        // version, uid and memory figures.
        mContext = context;

        // Kept so a crash not handled here still reaches the previous handler; a second init
        // keeps the one the first init found.
        if (Thread.getDefaultUncaughtExceptionHandler() != this)
        {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        // The default handler covers every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        Log.i("payment", "uncaughtException happend");
        if (null != ex )
        {
            if( null != ex.getMessage() )
            {
                Log.i("payment", ex.getMessage());
            }

            if( null != ex.getStackTrace() )
            {
                // deepToString puts all the frames on a single log line, e.g. "[a.B.c(B.java:10),
                // d.E.f(E.java:3)]".
                Log.i("payment", Arrays.deepToString( ex.getStackTrace() ));
            }
        }
        // The previous handler runs at once when handleException returns false, that is for a null
        // throwable or when logging throws; otherwise, or when there is no previous handler, this
        // method ends the crash itself.
        if (!handleException(ex) && mDefaultHandler != null)
        {
            mDefaultHandler.uncaughtException(thread, ex);
        }
        else
        {
            try
            {
                // Waits 500 ms after the logging before the process ends or the crash is handed
                // on.
                Thread.sleep(500);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            // A crash on the main thread ends the process here; one on another thread goes on to
            // the previous handler, if any (on Android it ends the process), and else returns.
            if(Looper.myLooper() != Looper.getMainLooper() )
            {
                Log.i("Payment", "UnsatisfiedLinkError");
                if (mDefaultHandler != null)
                {
                    mDefaultHandler.uncaughtException(thread, ex);
                }
            }
            else
            {
                Log.i("Payment", "exit(0)");
                System.exit(0);
                Process.killProcess(Process.myPid());

            }

        }
    }

    /**
     * @param ex
     * @return true if the exception was handled here
     */
    private boolean handleException(Throwable ex)
    {
        // A null throwable makes the method return false, which sends it straight to the previous
        // handler when one exists.
        if (ex == null)
        {
            return false;
        }

        boolean retVal = false;
        try
        {
            logCrashInfo(ex);
            Log.i("Payment", "error start");

            ex.printStackTrace();
            Log.i("Payment", "error end");


            // True is reached only when logging completed without throwing; logCrashInfo catches
            // its own exceptions, so mostly it is reached.
            retVal = true;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    	return retVal; 
    }

    /**
     * Classifies the crash by the SDK found in the stack trace and logs
     * it together with memory and runtime information.
     * 
     * @param ex
     */
    @SuppressLint("NewApi")
    private void logCrashInfo(Throwable ex)
    { 
        String result = Log.getStackTraceString(ex);
        // An empty trace skips the report, and logtype keeps the tag from the previous call.
        if(result.equals(""))
        	return;		
        // Checked in this order, and the first match wins: a trace that contains both "billing"
        // and "bytedance" is tagged CMError.
        if (result.contains("GameInterface") || result.contains("cmgame")
        		|| result.contains("billing")) 
        {
    		logtype = "CMError";
    	} 
    	else if (result.contains("egame") || result.contains("EgamePay")) 
    	{
    		logtype = "CTError";
    	} 
    	else if (result.contains("Unicom") || result.contains("UniPay")) 
    	{
    		logtype = "CUError";
    	} 
    	else if (result.contains("mmiap") || result.contains("chinaMobile")) 
    	{
    		logtype = "MMError";
    	} 
    	else if (result.contains("joym.PaymentSdkV2") || result.contains("PaymentSdkV2.PaymentJoy")) 
    	{
    		logtype = "PaymentError";
    	} 
    	else if (result.contains("SdkAPI") || result.contains("joym.gamecenter")) 
    	{
    		logtype = "GameCenterError";
    	} 
    	else if (result.contains("bytedance")) 
    	{
    		logtype = "TOUTIAO";
    	}
    	else
    	{
    		logtype = "unknown";
    	}
    	
        Log.i("Unity", "logtype is  " + logtype);
        if (mContext != null) {
            // Copies the context so that ctx_null shows "0" whenever init supplied one; without
            // it, the global keeps whatever value it already had.
            Global.gameContext = mContext;
		}
		try 
        {
			JSONObject jo = new JSONObject();
			// The tag serves as the key and the full trace as the value, so the report's field
			// name shows the category.
			jo.put(logtype, 	result);
			jo.put("ctx_null", (Global.gameContext == null) ? "1" : "0");
			long startTime = 0;
			

            if (mContext != null) {
            	jo.put("versionCode",	String.valueOf(Utils.getVersionCode(mContext)) );

            	// Reads the start time from the preferences file named after the package, or 0
            	// when the key is absent.
            	startTime = mContext.getSharedPreferences(mContext.getPackageName(),
                        Context.MODE_PRIVATE).getLong("startGameTimeSDK", 0);
            	jo.put("uid", SdkAPI.getUid());

                // The memory queries have their own catch, so a failure here keeps the fields
                // written so far and the ones added after.
                try {

                    ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);  
                    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();  
                    am.getMemoryInfo(mi);  

                    // totalMem is read only on API level 16 and above.
                    if (Build.VERSION.SDK_INT >= 16){
                    	// Converts bytes to MB with one decimal: 2147483648 bytes gives "2048.0".
                    	jo.put("totalMem",	String.format("%.1f", mi.totalMem / (1024.0f * 1024.0f)) );
                    }
                    jo.put("availMem",	String.format("%.1f", mi.availMem / (1024.0f * 1024.0f)) );
                    jo.put("threshold",	String.format("%.1f", mi.threshold / (1024.0f * 1024.0f)) );

                    jo.put("lowMemory",	mi.lowMemory );

                    Debug.MemoryInfo dmi = new Debug.MemoryInfo();
                    Debug.getMemoryInfo(dmi);
                    // Pss figures are already in KB, so they are divided by 1024 only once: 51200
                    // gives "50.0".
                    jo.put("getTotalSwappablePss",	String.format("%.1f", dmi.getTotalSwappablePss() / 1024.0f) );

                    jo.put("getTotalPss",	String.format("%.1f", dmi.getTotalPss() / 1024.0f) );

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                try {

                    jo.put("free",	String.format("%.1f", Runtime.getRuntime().freeMemory() / (1024.0f * 1024.0f)));
                    jo.put("total",	String.format("%.1f", Runtime.getRuntime().totalMemory() / (1024.0f * 1024.0f)));
                    jo.put("max",	String.format("%.1f", Runtime.getRuntime().maxMemory() / (1024.0f * 1024.0f)));
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
			}

			// When startTime is 0 (no context, or the key is absent), Runningtime equals the
			// current epoch milliseconds, the same value as crashTime.
			jo.put("Runningtime",	System.currentTimeMillis() - startTime);
			jo.put("crashTime",	System.currentTimeMillis());
			jo.put("inBilling", ""+PaymentJoy.inBilling);
            Log.i("Payment", jo.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * @return true if external storage is mounted
     */
    public final static boolean hasSdCard(Context context) {
        // Static and independent of the crash path; it returns true only for MEDIA_MOUNTED, so
        // read-only storage, which reports MEDIA_MOUNTED_READ_ONLY, gives false.
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            return true;
        } else {
            return false;
        }
    }
    
}
