// Stands in for Play services' Api (needs the Play services app): the token of an API added to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api {
}
