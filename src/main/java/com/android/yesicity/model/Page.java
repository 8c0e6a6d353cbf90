package com.android.yesicity.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A page built from the raw JSON map {"current_page":n, "total_pages":n, listKey:[…]}, whatever the
 * list's key; each entry becomes a T through Gson, or stays the raw map when the element class is null.
 */
public class Page<T> {
	private List<T> modelList = new ArrayList<T>();
	private int page;
	private int totalPages;

	@SuppressWarnings("unchecked")
	public Page(Map<String, Object> raw, Class<T> elementType) {
		page = toInt(raw.get("current_page"));
		totalPages = toInt(raw.get("total_pages"));
		Gson gson = new Gson();
		for (Object entries : raw.values()) {
			if (entries instanceof List) {
				for (Object entry : (List<Object>) entries) {
					modelList.add(elementType == null ? (T) entry : gson.fromJson(gson.toJsonTree(entry), elementType));
				}
				break;
			}
		}
	}

	private static int toInt(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public List<T> getModelList() {
		return modelList;
	}

	public int getPage() {
		return page;
	}

	public int getTotalPages() {
		return totalPages;
	}
}
