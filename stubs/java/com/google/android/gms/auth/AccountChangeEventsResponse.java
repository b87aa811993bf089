package com.google.android.gms.auth;

/**
 * Stand-in for Play services' AccountChangeEventsResponse, the answer to an account-changes query
 * (only passed through by the copied callbacks here).
 */
public class AccountChangeEventsResponse {
}
