package com.google.android.gms.auth.api.signin;

/** Stand-in for the Google sign-in client; it starts no sign-in. */
public class GoogleSignInClient {
}
