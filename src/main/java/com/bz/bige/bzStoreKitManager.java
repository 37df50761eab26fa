/*
 * Serves as the base for in-app purchase backends: subclasses receive the app main object and the
 * GL view, then implement setup, availability, purchase requests and lifecycle hooks. They may
 * also override onResume, which does nothing by default.
 */
package com.bz.bige;

import android.opengl.GLSurfaceView;

public abstract class bzStoreKitManager {
    protected BigeMain mAppMain;
    protected GLSurfaceView mGLview = null;
    
    public bzStoreKitManager(BigeMain bigeMain, GLSurfaceView gl) {
        mAppMain = bigeMain;
        mGLview = gl;
    }
    
    public abstract void initStoreKit();
    public abstract boolean isCanUseStore();
    public abstract boolean requestPurchase(String productID);
    public abstract void onStart();
    public abstract void onStop();
    public abstract void onDestroy();
    public void onResume(){};
}
