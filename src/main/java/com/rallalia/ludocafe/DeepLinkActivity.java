/*
 * Receives a deep link, brings MainActivity to the front and finishes itself. The deepLinkParams
 * query value goes straight to MainActivity when that instance exists and reports isInit;
 * otherwise it is parked in deepLinkQuery for MainActivity.setInit(true) to deliver.
 */
package com.rallalia.ludocafe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class DeepLinkActivity extends Activity {
    public static String deepLinkQuery="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent linkIntent = getIntent();
        Uri uri = linkIntent.getData();
        String query = "";
        if (uri != null) {
            query = uri.getQuery();
        }
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        Log.e("DeepLinkActivity", "query1:"+query);

        String deepLinkParams = "deepLinkParams";
        String deepLinkParamstr = uri == null ? null : uri.getQueryParameter(deepLinkParams);
        // Cleared on every link, so an earlier undelivered value is dropped even when this link
        // carries none.
        deepLinkQuery="";
        if (deepLinkParamstr != null && deepLinkParamstr.length() > 0) {

            if (MainActivity.getInstance()!=null&&MainActivity.getInstance().isInit()){
                MainActivity.getInstance().onGetDeepLinkData(deepLinkParamstr);

            }else {
                // Kept until MainActivity finishes initialising
                deepLinkQuery=deepLinkParamstr;
            }


        }
        finish();

    }
}
