// Stand-in for the asset platform's preferences: each one is the Java system property named
// COMPONENT.KEY.NAME, so a run sets them before the classes that read them load.
package com.artesia.common.prefs;

import java.util.HashMap;
import java.util.Map;

public class Preferences
{
	public static String getPreference(String component, String key, String name)
	{
		return System.getProperty(component + "." + key + "." + name);
	}

	public static String getPreference(String component, String key, String name, String defaultValue)
	{
		return System.getProperty(component + "." + key + "." + name, defaultValue);
	}

	public static int getIntPreference(String component, String key, String name, int defaultValue)
	{
		String value = getPreference(component, key, name);
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	/** The names and values under one component and key; null when there are none. */
	public static Map<String, Object> getAllPreferences(String component, String key)
	{
		String prefix = component + "." + key + ".";
		Map<String, Object> preferences = new HashMap<>();
		for (String property : System.getProperties().stringPropertyNames())
		{
			if (property.startsWith(prefix))
				preferences.put(property.substring(prefix.length()), System.getProperty(property));
		}
		return preferences.isEmpty() ? null : preferences;
	}
}
