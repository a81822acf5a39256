package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (not served by any registry here): a plain token handed
 * to GoogleApiClient.Builder.addApi.
 */
public class Api {
}
