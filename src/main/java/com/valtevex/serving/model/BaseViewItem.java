/*
 * Base for list-row models: a type code, request flags and a map, with updateData calling the
 * OnInitMap hook that subclasses override.
 */
package com.valtevex.serving.model;

import java.util.Map;

public class BaseViewItem {

	public int Type = 0;
	public boolean hasReqData = false;
	public boolean isReqOk = false;
	public Map<Integer, ?> mMap;

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		this.Type = type;
	}

	public Map<Integer, ?> getmMap() {
		return mMap;
	}

	public void setmMap(Map<Integer, ?> mMap) {
		this.mMap = mMap;
	}

	protected void OnInitMap() {
	}

	public void updateData() {
		OnInitMap();
	}
}
