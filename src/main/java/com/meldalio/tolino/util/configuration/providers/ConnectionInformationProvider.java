/*
 * Describes the client device for connection requests. It combines a fixed OS tag with the app
 * version, a hardware type built from system properties, the mandator id and bookshelf URL from
 * ApplicationProperties, and a device id. Debug Tolino builds can replace the hardware type and
 * device id with values from OverriddenPropertiesProvider. Getters that read ApplicationProperties
 * catch IllegalStateException and return an empty string, so they can run before the configuration
 * is loaded.
 */
package com.meldalio.tolino.util.configuration.providers;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.configuration.application.AppPropertyConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.application.util.SystemPropertiesProxy;
import com.meldalio.tolino.util.configuration.common.ConnectionInformation;

public class ConnectionInformationProvider implements ConnectionInformation {

	public final static String CLIENT_TYPE_OS = "ARGON";

	@Override
	public String getClientType() {
		final String clientType = CLIENT_TYPE_OS + "_" + BuildConfigHolder.VERSIONNAME;
		return clientType;
	}

	@Override
	public String getHardwareName() {
		return CLIENT_TYPE_OS;
	}

	@Override
	public String getHardwareType() {
		if (BuildConfigHolder.DEBUG && BrandHelper.isTolino()) {
			String hardwareType = OverriddenPropertiesProvider.getOverriddenProperty("hardwareType");
			if (hardwareType != null) {
				return hardwareType;
			}
		}

		// Each part is trimmed and its spaces become underscores, and a missing property yields
		// "unknown". For example, model "Vision 4" with number "A1" gives "Vision_4_A1_1".
		final String model = SystemPropertiesProxy.get(Globals.getApplicationContext(), "ro.product.model", "unknown").trim().replace(" ", "_");
		final String name = SystemPropertiesProxy.get(Globals.getApplicationContext(), "ro.product.number", "unknown").trim().replace(" ", "_");
		final String hardwareType = model + "_" + name + "_" + "1";
		return hardwareType;
	}

	@Override
	public String getMandatorId() {
		String mid = "";
		try {
			mid = ApplicationProperties.getInstance().getProperty(AppPropertyConstants.m_id);
		} catch (IllegalStateException e) {
			Logger.d("Couldnt retrieve mid, because the config is not loaded yet, ignoring");
		}
		return mid;
	}

	@Override
	public String getUniqueDeviceId() {
		String uniqueDeviceId;
		if (BuildConfigHolder.DEBUG && BrandHelper.isTolino()) {
			uniqueDeviceId = OverriddenPropertiesProvider.getOverriddenProperty("uniqueDeviceId");
			if (uniqueDeviceId != null) {
				return uniqueDeviceId;
			}
		}
		// An OS-provided uuid wins and is returned unchanged. Only when it is absent does the code
		// fall back to the Wi-Fi MAC address.
		final String systemUid = SystemPropertiesProxy.get(Globals.getApplicationContext(), "ro.device.uuid", "unknown");
		if (systemUid != null && !systemUid.equals("unknown")) {
			// we have a unique device uid given by the os - just return this
			uniqueDeviceId = systemUid;
		} else {
			final WifiManager manager = (WifiManager) Globals.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			final WifiInfo wifiInfo = manager.getConnectionInfo();
			uniqueDeviceId = wifiInfo.getMacAddress();
			if (uniqueDeviceId == null) {
				// When Wi-Fi is off, it is switched on just long enough to read the address again
				// and then switched off. When Wi-Fi is already on, no retry is made and no_id is
				// used.
				if (!manager.isWifiEnabled()) {
					// Turn wifi on to get the macAddress.
					manager.setWifiEnabled(true);
					uniqueDeviceId = manager.getConnectionInfo().getMacAddress();
					manager.setWifiEnabled(false);
					if (uniqueDeviceId == null) {
						uniqueDeviceId = "no_id";
						Logger.e("Eror: couldn't get a unique deviceId.");
					}
				} else {
					uniqueDeviceId = "no_id";
					Logger.e("Eror: couldn't get a unique deviceId.");
				}
			}
			// Colons become dots, so "aa:bb:cc" turns into "aa.bb.cc". "no_id" passes through
			// unchanged.
			uniqueDeviceId = uniqueDeviceId.replace(":", ".");
		}
		return uniqueDeviceId;
	}

	@Override
	public String getUrlMeshHost() {
		String url = "";
		try {
			url = ApplicationProperties.getInstance().getUrlBookshelf();
		} catch (IllegalStateException e) {
			Logger.d("Could not retrieve bosh url because config was not loaded yet, ignoring");
		}
		return url;
	}
}
