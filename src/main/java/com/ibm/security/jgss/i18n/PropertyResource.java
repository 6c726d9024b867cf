package com.ibm.security.jgss.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the messages of the package in its general message bundle.
 */
public class PropertyResource {

	/**
	 * A missing bundle makes getBundle throw here, so the class fails to initialize.
	 */
	private static final PropertyResource general =
		new PropertyResource(ResourceBundle.getBundle("com.ibm.security.jgss.i18n.General"));

	private final ResourceBundle bundle;

	private PropertyResource(ResourceBundle bundle)
	{
		this.bundle = bundle;
	}

	/**
	 * @return the shared instance over the general message bundle.
	 */
	public static PropertyResource getGeneralInstance()
	{
		return general;
	}

	/**
	 * @param key the key of the message.
	 * @return the message for the key, or the key itself where the bundle has none.
	 */
	public String getString(String key)
	{
		try {
			// A null key throws NullPointerException, which this catch does not handle.
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
