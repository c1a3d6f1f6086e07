/*
 * Fetches one page of the user's addresses on a worker thread. It sends the activity's offset and
 * page size, parses the consigns array with Gson and passes the list to ApplyConsignsTask on the
 * UI thread.
 */
package com.quarorix.in.activity;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarorix.in.entity.YinConsign;
import com.quarorix.in.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class LoadConsignsTask implements Runnable {
    final AddressManageActivity activity;
    final boolean isLoadMore;

    LoadConsignsTask(AddressManageActivity activity, boolean isLoadMore) {
        this.activity = activity;
        this.isLoadMore = isLoadMore;
    }

    @Override
    public void run() {
        // The list stays empty on any failure, so ApplyConsignsTask still runs and hides the
        // loading view.
        final List<YinConsign> consigns = new ArrayList<YinConsign>();
        Map bodyMap = new HashMap();
        bodyMap.put("method", "consigns");
        // The offset and limit are read from the activity's fields when the task runs.
        bodyMap.put("offset", "" + activity.pageIndex);
        bodyMap.put("limit", "" + activity.pageSize);
        String jsonResult = ActivityUtils.postDataToServerRefreshToken(activity, "show.api?", bodyMap);
        try {
            JSONObject myJson = new JSONObject(jsonResult);
            JSONObject meta = myJson.getJSONObject("meta");
            // A status other than 200 leaves the list empty. During load-more an empty list is
            // treated as the end of the data.
            if (meta.getInt("status") == 200) {
                JSONObject response = myJson.getJSONObject("response");
                Gson gson = new Gson();
                consigns.addAll((List<YinConsign>) gson.fromJson(response.getJSONArray("consigns").toString(),
                        new TypeToken<List<YinConsign>>() {
                        }.getType()));
            }
        } catch (Exception e) {
            // Errors are only logged, so a failed request looks the same as an empty page.
            Log.e(AddressManageActivity.TAG, "error: " + e);
        }
        // Adapter and view updates must happen on the UI thread, so the result is posted there.
        activity.runOnUiThread(new ApplyConsignsTask(this, consigns));
    }
}
