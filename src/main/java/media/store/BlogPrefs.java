/*
 * Wrapper over the private SharedPreferences file HTML_BLOG_PREFS for saving and reading strings
 * and for listening to changes. Each call opens the file again through the stored Context.
 */
package media.store;

import android.content.Context;
import android.content.SharedPreferences;

public class BlogPrefs {
    private Context mContext = null;
    private int mode = Context.MODE_PRIVATE;
    
    /**
     *BlogPrefs的构造函数 
     */
    public BlogPrefs(Context context) {
        mContext = context;
    }
    
    /**
     *字符串类型数据的保存 
     */
    public int saveString(String key, String value) {
        // Returns 0 after a synchronous commit, or -1 without writing anything when the key or the
        // value is null.
        int result = 0;
        
        if ((key != null) && (value != null)) {
            SharedPreferences settings = mContext.getSharedPreferences("HTML_BLOG_PREFS",
                    mode);     
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.commit(); 
        } else {
            result = -1;
        }
        
        return result;
    }
    
    /**
     * 读取字符串类型值
     */
    public String getString(String key, String def) {
        // A null key returns null, not def.
        String result = null;
        
        if (key != null) {
            SharedPreferences settings = mContext
                    .getSharedPreferences("HTML_BLOG_PREFS", mode);
            result = settings.getString(key, def);
            
            // A stored literal "null", in any letter case, is treated like a missing value and
            // replaced by def.
            if ((result == null) || result.equalsIgnoreCase("null")) {
                result = def;
            }
        }
        
        return result;
    }
    
    /**
     * 读取字符串
     */
    public String getStringValue(String key) {
        // Because the default is "null", a missing key comes back as the string "null", not as a
        // Java null.
        return getString(key, "null");
    }
    
    /**
     * 注册回调
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mContext.getSharedPreferences("HTML_BLOG_PREFS", mode).registerOnSharedPreferenceChangeListener(listener);
    }
}
