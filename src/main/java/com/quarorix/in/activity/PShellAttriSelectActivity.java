/*
 * Builds a vertical list of phone-case models from the current product's attribute groups, with
 * one header entry per brand. onCreate wires the RecyclerView to an adapter over the shared models
 * list and takes the product from saved state or the application. loadModels then fills that list,
 * reorders it with sortBrandsFirst and notifies the adapter. The receiver registered in onCreate
 * is released in onDestroy, and the product is saved for recreation.
 */
package com.quarorix.in.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.entity.PshellModel;
import com.quarorix.in.entity.YinAttrGroup;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.view.PshellModelAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the phone-case models of the current product grouped by brand, and closes without
 * animation when a "com.quarorix.in.pay" broadcast arrives.
 */
public class PShellAttriSelectActivity extends BaseTrackedActivity {
	private LinearLayoutManager layoutManager;
	RecyclerView recyclerView;
	private PshellModelAdapter adapter;
	/**
	 * The adapter holds this same list instance, so it must be changed in place and never
	 * reassigned, or notifyDataSetChanged would show nothing new.
	 */
	List<PshellModel> models = new ArrayList<PshellModel>();
	ProductInfo productInfo;
	/**
	 * Brands that already have a header entry in models.
	 */
	private Set<String> brandSet = new HashSet<String>();
	private TextView titleView;
	private TextView backView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.lofterin_pshell_select_layout);
		initNavBar();
		recyclerView = (RecyclerView) findViewById(ViewIds.recycler_pshell);

		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		adapter = new PshellModelAdapter(this, LayoutRes.lofterin_pshell_item, models, getIntent());
		recyclerView.setAdapter(adapter);

		// After recreation, the saved product is used in preference to whatever QuarorixInApplication
		// currently holds.
		if (savedInstanceState != null) {
			productInfo = (ProductInfo) savedInstanceState.getSerializable("productInfo");
		} else {
			productInfo = QuarorixInApplication.getInstance().getCurrentProduct().getProductInfo();
		}
		loadModels();
		IntentFilter filter = new IntentFilter("com.quarorix.in.pay");
		registerReceiver(payReceiver, filter);
		ActivityUtils.trackEvent("inpin_phonecasemodels_uv", false);
	}
	
	private void initNavBar() {
		titleView = (TextView) findViewById(ViewIds.nav_bar_title);
		backView = (TextView) findViewById(ViewIds.back_icon);
		titleView.setText("选择手机型号");
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private BroadcastReceiver payReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			overridePendingTransition(0, 0);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field after unregistering means a repeat call skips unregisterReceiver,
		// which throws IllegalArgumentException for a receiver that is no longer registered.
		if (payReceiver != null) {
			unregisterReceiver(payReceiver);
			payReceiver = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("productInfo", productInfo);
		super.onSaveInstanceState(outState);
	}

	private void loadModels() {
		// With no product there is nothing to list, so the screen backs out at once.
		if (productInfo == null) {
			onBackPressed();
			return;
		}
		List<YinAttrGroup> yinAttrGroup = productInfo.getYinAttrGroup();
		int size = yinAttrGroup.size();
		for (int i = 0; i < size; i++) {
			YinAttrGroup attrGroup = yinAttrGroup.get(i);
			PshellModel pm = new PshellModel();
			pm.setAttrid(attrGroup.getId());
			// Name entry 1 holds the brand and entry 0 the model, so every group needs at least
			// two names or get throws IndexOutOfBoundsException.
			pm.setBrand((String) ((Map) attrGroup.getYinAttrGroupNames().get(1)).get("value"));
			pm.setModel((String) ((Map) attrGroup.getYinAttrGroupNames().get(0)).get("value"));
			try {
				// Image entry 0 is the logo and entry 1 the background; malformed JSON or a short
				// array throws JSONException, leaving the URLs unset while the model is still
				// added.
				JSONArray array = new JSONArray(attrGroup.getAttrGroupImage());
				pm.setLogoUrl(((JSONObject) array.get(0)).getString("value"));
				pm.setBgUrl(((JSONObject) array.get(1)).getString("value"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only the first model of each brand gets a header, placed just before it; if cloning
			// fails the brand is not recorded, so its next model tries again.
			if (!brandSet.contains(pm.getBrand())) {
				// a copy with attrid -1 serves as the brand's header entry
				try {
					PshellModel clonedPshell = (PshellModel) pm.clone();
					clonedPshell.setAttrid(-1L);
					models.add(clonedPshell);
					brandSet.add(pm.getBrand());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			models.add(pm);
		}
		sortBrandsFirst();

		adapter.notifyDataSetChanged();
	}

	private void sortBrandsFirst() {
		List<PshellModel> brandedPshell = new ArrayList<PshellModel>();
		List<PshellModel> iphonePshell = new ArrayList<PshellModel>();
		// Removing at i shifts later items down, so i and size are both stepped back to re-check
		// that index; e.g. [S1 samsung, A1 apple, X1 other] on a Samsung device gives [S1, X1,
		// A1].
		for(int i = 0, size = models.size(); i < size; i++) {
			// Device-brand entries, headers included, move to the front and Apple entries to the
			// end; the rest keep their order.
			if (models.get(i).getBrand().equalsIgnoreCase(Build.BRAND)) {
				brandedPshell.add(models.remove(i));
			} else if (models.get(i).getBrand().equalsIgnoreCase("apple")) {
				iphonePshell.add(models.remove(i));
			} else {
				continue;
			}
			size--;
			i--;
		}
		models.addAll(0, brandedPshell);
		models.addAll(iphonePshell);
	}
}
