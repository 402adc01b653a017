package com.google.android.gms.auth.api.signin;

/** Stand-in for the Google sign-in options. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
}
