/*
 * Enumerates the environment property keys and, for each key, whether it must be present for the
 * Tolino brand and for partner brands. Every constant overrides both flags declared by
 * PropertyConstants.
 */
package com.meldalio.tolino.util.configuration.environment;

import com.meldalio.tolino.util.configuration.common.PropertyConstants;

public enum EnvironmentConstants implements PropertyConstants {

	/**
	 * Required only for the Tolino brand, so partner builds may leave it out.
	 */
	CONFIG_URL {
		@Override
		public boolean isMandatoryTolino() {
			return true;
		}

		@Override
		public boolean isMandatoryPartner() {
			return false;
		}
	},

	PING_URL {
		@Override
		public boolean isMandatoryTolino() {
			return true;
		}

		@Override
		public boolean isMandatoryPartner() {
			return true;
		}
	},
	/**
	 * Like CONFIG_URL, this key is required for Tolino but optional for partners.
	 */
	MUSIC_SHOP_URL {
		@Override
		public boolean isMandatoryTolino() {
			return true;
		}

		@Override
		public boolean isMandatoryPartner() {
			return false;
		}
	},

	URL_HANDSHAKE {
		@Override
		public boolean isMandatoryTolino() {
			return true;
		}

		@Override
		public boolean isMandatoryPartner() {
			return true;
		}
	};

}
