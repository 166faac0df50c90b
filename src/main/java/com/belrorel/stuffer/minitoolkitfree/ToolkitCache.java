/*
 * A lazily created, app-wide key/value store. The map is built on the first cache call, getCache
 * returns null for a missing key or before anything is stored, and clear drops both the map and
 * the instance, so the next getInstance starts empty.
 */
package com.belrorel.stuffer.minitoolkitfree;

import java.util.HashMap;
import java.util.Map;

public class ToolkitCache {
	private static ToolkitCache instance;
	private Map<String, Object> cache;
	
	private ToolkitCache() {
		
	}
	
	public static ToolkitCache getInstance() {
		if(instance == null) {
			instance = new ToolkitCache();
		}
		
		return instance;
	}
	
	public void cache(String key, Object object) {
		if(cache == null) {
			cache = new HashMap<String, Object>();
		}
		
		cache.put(key, object);
	}
	
	public Object getCache(String key) {
		return cache == null ? null : cache.get(key);
	}
	
	public void clear() {
		if(cache != null) {
			cache.clear();
		}
		
		cache = null;
		instance = null;
	}
}
