/*
 * Drives three linked wheels (province, city, district) from a JSON object whose "province" key
 * holds an array of names, whose "city" object maps each province name to its cities, and whose
 * "district" object maps "province-city" keys to districts. loadData must run before any getter or
 * setter that touches the wheels, because it looks them up under rootView and fills the three
 * lists. Turning the province wheel reloads both lower lists and resets both lower wheels to 0.
 * Turning the city wheel reloads only districts. Every wheel change then reports names and indexes
 * to the registered listener, and the change handlers replace the shared lists in place.
 */
package com.quarorix.in.view.pickview;

import android.view.View;

import app.resources.ViewIds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressPicker {
	/**
	 * View searched by id for the three wheels inside loadData, so a replacement set through
	 * setRootView only counts if it happens before loadData.
	 */
	private View rootView;
	private OnAddressSelectedListener listener;
	private WheelView provinceWheel, cityWheel, districtWheel;
	/**
	 * Each list's positions match the positions of the wheel at the same level, so a wheel index
	 * is always read against the list loaded for the current higher-level choices.
	 */
	private ArrayList<String> provinces = new ArrayList<String>();
	private ArrayList<String> cities = new ArrayList<String>();
	private ArrayList<String> districts = new ArrayList<String>();
	private JSONObject addressData;
	/**
	 * Copied into every wheel only inside loadData; values set afterwards reach the wheels only
	 * when loadData runs again. The same holds for textSize.
	 */
	private int visibleItems = -1;
	private int textSize;

	public AddressPicker(View rootView) {
		this.rootView = rootView;
		setRootView(rootView);
	}

	/**
	 * 获取所选地区的省、市、区
	 */
	public String[] getSelectedItems() {
		// Looks each wheel position up in its list; throws if loadData has not run or a list is
		// empty, for example a city with no district entry.
		return new String[] {
				provinces.get(provinceWheel.getCurrentItem()),
				cities.get(cityWheel.getCurrentItem()),
				districts.get(districtWheel.getCurrentItem()) };
	}

	public void setListener(OnAddressSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Raw wheel positions with no list lookup; the wheels exist only after loadData.
	 */
	public int[] getSelectedIndexes() {
		return new int[] { provinceWheel.getCurrentItem(),
				cityWheel.getCurrentItem(), districtWheel.getCurrentItem() };
	}

	/**
	 * 设置内容所在的view
	 * 
	 * @param rootView
	 */
	public void setRootView(View rootView) {
		this.rootView = rootView;
	}

	/**
	 * Preloads the first province's data: loadProvinces throws on an empty province list, and
	 * cities.get(0) needs that province to have at least one city.
	 */
	public void loadData(JSONObject data) {
		this.addressData = data;
		provinces = loadProvinces();
		cities = loadCities(provinces.get(0));
		districts = loadDistricts(provinces.get(0), cities.get(0));
		provinceWheel = (WheelView) rootView.findViewById(ViewIds.options1);
		provinceWheel.setAdapter(new ArrayWheelAdapter<String>(provinces, 4));
		provinceWheel.setCurrentItem(0);

		cityWheel = (WheelView) rootView.findViewById(ViewIds.options2);
		cityWheel.setAdapter(new ArrayWheelAdapter<String>(cities));
		cityWheel.setCurrentItem(cityWheel.getCurrentItem());

		districtWheel = (WheelView) rootView.findViewById(ViewIds.options3);
		districtWheel.setAdapter(new ArrayWheelAdapter<String>(districts));
		districtWheel.setCurrentItem(districtWheel.getCurrentItem());

		// Text size and visible count are copied only after the adapters are set.
		provinceWheel.textSize = textSize;
		cityWheel.textSize = textSize;
		districtWheel.textSize = textSize;
		provinceWheel.visibleItems = visibleItems;
		cityWheel.visibleItems = visibleItems;
		districtWheel.visibleItems = visibleItems;

		OnWheelChangedListener provinceListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Order matters: the new city list is loaded first, so the district key below is
				// built from the first city of the newly chosen province.
				cities = loadCities(provinces.get(provinceWheel
						.getCurrentItem()));
				cityWheel.setAdapter(new ArrayWheelAdapter<String>(cities));
				cityWheel.setCurrentItem(0);

				districts = loadDistricts(
						provinces.get(provinceWheel.getCurrentItem()),
						cities.get(0));
				districtWheel.setAdapter(new ArrayWheelAdapter<String>(districts));
				districtWheel.setCurrentItem(0);
				// The listener gets names first, then the three indexes.
				if (listener != null) {
					listener.onItemsSelected(
							provinces.get(provinceWheel.getCurrentItem()),
							cities.get(cityWheel.getCurrentItem()),
							districts.get(districtWheel.getCurrentItem()));
					listener.onIndexesSelected(
							provinceWheel.getCurrentItem(),
							cityWheel.getCurrentItem(),
							districtWheel.getCurrentItem());
				}
			}
		};

		OnWheelChangedListener cityListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Keeps the province and rebuilds districts from the "province-city" key of the
				// newly chosen city.
				districts = loadDistricts(
						provinces.get(provinceWheel.getCurrentItem()),
						cities.get(cityWheel.getCurrentItem()));
				districtWheel.setAdapter(new ArrayWheelAdapter<String>(districts));
				districtWheel.setCurrentItem(0);
				if (listener != null) {
					listener.onItemsSelected(
							provinces.get(provinceWheel.getCurrentItem()),
							cities.get(cityWheel.getCurrentItem()),
							districts.get(districtWheel.getCurrentItem()));
					listener.onIndexesSelected(
							provinceWheel.getCurrentItem(),
							cityWheel.getCurrentItem(),
							districtWheel.getCurrentItem());
				}
			}
		};

		// Changing the district loads nothing and only reports the current choice.
		OnWheelChangedListener districtListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (listener != null) {
					listener.onItemsSelected(
							provinces.get(provinceWheel.getCurrentItem()),
							cities.get(cityWheel.getCurrentItem()),
							districts.get(districtWheel.getCurrentItem()));
					listener.onIndexesSelected(
							provinceWheel.getCurrentItem(),
							cityWheel.getCurrentItem(),
							districtWheel.getCurrentItem());
				}
			}
		};

		provinceWheel.setOnWheelChangedListener(provinceListener);
		cityWheel.setOnWheelChangedListener(cityListener);
		districtWheel.setOnWheelChangedListener(districtListener);
	}

	public void setVisibleItems(int visibleItems) {
		this.visibleItems = visibleItems;
	}

	public ArrayList<String> loadProvinces() {
		ArrayList<String> ret = new ArrayList<String>();
		try {
			// Each element is cast to String; a missing "province" key is only printed and leaves
			// the list empty, which the check below turns into an exception.
			JSONArray array = addressData.getJSONArray("province");
			for (int i = 0; i < array.length(); i++) {
				ret.add((String) array.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty or missing province array stops loading with a NullPointerException carrying a
		// message.
		if (ret.size() == 0)
			throw new NullPointerException("provinces is null");
		return ret;
	}

	public ArrayList<String> loadCities(String provinceName) {
		ArrayList<String> ret = new ArrayList<String>();
		try {
			// An unknown province name raises JSONException, which is printed, and an empty list
			// is returned.
			JSONArray array = addressData.getJSONObject("city").getJSONArray(
					provinceName);
			for (int i = 0; i < array.length(); i++) {
				ret.add((String) array.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public ArrayList<String> loadDistricts(String provinceName, String cityName) {
		ArrayList<String> ret = new ArrayList<String>();
		try {
			// Keys join the names with a dash: province "A" and city "B" look up "A-B".
			JSONArray array = addressData.getJSONObject("district")
					.getJSONArray(provinceName + "-" + cityName);
			for (int i = 0; i < array.length(); i++) {
				ret.add((String) array.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 设置三级联动的初始位置
	 * 
	 * @param option1
	 *            一级联动数据位置
	 * @param option2
	 *            二级联动数据位置
	 * @param option3
	 *            三级联动数据位置
	 */
	public void setSelectedIndexes(int option1, int option2, int option3) {
		// Sets positions in province, city, district order without reloading any list.
		provinceWheel.setCurrentItem(option1);
		cityWheel.setCurrentItem(option2);
		districtWheel.setCurrentItem(option3);
	}

	/**
	 * 设置三级滚轮初始地址的名字
	 * 
	 * @param province
	 *            一级地址名
	 * @param city
	 *            二级地址名
	 * @param district
	 *            三级地址名
	 */
	public void setSelectedItems(String province, String city, String district) {
		// Each lookup uses the list loaded by the previous step, so the city is searched among the
		// requested province's cities only when that province was found.
		int provinceIndex = provinces.indexOf(province);
		if (provinceIndex != -1) {
			cities = loadCities(province);
		}
		int cityIndex = cities.indexOf(city);
		if (cityIndex != -1) {
			districts = loadDistricts(province, city);
		}
		int districtIndex = districts.indexOf(district);
		// If any name is missing, falls back to the first province and its first city, rebuilds
		// both lower adapters and selects 0, 0, 0.
		if (provinceIndex == -1 || cityIndex == -1 || districtIndex == -1) {
			cities = loadCities(provinces.get(0));
			cityWheel.setAdapter(new ArrayWheelAdapter<String>(cities));
			districts = loadDistricts(provinces.get(0), cities.get(0));
			districtWheel.setAdapter(new ArrayWheelAdapter<String>(districts));
			setSelectedIndexes(0, 0, 0);
			return;
		}
		setSelectedIndexes(provinceIndex, cityIndex, districtIndex);
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * 选择地址
	 */
	interface OnAddressSelectedListener {
		/**
		 * Called right after onItemsSelected on each wheel change, with the three wheel positions.
		 */
		void onIndexesSelected(int option1, int option2, int option3);

		/**
		 * Receives the selected province, city and district names.
		 */
		void onItemsSelected(String option1, String option2, String option3);
	}
}
