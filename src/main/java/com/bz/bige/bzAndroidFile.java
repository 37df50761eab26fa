/*
 * Reads assets packaged with the app through the AssetManager given at construction. One method
 * only tests whether an asset can be opened. The other loads a whole asset into a byte array and
 * records its length in a field that getFileSize reports, so the size always belongs to whichever
 * load ran last.
 */
package com.bz.bige;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class bzAndroidFile {
    
    private AssetManager mAm;

    public bzAndroidFile(AssetManager am) {
        mAm = am;
    }
    /**
     * Opening the asset is the test: any exception from open, not only a missing file, yields
     * false, and the stream opened for the check is closed again.
     */
    public boolean isExistAssetFile(String filename) {
        
        InputStream is = null;
        boolean bRet = true;
        try {
            is = mAm.open(filename);
            
        } catch (Exception e) {
            bRet = false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    Log.e("bzAndroidFile","loadTexture::InputStream.close error: " + e1.getMessage());
                }
            }
        }
        return bRet;
    }
    
    private int fileSize = -1;
    /**
     * Returns null on an IOException, and the recorded size then stays -1; an empty asset gives a
     * zero-length array and a size of 0.
     */
    public byte[] getFileData(String filename) {
        
        byte[] retValue = null;
        InputStream is = null;
        try {
            // Reset before opening so a failed open or read leaves -1 instead of the previous
            // file's size.
            fileSize = -1;
            is = mAm.open(filename, AssetManager.ACCESS_BUFFER);
                
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];

                // Read data from input and write out to a byte stream
                int len;
                // read returns -1 only at end of stream, so a chunk of 0 bytes does not stop the
                // loop.
                while ((len = is.read(buffer)) >= 0) {
                    bao.write(buffer, 0, len);
                }

                // Convert the byte stream to byte array
                retValue = bao.toByteArray();
                fileSize = retValue.length;


        } catch (IOException e) {
            Log.e("bzAndroidFile","open error " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    Log.e("bzAndroidFile","loadTexture::InputStream.close error: " + e1.getMessage());
                }
            }
        }
        return retValue;
    }

    public int getFileSize() {
        return fileSize;
    }
}
