/*
 * Keeps a single, lazily created list of three image host names. The list is copy-on-write, so
 * callers can iterate it while others change it.
 */
package app.image.cache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import media.store.BlogPrefs;

import com.quarorix.in.activity.QuarorixInApplication;

public class ImageHostList {
    private static ImageHostList instance;
    /**
     * getHosts returns this list itself, so any change one caller makes is seen by every other
     * caller.
     */
    private List<String> hosts = new CopyOnWriteArrayList<String>();

    private ImageHostList() {
        BlogPrefs preferences = new BlogPrefs(QuarorixInApplication.getInstance()
                .getApplication());
        hosts.add("img1.example");
        hosts.add("img2.example");
        hosts.add("img3.example");
    }

    public static synchronized ImageHostList getInstance() {
        if (instance == null) {
            instance = new ImageHostList();
        }
        return instance;
    }

    public List<String> getHosts() {
        return hosts;
    }
}
