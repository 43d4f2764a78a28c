/*
 * Lists the application property keys and marks, through the two flags from PropertyConstants,
 * whether each key is mandatory under isMandatoryTolino and under isMandatoryPartner. Each
 * constant is an anonymous body that overrides both methods with a fixed boolean, so the answer
 * depends only on the constant and never on state. m_id, URL_ACCESSTOKEN, URL_AUTHORIZATION,
 * SHOP_BASE and BOOKSHELF_URL are mandatory under both flags. URL_HANDSHAKE and
 * SHOP_RECOMMENDATION_BASE are mandatory only under isMandatoryPartner, and every other key is
 * optional under both.
 */
package com.meldalio.tolino.util.configuration.application;

import com.meldalio.tolino.util.configuration.common.PropertyConstants;

public enum AppPropertyConstants implements PropertyConstants {
	/**
	 * The lower-case name is kept as written: name() returns "m_id", and valueOf matches
	 * case-sensitively, so valueOf("M_ID") throws IllegalArgumentException.
	 */
	m_id {
		public boolean isMandatoryTolino() {
			return true;
		}
		public boolean isMandatoryPartner() {
			return true;
		}
	},
	URL_ACCESSTOKEN {
		public boolean isMandatoryTolino() {
			return true;
		}

		public boolean isMandatoryPartner() {
			return true;
		}
	},
	URL_AUTHORIZATION {
		public boolean isMandatoryTolino() {
			return true;
		}

		public boolean isMandatoryPartner() {
			return true;
		}
	},
	/**
	 * First key that is optional under both flags; adding or moving constants changes the
	 * ordinal() of every constant after it, which matters to anything that stores or compares
	 * ordinals rather than names.
	 */
	URL_REVOKETOKEN {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},

	CLIENT_ID {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	STRING_BRAND_NAME {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},

	USER_ID_KEY {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}

	},

	/**
	 * The four SKIN_ID_VALUE constants differ only by their suffix and share the same flags, both
	 * false.
	 */
	SKIN_ID_VALUE_DE {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	SKIN_ID_VALUE_EN {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	SKIN_ID_VALUE_IT {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	SKIN_ID_VALUE_NL {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},

	SKIN_ID_KEY {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	SCOPE {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	PROV_ID {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	/**
	 * SHOP_BASE and the BOOKSHELF_URL key after it return true from both methods, like the three
	 * keys at the top of the enum.
	 */
	SHOP_BASE {
		public boolean isMandatoryTolino() {
			return true;
		}

		public boolean isMandatoryPartner() {
			return true;
		}
	},
	BOOKSHELF_URL {
		public boolean isMandatoryTolino() {
			return true;
		}

		public boolean isMandatoryPartner() {
			return true;
		}
	},
	SHOP_START_PAGE {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	SHOP_LOGIN_URI {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	APP_SHOP_SEARCH_ENDPOINT {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	APP_SHOP_AUDIO_SEARCH_ENDPOINT {
		@Override
		public boolean isMandatoryTolino() {
			return false;
		}

		@Override
		public boolean isMandatoryPartner() {
			return false;
		}
	},
	APP_SHOP_SEARCH_API_KEY_HEADERFIELD {
		@Override
		public boolean isMandatoryTolino() {
			return false;
		}

		@Override
		public boolean isMandatoryPartner() {
			return false;
		}
	},
	APP_SHOP_SEARCH_API_KEY_VALUE {
		@Override
		public boolean isMandatoryTolino() {
			return false;
		}

		@Override
		public boolean isMandatoryPartner() {
			return false;
		}
	},
	URL_RESELLER_LOGO {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	URL_HELP_DE {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	URL_SHOP_HELP_DE {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	URL_SHOP_IMPRINT_DE {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	STRING_SUPPORT_CONTACT_DE {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	URL_MANUAL_DE {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	STRING_FACEBOOK_APP_ID {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	SHOP_INTEGRATION_TYPE {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	STRING_ARRAY_SLIDESHOW {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	MANDANT_ID_KEY {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	USER_AGENT {
		public boolean isMandatoryTolino() {
			return false;
		}

		public boolean isMandatoryPartner() {
			return false;
		}
	},
	/**
	 * From here on the two methods appear in the opposite order, with isMandatoryPartner first;
	 * the order of declarations inside a constant body has no effect.
	 */
	URL_SEARCH {
		public boolean isMandatoryPartner() {
			return false;
		}

		public boolean isMandatoryTolino() {
			return false;
		}
	},
	URL_SHARE {
		public boolean isMandatoryPartner() {
			return false;
		}

		public boolean isMandatoryTolino() {
			return false;
		}
	},
	/**
	 * The two flags differ here: isMandatoryPartner is true while isMandatoryTolino is false, so
	 * this key is required under one flag only.
	 */
	URL_HANDSHAKE {
		public boolean isMandatoryPartner() {
			return true;
		}

		public boolean isMandatoryTolino() {
			return false;
		}
	},
	PARTNER_MANDATOR_ID_KEY {
		public boolean isMandatoryPartner() {
			return false;
		}

		public boolean isMandatoryTolino() {
			return false;
		}
	},
	PARTNER_MANDATOR_ID_VALUE {
		public boolean isMandatoryPartner() {
			return false;
		}

		public boolean isMandatoryTolino() {
			return false;
		}
	},
	/**
	 * Mixes an unannotated isMandatoryPartner with an annotated isMandatoryTolino; both are
	 * overrides either way.
	 */
	URL_AUDIO_SEARCH {
		public boolean isMandatoryPartner() {
			return false;
		}

		@Override
		public boolean isMandatoryTolino() {
			return false;
		}
	},
	SHOP_START_AUDIO_PAGE {
		public boolean isMandatoryPartner() {
			return false;
		}

		@Override
		public boolean isMandatoryTolino() {
			return false;
		}
	},
	DEMO_USER_TOKEN {
		public boolean isMandatoryPartner() {
			return false;
		}

		@Override
		public boolean isMandatoryTolino() {
			return false;
		}
	},
	/**
	 * Mirrors URL_HANDSHAKE, being required under isMandatoryPartner and optional under
	 * isMandatoryTolino; these are the only two keys whose flags differ.
	 */
	SHOP_RECOMMENDATION_BASE {
		@Override
		public boolean isMandatoryTolino() {
			return false;
		}

		@Override
		public boolean isMandatoryPartner() {
			return true;
		}
	},
	STRING_CONTACT_EMAIL {
		@Override
		public boolean isMandatoryTolino() {
			return false;
		}

		@Override
		public boolean isMandatoryPartner() {
			return false;
		}
	},
	IS_MULTIMARKET {
		@Override
		public boolean isMandatoryTolino() {
			return false;
		}

		@Override
		public boolean isMandatoryPartner() {
			return false;
		}
	},
	/**
	 * Last constant; its body ends without a trailing semicolon, which Java allows because the
	 * enum declares no fields or methods after its constants.
	 */
	ONE_RESELLER_CONFIG_URL {
		@Override
		public boolean isMandatoryTolino() {
			return false;
		}

		@Override
		public boolean isMandatoryPartner() {
			return false;
		}
	}
}
