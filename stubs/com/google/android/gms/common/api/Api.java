package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (the served client needs the Play services app, which the
 * host lacks): a plain token handed to GoogleApiClient.Builder.addApi.
 */
public class Api {
}
