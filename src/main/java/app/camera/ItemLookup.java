/*
 * Returns a group's layout at the given index, or null for group -1 or an index outside the list.
 */
package app.camera;

import android.content.Context;

import app.model.ImageInfo;

import java.util.List;

public class ItemLookup {

	public static ImageInfo getItem(Context context, int groupId, int index) {
		if ((-1 == groupId)) {

			return null;
		}
		List<ImageInfo> datas =  TemplateLayoutManager.getInstance(context).getLayouts(groupId);

		if (index < 0 || index >= datas.size()) {
			return null;
		}

		return datas.get(index);
	}
}
