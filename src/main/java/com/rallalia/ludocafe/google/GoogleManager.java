/*
 * Creates a Google sign-in client with the default options and reports the sign-in activity's
 * outcome to the game as a googleSignIn notice.
 */
package com.rallalia.ludocafe.google;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.rallalia.ludocafe.JavaBridge;
import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.ReturnMsgType;

public class GoogleManager {
    /**
     * The sign-in activity must be started with this request code; onActivityResult ignores all
     * other codes.
     */
    public static final int RC_SIGN_IN = 9001;
    private GoogleSignInClient signInClient;

    /**
     * Needs MainActivity's instance to be set already; signInClient stays null until this runs.
     */
    public void InitGoogleSignIn() {
        signInClient = GoogleSignIn.getClient(MainActivity.getInstance(), GoogleSignInOptions.DEFAULT_SIGN_IN);
    }

    /** On the sign-in request code, tells the game the signed-in account's id, or that sign-in failed. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) return;
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        boolean success = task.isSuccessful();
        // On failure the id is null and is left out, so the game receives
        // {"msgType":"googleSignIn","success":false}.
        JavaBridge.sendNormal(ReturnMsgType.GOOGLE_SIGN_IN, "success", success, "id", success ? task.getResult().getId() : null);
    }
}
