/*
 * Manages a "lomo" folder under the app's external files directory, whose path is worked out once
 * and kept in a static field. It creates that folder, lists it, deletes trees in two ways, and
 * clears the cache on a background thread, which also removes a "lomothumb" folder. Callers run
 * ensureCacheDir before writing under getCacheDir.
 */
package com.quarorix.in.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quarorix.in.activity.QuarorixInApplication;

import java.io.File;

public class CacheFileUtils {
	
	private static String cacheDir;
	
    /**
     * Does nothing when external storage is unavailable. The cache folder itself is deleted
     * (deleteSelf is true), so ensureCacheDir must run before the next write.
     */
    public static void clearCacheInBackground(final Context context) {
    	
    	boolean available = CacheFileUtils.isExternalStorageAvailable(context);
    	if(available){
    		new Thread(new Runnable() {
    			public void run() {
    				CacheFileUtils.deleteFile(CacheFileUtils.getCacheDir(), true);
    				
    				File newThumbDir = new File(context.getExternalFilesDir(null), "lomothumb");
    				if(newThumbDir.exists()){
    					CacheFileUtils.deleteFile(newThumbDir.getAbsolutePath(), true);
    				}
    			};
    		}).start();
    	}
    }
    
    public static void ensureCacheDir() {
    	createDirectory(getCacheDir());
    }

    /**
     * Returns null when the directory is missing; listFiles can also return null.
     */
    public static File[] listFilesIn(String dir) {
    	File file = new File(dir);
    	if(file.exists()){
    		return file.listFiles();
    	}
    	
    	return null;
    }
    
    /**
     * The mkdirs result is ignored and the directory state is checked afterwards, so a folder made
     * by another caller in the meantime still passes. A plain file at that path throws.
     */
    private static void createDirectory(String dir) {
        File file = new File(dir);
        if ( file.exists() && file.isDirectory() ) {
            return;
        }
        file.mkdirs();
        if (!file.isDirectory()) {
            throw new IllegalStateException( "Couldn't create directory: " + dir);
        }
    }
    
    /**
     * The context is cast to Activity to show the alert, so callers must pass an Activity.
     */
    public static boolean isExternalStorageAvailable(Context context) {
    	File externalSavePath = context.getExternalFilesDir(null);
    	if(externalSavePath == null){
    		ActivityUtils.showAlertDialog((Activity)context, "getExternalFilesDir", "getExternalFilesDir null");
    		return false;
    	}
    	
		return true;	
	}
    
    /**
     * 
     * @param path The file or directory to delete.
     * @param deleteSelf <p>True: if <code>path</code> argument is a file, or a directory 
     * and directory be deleted. 
     * </p>
     * <p>False: if <code>path</code> argument is a directory and only files or directories in it will be deleted.</p>
     * 
     */
    public static void deleteFile(String path, boolean deleteSelf) {
    	// Depth-first: children are always deleted with deleteSelf true before the directory
    	// itself. If a directory can't be listed, the method returns and leaves it in place.
    	File file = new File(path);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null)
				return;
			for (int i = 0; i < files.length; i++) {
				deleteFile(files[i].toString(), true);
			}
		}
		if(deleteSelf){
			boolean result = file.delete();
			Log.d("LomoFileUtil", "Delete result: " + result + " for file: " + path);
		}
    }
    
    /**
     * Unlike deleteFile, it returns early for an empty or missing path and always removes the
     * root.
     */
    public static void deleteRecursively(String path){
    	if(TextUtils.isEmpty(path)){
    		return;
    	}
    	File file = new File(path);
		if (!file.exists())
			return;
		if (file.isDirectory()) {
			String[] files = file.list();
			for (int i = 0; i < files.length; i++) {
				deleteRecursively(path+File.separator+files[i]);
			}
		}
		file.delete();
    }
    
    
    /**
     * Computed on first call from the application's external files directory and cached after
     * that.
     */
    public static String getCacheDir(){
    	if(cacheDir == null){
    		File externalDir = QuarorixInApplication.getInstance().getApplication().getExternalFilesDir(null);
        	cacheDir = new File(externalDir, "lomo").getAbsolutePath();
    	}
    	return cacheDir;
    }
    
    public static String getCachePath(String fileName){
    	return getCacheDir() + File.separator + fileName;
    }
    

}
