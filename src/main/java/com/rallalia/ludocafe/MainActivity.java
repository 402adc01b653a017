/*
 * Hosts the Unity player as the app's only screen and bridges native services to the game.
 * onCreate builds the player, then the share, Facebook and Google managers and a platform and
 * reporter pair chosen by the packageType string resource. It lays a splash image over the player
 * until postPlatformInfo hides it. Messages to the game are JSON objects with a returnFunStr and a
 * data object, sent through UnityPlayer.UnitySendMessage to the receiver named in JavaBridge.
 * Lifecycle, input, memory and configuration callbacks are forwarded to the player, while the
 * static deepLinkQuery lets DeepLinkActivity hand over a link that arrives before setInit(true).
 */
package com.rallalia.ludocafe;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rallalia.dominocafe.R;
import com.rallalia.ludocafe.enums.LogType;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.enums.PackageType;
import com.rallalia.ludocafe.enums.ReturnMsgType;
import com.rallalia.ludocafe.facebook.FacebookManager;
import com.rallalia.ludocafe.google.GoogleManager;
import com.rallalia.ludocafe.login.ILogin;
import com.rallalia.ludocafe.msg.CSharpGetInstallPermissionHandler;
import com.rallalia.ludocafe.msg.OpenSettingHandler;
import com.rallalia.ludocafe.platforms.IPlatform;
import com.rallalia.ludocafe.receiver.NetWorkStateReceiver;
import com.rallalia.ludocafe.report.DefaultStartup;
import com.rallalia.ludocafe.report.EmptyGenerator;
import com.rallalia.ludocafe.report.ILinkGenerator;
import com.rallalia.ludocafe.report.IReport;
import com.rallalia.ludocafe.report.IStartup;
import com.rallalia.ludocafe.services.MyFirebaseMessagingService;
import com.rallalia.ludocafe.share.IShareManager;
import com.rallalia.ludocafe.share.ShareManager;
import com.rallalia.ludocafe.utils.ApkUpdateUtil;
import com.rallalia.ludocafe.utils.LocationUtil;
import com.rallalia.ludocafe.utils.NotificationUtil;
import com.rallalia.ludocafe.utils.PhotoChooser;
import com.rallalia.ludocafe.utils.Tools;
import com.rallalia.ludocafe.webview.UdeskWebChromeClient;
import com.rallalia.ludocafe.webview.WebViewManager;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements IUnityPlayerLifecycleEvents {
    /**
     * Set by onCreate and cleared by onDestroy. A MainActivity created while another lives returns
     * from onCreate before setup, so only the living instance owns the player and managers.
     */
    private static MainActivity _instance = null;

    public static MainActivity getInstance() {
        return _instance;
    }

    private FacebookManager fb;
    private GoogleManager google;
    private IShareManager shareManager;
    private ILogin login;
    private NetWorkStateReceiver netWorkStateReceiver;
    protected UnityPlayer mUnityPlayer;
    /**
     * 0 until the first pause, 1 while paused, 2 after resuming from a pause. The first onResume
     * comes before any onPause, so it leaves the value at 0.
     */
    private int isOnPause = 0;
    // UdeskWebChromeClient
    UdeskWebChromeClient udeskWebChromeClient;
    /**
     * Chooses the base URL in INTERFACE_URL: true gives the product address, false the test one.
     * Nothing in this class assigns it, so the product address is used.
     */
    private boolean isProduct =true;
    public boolean getisProduct(){
        return  isProduct;
    }



    private final String GAMEURL_TEST ="https://itest.game-service.example/";
    private final String GAMEURL_PRODUCT ="https://i.game-service.example/";
    /**
     * Joins the base URL with the platform's index path, so it needs the platform created by
     * initPlatformAndReport.
     */
    public String GAMEURL(){
        return  INTERFACE_URL()+getPlatform().getPlatformIndexPath();
    }
    public String INTERFACE_URL(){
        String chooseUrl="";
        if(isProduct){
            chooseUrl =GAMEURL_PRODUCT;
        } else {
            chooseUrl =GAMEURL_TEST;
        }
        return  chooseUrl;
    }
    /**
     * Read by DeepLinkActivity to decide between delivering a link at once and parking it.
     */
    private boolean bInit = false;
    public boolean isInit(){
        return  bInit;
    }

    /**
     * A parked deep link is delivered before the flag is stored. Only a value longer than two
     * characters is sent: a parked "a=1" (three characters) is sent and cleared, while a
     * two-character value stays parked. Passing false delivers nothing.
     */
    public void setInit(boolean bInit) {
        if(bInit){
           if(DeepLinkActivity.deepLinkQuery.length()>2){
               onGetDeepLinkData(DeepLinkActivity.deepLinkQuery);
               DeepLinkActivity.deepLinkQuery="";
           }
        }
        this.bInit = bInit;
    }

    public UnityPlayer GetUnity() {
        return mUnityPlayer;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (_instance != null)
            return;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // The player becomes the content view here, so the splash that initSplash adds later with
        // addContentView lies on top of it.
        createUnityEngine();
        _instance = this;
        shareManager = new ShareManager();
        setIsOnPause(0);
        createFaceBookMgr();
        createGoogleMgr();
        // Creates the platform and reporter; GAMEURL, postPlatformInfo, onNormalEvent and
        // onEventChargeHandler all rely on them afterwards.
        initPlatformGaId();
        clearFireBaseNotify();
        initSplash();

    }

    private void createUnityEngine() {
        // The "unity" extra passes through the overridable hook and is written back to the intent
        // before the player is constructed. Here the hook returns its argument unchanged,
        // including null.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    private void createFaceBookMgr() {
        fb = new FacebookManager();
        // A failing init is only logged, so fb is still non-null and onActivityResult can keep
        // forwarding to it.
        try {
            fb.init();
        } catch (Exception err) {
            err.printStackTrace();
            Log.e(TAG, "FBInit error");
        }
    }

    private void createGoogleMgr() {
        google = new GoogleManager();
        google.InitGoogleSignIn();
    }

    /*
     * 创建udesk
     * */
    public void createUdesk() {
        try {
            // A construction failure is printed and leaves the field null, so
            // getUdeskWebChromeClient tries again on its next call.
            udeskWebChromeClient = new UdeskWebChromeClient(this);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    private void initPlatformGaId() {
        initPlatformAndReport();
        Tools.getGaID(this);
        NotificationUtil.initMessage();

        ApkUpdateUtil.checkOldApkFiles();



    }

    private void initSplash() {

        splashInit();
        setFullScreen();
    }

    private void clearFireBaseNotify() {
        try {
            MyFirebaseMessagingService.cleanMsgNotify();
        } catch (Exception error) {
            Log.e(TAG, "cleanMsgNotify error");
        }
    }

    private IPlatform platform;
    private IReport reporter;

    private void initPlatformAndReport() {
        try {
            String packageType = getString(R.string.packageType);
            // Every PackageType is compared with the packageType resource. If more than one
            // matches, the last match's reporter and platform remain. Both are built by reflection
            // through their no-argument constructors and initialised with this activity.
            for (PackageType type : PackageType.values()){
                if(packageType.equals(type.getPackageName())){
                    reporter = (IReport)type.getReportClass().newInstance();
                    platform = (IPlatform)type.getPlatformClass().newInstance();
                    reporter.init(this, type);
                    platform.initPlatform(this);

                    // Runs the report on its own thread, off the UI thread that is running
                    // onCreate.
                    asyncSendReport(20000);
                }
            }

            // With no match both fields stay null, and only this log line records it.
            if(reporter == null || platform == null){
                Log.e(TAG, "init error empty!!!");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init error");
        }
    }

    private void sendReport(int addId) {
    }
    /**
     * Each call starts a new thread. Exceptions from sendReport are printed and end that thread.
     */
    private void asyncSendReport(final int addId){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendReport(addId);
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }).start();
    }
    public void onGetDeepLinkData(String query ){
        Log.e(TAG, "query:"+query);
        // Sent as {"returnFunStr": normal function, "data": {"msgType": deep-link type, "query":
        // query}}. If building the JSON fails, nothing is sent.
        JSONObject returnObj = new JSONObject();
        JSONObject returnJObj = new JSONObject();
        try {
            String funStr = ReturnMsgType.RETURN_FUNCTION_NORMAL.getMsgType();
            String msgType = ReturnMsgType.HANDLE_DEEPLINK_PARAMS.getMsgType();
            returnObj.put("returnFunStr", funStr);
            returnJObj.put( "msgType", msgType);
            returnJObj.put("query", query);
            returnObj.put("data", returnJObj);
            UnityPlayer.UnitySendMessage(
                    JavaBridge.receiveObjStr,
                    JavaBridge.receiveCsharpStr,
                    returnObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public IStartup getStartup() {
        // A null reporter fails instanceof, so the shared default startup is returned.
        if (reporter instanceof IStartup) {
            return (IStartup)reporter;
        }
        return DefaultStartup.getInstance();
    }

    public ILinkGenerator getLinkGenerator() {
        // Same fallback as getStartup: without a reporter that generates links, the empty
        // generator singleton is used.
        if (reporter instanceof ILinkGenerator) {
            return (ILinkGenerator)reporter;
        }
        return EmptyGenerator.getInstance();
    }
    public void reportAddRes(String url) {
    }

    /*
     * 设置全面屏
     * */
    private void setFullScreen() {
        // On API 28 and above the window extends into the short-edge cutout area, and the layout
        // is drawn behind the system bars.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (isNotch()) {
            setDisplayInNotch(this);
        }
    }

    /**
     * 判断是否是刘海屏
     * 判断ro.miui.notch这个属性即可，如果这个属性为1，说明手机是刘海屏
     */
    private static boolean isNotch() {
        boolean result = false;
        try {
            // SystemProperties is not public, so getInt is reached by reflection. Any Throwable,
            // such as a missing class or method, makes the result false.
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", new Class[]{String.class, Integer.TYPE});
            result = (Integer) get.invoke(null, "ro.miui.notch", 0) == 1;
        } catch (Throwable e) {
            result = false;
        }
        return result;
    }

    /**
     * Sets the MIUI notch extra flags on the activity window via reflection.
     */
    public void setDisplayInNotch(final Activity activity) {
        try {
            // If the method is absent, the exception is swallowed and the window stays as it was.
            Method method = Window.class.getMethod("addExtraFlags", int.class);
            method.invoke(activity.getWindow(), 0x00000100 | 0x00000200 | 0x00000400);
        } catch(Exception ignored){

        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored so later getIntent calls see it, and it is then handed to the
        // player.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    public void restart() {
        // Starts the launch intent in a fresh, cleared task with no transition animation, then
        // ends the current process.
        Intent intent = getApplication().getPackageManager()
                .getLaunchIntentForPackage(getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);

        ActivityManager am = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(this.getPackageName());

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // backkey
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming back keeps the default handling, which would finish the activity, from
            // running.
            return true;
        }
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // One receiver is created once and reused. It is registered on every resume and
        // unregistered on every pause, so each registration is paired.
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netWorkStateReceiver, filter);


        super.onResume();
        WebViewManager.getInstance().onResume();
        // Sent before the pause flag is updated; the message carries the time spent paused.
        sendUnityPauseTime();
        if (getIsOnPause() != 0) {
            setIsOnPause(2);
        }

        NotificationUtil.checkNotificationClick();
        mUnityPlayer.resume();
        mUnityPlayer.postInvalidate();
    }
    /**
     * Set in onPause. It is 0 until the first pause.
     */
    private long lastPauseStamp = 0;
    private void sendUnityPauseTime(){
        // The time is taken before posting. For example, a pause at 1000 ms and a resume at 4000
        // ms reports 3000. Before any pause the stamp is 0, so the first report is the raw current
        // time.
        long nowStamp = System.currentTimeMillis();
        // onResume is on the UI thread, so this runnable runs at once. On a JSON error, whatever
        // fields were already added are still sent.
        runOnUiThread(new Runnable() {
            public void run() {
                JSONObject returnObj = new JSONObject();
                JSONObject returnJObj = new JSONObject();
                try {
                    String msgType = ReturnMsgType.RETURN_FUNCTION_RESUME.getMsgType();
                    returnObj.put("returnFunStr", msgType);
                    returnJObj.put("time",nowStamp-lastPauseStamp);
                    returnObj.put("data", returnJObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage(
                        JavaBridge.receiveObjStr,
                        JavaBridge.receiveCsharpStr,
                        returnObj.toString());
            }
        });
        Log.e(TAG, "onResume  =============== "+(nowStamp-lastPauseStamp));
    }

    @Override
    protected void onPause() {
        // onResume always creates and registers the receiver, so after the first resume this
        // unregisters what the last resume registered.
        if (netWorkStateReceiver != null)
            unregisterReceiver(netWorkStateReceiver);

        super.onPause();
        mUnityPlayer.pause();
        setIsOnPause(1);
        // Stored after the player pauses, for the next resume's elapsed-time message.
        lastPauseStamp =System.currentTimeMillis();
        Log.e(TAG, "onPause  =============== "+lastPauseStamp);

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Unity is torn down before the activity's own destroy; a recreated activity starts anew.
        mUnityPlayer.destroy();
        _instance = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to all of these handlers in this order; requestCode is not checked
        // here.
        fb.onActivityResult(requestCode, resultCode, data);
        google.onActivityResult(requestCode, resultCode, data);
        ApkUpdateUtil.onActivityResult(requestCode, resultCode, data);
        PhotoChooser.getInstance().onActivityResult(requestCode, resultCode, data);
        // The getter creates the Udesk client when it is absent, so this check may build it before
        // the result is forwarded.
        if (getUdeskWebChromeClient()!=null){
            udeskWebChromeClient.onActivityResult(requestCode,resultCode,data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void postPlatformInfo() {
        JSONObject returnObj = new JSONObject();
        JSONObject returnJObj = new JSONObject();
        try {
            // The data object holds platformId, agentId and secondChannel. On a JSON error the
            // partial object is still sent, and the splash is hidden either way.
            String msgType = JavaBridge.getReturnMsgType(MsgType.INIT_PLATFORM);
            returnObj.put("returnFunStr", msgType);
            // 当前平台id
            returnJObj.put("platformId", platform.getPlatformId());
            // 代理
            returnJObj.put("agentId", platform.getAgentId());
            returnJObj.put("secondChannel", getResources().getString(R.string.secondChannel));
            returnObj.put("data", returnJObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 发送
        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, returnObj.toString());
        MainActivity.getInstance().hideSplash();
    }

    private ImageView splashImg = null;

    /**
     * The image is built once and kept. Each call adds it again as a full-size view over the
     * player and starts a report thread.
     */
    public void splashInit() {
        if (splashImg == null) {
            splashImg = new ImageView(this);
            splashImg.setImageResource(R.drawable.splash);
            splashImg.setBackgroundColor(Color.parseColor("#ffffff"));
            splashImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        addContentView(splashImg, mLayoutParams);
        asyncSendReport(20001);

        Log.e(TAG, "SplashInit ====================== done");
    }

    public void hideSplash() {
        Log.e(TAG, "hideSplash ====================== done");
        runOnUiThread(new Runnable() {
            public void run() {
                // Posted to the UI thread because views may only be changed there. INVISIBLE hides
                // the image but keeps it in the layout.
                splashImg.setVisibility(View.INVISIBLE);
            }
        });
    }

    public UdeskWebChromeClient getUdeskWebChromeClient() {
        // Created lazily on the first call. A failed creation returns null and is retried on the
        // next call.
        if (udeskWebChromeClient == null) {
            createUdesk();
        }
        return udeskWebChromeClient;
    }

    /**
     * Empty until setUserId is called. onNormalEvent sends it as user_id, and onEventChargeHandler
     * passes it on.
     */
    private String userId = "";



    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId_2() {
        return userId;
    }

    private String TAG = LogType.TAG.getTypeValue();



    public int getIsOnPause() {
        return isOnPause;
    }

    public void setIsOnPause(int isOnPause) {
        this.isOnPause = isOnPause;

    }




    public void onNormalEvent(String eventType, String param1) {
        Log.e(TAG, "onNormalEvent ========================= "+eventType);
        // The event map always holds user_id, mac and gaid and goes to the reporter with the event
        // type.
        Map<String,Object> map = new HashMap<>();
        map.put("user_id",userId);
        map.put("mac",Tools.getMac(MainActivity.this));
        map.put("gaid",Tools.GetDeviceID());

        reporter.reportEvent(eventType, map);
    }

    public void onReportDirectly(String eventType, Map<String,Object> map) {
        reporter.reportEvent(eventType, map);
    }

    public void onEventChargeHandler() {
        // Reports the platform's last order id and amount together with the current user id.
        reporter.onEventCharge(platform.getLastOrderId(), platform.getLastAmountNum(),userId);

    }

    public IShareManager getShareManager() {
        return shareManager;
    }

    public FacebookManager getFb() {

        return fb;
    }

    public GoogleManager getGoogle() {

        return google;
    }

    public NetWorkStateReceiver GetNetWorkReceiver() {
        return netWorkStateReceiver;
    }

    public IPlatform getPlatform() {
        return platform;
    }


    @Override
    public void onUnityPlayerQuitted() {

    }

    @Override
    public void onUnityPlayerUnloaded() {
        // Moves the task to the back instead of finishing, so the activity stays alive.
        moveTaskToBack(true);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level reaches the player; other levels get just the
        // framework's handling.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    // Pass configuration changes to the player
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    // Pass Window focus changes to the player
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Force injection of down, up and multiple key events into the player.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        // Down, up and multiple actions go straight to the player, and its result is returned
        // instead of the activity's default dispatch.
        if (action == KeyEvent.ACTION_MULTIPLE || action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Routes by request code, and unknown codes are ignored. The OpenSettingHandler case runs
        // on into the empty default.
        switch (requestCode) {
            case CSharpGetInstallPermissionHandler.PERMISSION_CODE:
                CSharpGetInstallPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case LocationUtil.PERMISSION_CODE:
                LocationUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case PhotoChooser.PERMISSION_CODE:
                PhotoChooser.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case OpenSettingHandler.PERMISSION_CODE:
                OpenSettingHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
            default:
        }
    }

}
