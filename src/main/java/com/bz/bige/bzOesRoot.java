/*
 * Connects the engine to Android services through the Activity and GL view handed to the
 * constructor: device and telephony queries, memory, locale, vibration, opening links, modal
 * dialogs, and blocking HTTP fetches and downloads. A dialog request queues an id here, and the
 * dialog itself is built later on the UI thread, where the button listeners get that id. The
 * network methods run on the calling thread and report failure as an empty string or false rather
 * than throwing.
 */
package com.bz.bige;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class bzOesRoot {
    private Activity mActivity = null;
    private GLSurfaceView mGLView = null;
    private ActivityManager.MemoryInfo mInfo = null;
    private ActivityManager mActivityManager = null;

    public bzOesRoot(Activity activity, GLSurfaceView gLView){
        
        mActivity = activity;
        mGLView = gLView;
        mActivityManager = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        mInfo = new ActivityManager.MemoryInfo();
    }

    /**
     * The view passed to the constructor must be a bigeGLSurfaceView, otherwise this cast throws
     * ClassCastException.
     */
    public void setFps(int fps)
    {
        ((bigeGLSurfaceView) mGLView).setFps(fps);
    }

    /**
     * Only GSM and CDMA phones report an operator; a device with no phone radio, or any other
     * phone type, gets the empty string.
     */
    public String getNetworkOperatorName() {

        TelephonyManager telManager = (TelephonyManager) mActivity.getSystemService(Activity.TELEPHONY_SERVICE);
        String networkOperator = "";
        int phoneType = telManager.getPhoneType();

        switch (phoneType) {
            case (TelephonyManager.PHONE_TYPE_NONE):
            break;

            case (TelephonyManager.PHONE_TYPE_GSM):
            {
                networkOperator = telManager.getNetworkOperatorName();
            }
            break;

            case (TelephonyManager.PHONE_TYPE_CDMA):
            {
                networkOperator = telManager.getNetworkOperatorName();
            }
            break;
        }
        return networkOperator;
    }

    public String getDeviceID() {
        TelephonyManager telManager = (TelephonyManager) mActivity.getSystemService(Activity.TELEPHONY_SERVICE);
        return telManager.getDeviceId();
    }

    public String getDeviceName() {
        return android.os.Build.DEVICE;
    }

    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }


    /**
     * Vibrates for 300 milliseconds.
     */
    public void vibrate() {
        Vibrator  v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(300);
    }




    public String getPhoneNumber() {
        TelephonyManager telManager = (TelephonyManager) mActivity.getSystemService(Activity.TELEPHONY_SERVICE);
        String phoneNumber = telManager.getLine1Number();
        Log.e("INFO", "phoneNumber1 = " + phoneNumber);

        return phoneNumber;
    }

    /**
     * The same MemoryInfo is refilled on each call, so the result is the system's current
     * available memory in bytes.
     */
    public long getAvailMem() {
        mActivityManager.getMemoryInfo(mInfo);

        return mInfo.availMem;
    }
    public void openUrl(final String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mActivity.startActivity(intent);
    }

    /**
     * Holds the ids of dialogs that were requested but not yet built, in request order; it is
     * touched by both the calling thread and the UI thread, and Vector's methods are synchronized.
     */
    private Vector<Integer> messageBoxIdList = new Vector<Integer>();
    /**
     * Holds the last id handed out, so the first dialog gets 1.
     */
    private int messageBoxId = 0;
    public int showMessageBox(final String type, final String msg, final String btnOk, final String btnCancel) {
        Log.i("showMessageBox","showMessageBox " + msg);

        // Ids are queued in call order and each UI-thread runnable takes the front of the queue,
        // so runnables pair with ids in order: two quick calls queue 1 and 2, and the first
        // runnable to run takes 1.
        messageBoxId++;
        messageBoxIdList.add(messageBoxId);


        // The dialog shows this call's own text and buttons, however many calls come before it runs.
        mActivity.runOnUiThread(new Runnable()
        {
            
            public void run()
            {
                int id = 0;
                // If the queue is empty, the runnable falls back to the latest id.
                if (messageBoxIdList.size() == 0) {
                    Log.e("showMessageBox","messageBoxIdList.size() == 0");
                    id = messageBoxId;
                } else {
                    id = messageBoxIdList.elementAt(0);
                    messageBoxIdList.removeElementAt(0);
                }

                
        
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(mActivity);

                alt_bld.setMessage(msg);
                DialogOkListener okListener = new DialogOkListener(mGLView);
                okListener.mId = id; 
                alt_bld.setPositiveButton(btnOk, okListener);
                // An empty string for btnCancel leaves the dialog with only the OK button; any
                // other value, null included, adds a cancel button.
                if (null == btnCancel || !btnCancel.equals("")) {
                    DialogCancelListener cancelListener = new DialogCancelListener(mGLView);
                    cancelListener.mId = id;    
                    alt_bld.setNegativeButton(btnCancel, cancelListener);
                }
                // Back presses and taps outside the dialog do not dismiss it, so only its buttons
                // close it.
                alt_bld.setCancelable(false);
                AlertDialog alert = alt_bld.create();

                alert.setTitle(type);
                alert.show();
                Log.i("showMessageBox","showMessageBox 1 ret " + id);
            }
        });
        
        Log.i("showMessageBox","showMessageBox 2 ret " + messageBoxId);
        // Returns right after posting the runnable, before the dialog has been built or shown.
        return messageBoxId;
    }
  
    
    /**
     * Returns a language tag rather than a region. Simplified Chinese (zh_CN) becomes zh-Hans and
     * plain Japanese becomes ja; any other locale gives its language code, so en_US gives en and
     * ja_JP also gives ja through the last branch.
     */
    public String getCountryCode() {
        
        
        Locale systemLocale = mActivity.getResources().getConfiguration().locale;
        String language;

        if(systemLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
            language = "zh-Hans";
        }
        else if (systemLocale.equals(Locale.JAPANESE)){
            language = "ja";
        }

        else {
            language = systemLocale.getLanguage();
        }
        return language;
    }
    
    public int getAndroidOsVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    private boolean isHoneycomb() {
        // Can use static final constants like HONEYCOMB, declared in later versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }
    /**
     * Masks the size bits of screenLayout, so both large and xlarge screens count as tablets.
     */
    private boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isTablet()
    {

        // Requires API level 11 or above before checking the screen size.
        return isHoneycomb() && isTablet(mActivity);
    }   

    /**
     * Runs a synchronous GET on the calling thread and returns the whole body as a string; a
     * response with no entity, or any exception, gives the empty string.
     */
    public String connectHttpServerAndReceiveStringViaGet(String url) {
        String responseEntityStr = "";
        try {
            Log.d("connectHttpServerAndReceiveStringViaGet","conect url = " + url);
            HttpClient httpclientGet = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            HttpResponse responseGet = httpclientGet.execute(get);
            HttpEntity resEntityGet = responseGet.getEntity();
            if (resEntityGet != null) {
                responseEntityStr = EntityUtils.toString(resEntityGet);
                Log.d("connectHttpServerAndReceiveStringViaGet","response = " + responseEntityStr);
            }
        } catch (Exception e) {
            Log.e("connectHttpServerAndReceiveStringViaGet", e.toString());
            e.printStackTrace();
        }
        return responseEntityStr;
    }

    /**
     * Saves the body of a 200 response to saveFile under the app's private files directory and
     * returns true. A non-200 status, a path that resolves outside that directory, or any
     * exception returns false.
     */
    public boolean downloadFileFromUrlWrapper(String downUrl, String saveFile) {
        try {
            Log.d("downloadFileFromUrlWrapper","from" + downUrl);
            URL url = new URL(downUrl);

            //Open a connection to that URL.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Allows ten seconds to connect.
            conn.setConnectTimeout(10000);
            conn.setUseCaches(false);
            
            // getResponseCode sends the request, so the connect timeout applies here.
            if( conn.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                // get file path

                File f =mActivity.getApplicationContext().getFilesDir();
                // saveFile may name subdirectories, but they must already exist, or opening the
                // output stream throws and the method returns false.
                File file = new File(f + "/" + saveFile);
                if (!isInsideDir(f, file)) {
                    conn.disconnect();
                    Log.e("downloadFileFromUrlWrapper", "downloaded fail " + downUrl);
                    return false;
                }
                // The file and the response are closed, and the connection ended, also when the
                // copy fails.
                try (FileOutputStream fo = new FileOutputStream(file);
                     InputStream is = conn.getInputStream()) {
                    byte[] buffer = new byte[1024];
                    int offset = 0;
                    int downloaded_size = 0;
                    // The loop stops when read returns -1 at end of stream; the byte total is only
                    // logged.
                    while((offset = is.read(buffer)) > 0)  {
                        fo.write(buffer, 0, offset); 
                        downloaded_size += offset;
                    }          
                
                    Log.d("downloadFileFromUrlWrapper","downloaded " + downloaded_size);
                } finally {
                    conn.disconnect();
                }
                return true;
            }
            
            conn.disconnect();

        } catch (Exception e) {
            Log.e("downloadFileFromUrlWrapper", e.toString());
            e.printStackTrace();
        }

        Log.e("downloadFileFromUrlWrapper", "downloaded fail " + downUrl);
        return false;
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. Appending the separator keeps
     * the directory itself and a sibling such as files2 from counting. For example, saveFile
     * ../shared_prefs/x resolves outside files and is rejected.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base + File.separator);
    }
}
