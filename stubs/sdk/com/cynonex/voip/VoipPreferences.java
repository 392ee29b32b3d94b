// Stand-in for the Cynonex VoIP SDK (not served): the SIP accounts saved on the device.
package com.cynonex.voip;

import android.content.SharedPreferences;

import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.CynonexVoipCoreException;
import com.cynonex.voip.core.CynonexVoipCoreFactory;
import com.cynonex.voip.core.CynonexVoipProxyConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SIP accounts, kept as a JSON array under "accounts" in the SDK's preferences file. A saved
 * account is registered at once and again each time the manager starts.
 */
public class VoipPreferences {
    private final SharedPreferences prefs;

    private VoipPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The accounts of the running manager, or null while none runs. */
    public static VoipPreferences getInstance() {
        SharedPreferences p = VoipSettings.prefs();
        return p == null ? null : new VoipPreferences(p);
    }

    private JSONArray accounts() {
        try {
            return new JSONArray(prefs.getString("accounts", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void save(JSONArray accounts) {
        prefs.edit().putString("accounts", accounts.toString()).commit();
    }

    public int getAccountCount() {
        return accounts().length();
    }

    /** The user name of account i, or null when there is none. */
    public String getAccountUsername(int i) {
        JSONObject account = accounts().optJSONObject(i);
        return account == null ? null : account.optString("username", null);
    }

    /** Deletes account i; its registration is cleared. */
    public void deleteAccount(int i) {
        JSONArray all = accounts();
        JSONObject gone = all.optJSONObject(i);
        if (gone == null) {
            return;
        }
        JSONArray kept = new JSONArray();
        for (int k = 0; k < all.length(); k++) {
            if (k != i) {
                kept.put(all.opt(k));
            }
        }
        save(kept);
        CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
        if (core != null) {
            for (CynonexVoipProxyConfig cfg : core.getProxyConfigList()) {
                if (gone.optString("username").equals(cfg.getUserName()) && gone.optString("domain").equals(cfg.getDomain())) {
                    core.removeProxyConfig(cfg);
                }
            }
        }
    }

    /** Forgets the proxy saved with the accounts of a domain. */
    public void clearProxy(String domain) {
        JSONArray all = accounts();
        for (int k = 0; k < all.length(); k++) {
            JSONObject account = all.optJSONObject(k);
            if (account != null && account.optString("domain").equals(domain)) {
                account.remove("proxy");
            }
        }
        save(all);
    }

    void registerSavedAccounts(CynonexVoipCore core) {
        JSONArray all = accounts();
        for (int k = 0; k < all.length(); k++) {
            register(core, all.optJSONObject(k));
        }
    }

    private static void register(CynonexVoipCore core, JSONObject account) {
        if (account == null) {
            return;
        }
        CynonexVoipCoreFactory factory = CynonexVoipCoreFactory.instance();
        String user = account.optString("username");
        String domain = account.optString("domain");
        core.addAuthInfo(factory.createAuthInfo(user, account.optString("password"), null, domain));
        core.addProxyConfig(factory.createProxyConfig(user, domain, account.optString("proxy", null),
                account.optInt("expires", 3600)));
    }

    /** Builds an account and saves it (which registers it) on the given core. */
    public static class AccountBuilder {
        private final CynonexVoipCore core;
        private final JSONObject account = new JSONObject();

        public AccountBuilder(CynonexVoipCore core) {
            this.core = core;
        }

        private AccountBuilder with(String key, String value) {
            try {
                account.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(key, e);
            }
            return this;
        }

        public AccountBuilder setUsername(String username) {
            return with("username", username);
        }

        public AccountBuilder setDomain(String domain) {
            return with("domain", domain);
        }

        public AccountBuilder setPassword(String password) {
            return with("password", password);
        }

        public AccountBuilder setDisplayName(String displayName) {
            return with("displayName", displayName);
        }

        /** Registration period in seconds. */
        public AccountBuilder setExpires(String expires) {
            return with("expires", expires);
        }

        /** The outbound proxy as "host:port". */
        public AccountBuilder setProxy(String proxy) {
            return with("proxy", proxy);
        }

        /** Saves the account and registers it; throws when the core is not the running one. */
        public void saveNewAccount() throws CynonexVoipCoreException {
            VoipPreferences preferences = getInstance();
            if (core == null || preferences == null || core != CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull()) {
                throw new CynonexVoipCoreException("The core is not running");
            }
            JSONArray all = preferences.accounts();
            all.put(account);
            preferences.save(all);
            register(core, account);
        }
    }
}
