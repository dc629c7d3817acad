package com.fendaria.cgm.activities;

import android.content.Context;

import java.util.Locale;

/**
 * Builds the locale part of website addresses from the app's current locale: the culture code
 * "en-US", the country code "US", and the path suffix "en-US/" that the website URLs end with.
 */
public final class WebUrlBuilder
{
	private WebUrlBuilder()
	{
	}

	private static String getCultureCode(Locale locale)
	{
		return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
	}

	public static String getCultureCode()
	{
		return getCultureCode(Locale.getDefault());
	}

	public static String getCountryCode()
	{
		return Locale.getDefault().getCountry();
	}

	/**
	 * Appended to a base URL that ends with "/": for an English (US) locale ".../faq/" becomes
	 * ".../faq/en-US/".
	 */
	public static String getLocalizedUrl(Context context)
	{
		return getCultureCode(context.getResources().getConfiguration().locale) + "/";
	}
}
