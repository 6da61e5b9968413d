package com.selnorel.z815007320;

/**
 * Strips Minecraft colour and format codes from chat text.
 */
public class Util_Colours {
	/** Removes codes written with the section sign, such as "§a" or "§L". */
	public String removeTooltipColour(String text)
	{
		// The match ignores case, so "§L" goes too. Other pairs, such as "§z", stay.
		return text.replaceAll("(?i)§[0-9a-fk-or]", "");
	}

	/** Removes the same codes written with "&", as players type them. */
	public String removeRawTooltipColour(String text)
	{
		return text.replaceAll("(?i)&[0-9a-fk-or]", "");
	}
}
