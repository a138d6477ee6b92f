/*
 * Two web app settings are written into a new system configuration's attribute info and read back
 * through an IsolatedRegionSettings built from that configuration. A target holding only the first
 * setting is then merged with what was read. The merged actions are applied to the same attribute
 * info, and a fresh read finds one setting left. The messages list is shared by every apply and
 * merge step.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.content.pe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.IsolatedRegionSettings.WEBAPPTYPE;
import com.ibm.dba.swat.cp4ba.deployment.util.content.pe.IsolatedRegionSettings.WebAppSetting;
import com.ibm.dba.swat.cp4ba.tools.logging.SimpleLoggingImpl;

import filenet.vw.api.VWSystemConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Web application settings written into a configuration's attributes read back as the same
 * settings, and a deleted custom entry is gone from them.
 */
class IsolatedRegionSettingsTest
{
	@Test
	void appliedSettingsReadBackAndDeletedCustomEntryIsGone()
	{
		VWSystemConfiguration config = new VWSystemConfiguration();
		List<String> messages = new ArrayList<String>();
		// The first setting has no id and its default flag is true; the second carries id 101 and
		// the last two values, so the read-back covers an id-keyed custom entry.
		WebAppSetting navigator = new WebAppSetting(ACTION.ADD, "IBM Content Navigator", null, true, "https://localhost/navigator", null, null);
		WebAppSetting custom = new WebAppSetting(ACTION.ADD, "Custom", Integer.valueOf(101), false, "https://localhost/custom", "l", "s");
		// isEqual(null) is false for both, so a setting compared with no counterpart counts as
		// different.
		assertFalse(navigator.isEqual(null));
		assertFalse(custom.isEqual(null));
		navigator.applyAction(config.getAttributeInfo(), messages);
		custom.applyAction(config.getAttributeInfo(), messages);

		// Reading back indexes the settings by web app type and, for custom entries, by id: the
		// navigator entry is found under its type and the custom one under 101.
		IsolatedRegionSettings current = new IsolatedRegionSettings(config);
		assertEquals(2, current.webAppSettings.size());
		assertTrue(current.webAppSettingsByWebAppType.get(WEBAPPTYPE.WEBAPP_CONTENT_NAVIGATOR).isDefault);
		assertTrue(custom.isEqual(current.customWebAppSettingsById.get(Integer.valueOf(101))));

		// The target is built with true and lists only the navigator; after merging it differs
		// from current, and applying every target action leaves one setting, so the unlisted
		// custom entry is removed.
		IsolatedRegionSettings target = new IsolatedRegionSettings(true);
		target.addWebAppSetting(new WebAppSetting(ACTION.ADD, navigator));
		target.mergeWithCurrent(SimpleLoggingImpl.getDebugInstanceOnly(""), messages, current);
		assertFalse(IsolatedRegionSettings.areCurrentAndTargetIdentical(SimpleLoggingImpl.getDebugInstanceOnly(""), target, current));
		for (WebAppSetting setting : target.webAppSettings)
			setting.applyAction(config.getAttributeInfo(), messages);
		assertEquals(1, new IsolatedRegionSettings(config).webAppSettings.size());
	}
}
