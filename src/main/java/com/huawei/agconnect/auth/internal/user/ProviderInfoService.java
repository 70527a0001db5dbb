package com.huawei.agconnect.auth.internal.user;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Save and update provider data.
 */
class ProviderInfoService {

    /**
     * Each map is one provider, keyed by its "provider" entry. The list stays null until
     * setProviders or the first addProvider.
     */
    private List<Map<String, String>> providers;

    public ProviderInfoService() {
    }

    public List<Map<String, String>> getProviders() {
        return providers;
    }

    /**
     * Matches the provider whose "provider" value is the decimal text of providerType, so 12
     * matches "12". Unknown providers and empty keys are ignored; a null value is stored.
     */
    private void updateProvider(int providerType, String key, String value) {
        Map<String, String> providerInfo = findProvider(String.valueOf(providerType));
        if (providerInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(key)) {
            providerInfo.put(key, value);
        }
    }

    /**
     * Remove information of a provider.
     *
     * @param provider Provider name.
     */
    public void removeProvider(String provider) {
        Map<String, String> providerInfo = findProvider(provider);
        if (providers == null || providerInfo == null) {
            return;
        }
        // List.remove drops the first map equal to the one found.
        providers.remove(providerInfo);
    }

    /**
     * Get data of provider.
     *
     * @param provider Provider name.
     */
    public Map<String, String> findProvider(String provider) {
        if (provider == null || providers == null) {
            return null;
        }
        for (Map<String, String> map : providers) {
            if (provider.equals(map.get("provider"))) {
                return map;
            }
        }
        return null;
    }

    /**
     * Set all provider data.
     *
     * @param providers Provider data.
     */
    public void setProviders(List<Map<String, String>> providers) {
        // Keeps the caller's list itself, so later adds and removes change that list.
        this.providers = providers;
    }

    /**
     * Add provider data to the array.
     *
     * @param provider Provider data.
     */
    public void addProvider(Map<String, String> provider) {
        // An existing entry with the same name is replaced, so each name appears at most once. A
        // map with no "provider" is appended as is. A null map throws here.
        String providerName = provider.get("provider");
        if (providerName != null) {
            removeProvider(providerName);
        }
        if (providers == null) {
            providers = new ArrayList<>();
        }
        providers.add(provider);
    }

    /**
     * Update email of the providers array.
     *
     * @param email Email.
     */
    public void setEmail(String email) {
        // Only updates an existing "12" entry; it never creates one.
        this.updateProvider(12, "email", email);
    }

    /**
     * Update phone number of the providers array.
     *
     * @param phone Phone number.
     */
    public void setPhone(String phone) {
        this.updateProvider(11, "phone", phone);
    }
}
