/*
 * Replacement for Google's consent SDK (com.google.ads.consent), which no package registry serves:
 * the consent statuses an app can hold.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    /** The user has not chosen yet. */
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
