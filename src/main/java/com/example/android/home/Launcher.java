/*
 * Application-wide holder that creates a single AppData and a single SaveHelper the first time
 * each is requested, and stores the current small and large tile sizes. Other classes reach it by
 * casting the application context. deleteSaveHelper drops the cached SaveHelper, so the next
 * getSaveHelper call builds a fresh one.
 */
package com.example.android.home;

import android.app.Application;

import com.zenranix.androse.AppData;

public class Launcher extends Application {

    private final  boolean isPro = false;

    private  AppData mAppData;    
    private  SaveHelper mSaveHelper;
    
    public boolean isPro(){
        return isPro;
    }
    
    public AppData getAppData(){
        if(mAppData == null){
            mAppData = new AppData(this);
        }
        return mAppData;
    }
    
    /**
     * Both sizes stay 0 until setTileSize is called.
     */
    private  int smallSize;
    private  int largeSize;
    
    public void setTileSize(int size, int largesize){
        this.smallSize = size;
        this.largeSize = largesize;
    }
    
    public int getSmallSize(){
        return this.smallSize;
    }
    
    public int getLargeSize(){
        return this.largeSize;
    }
    
    public SaveHelper getSaveHelper(){
        if(mSaveHelper == null){
        	mSaveHelper = new SaveHelper(this);
        }
        return mSaveHelper;
    }
    
    public void deleteSaveHelper(){
        mSaveHelper = null;
    }
}
