/*
 * Hosts a Unity player view as the activity's whole content and forwards lifecycle, memory,
 * configuration, focus and input events to it. When the current intent is ACTION_VIEW with a data
 * URI, query values from it are joined into one comma-separated string and sent to Unity's "UI
 * Root" object through CheckIntent. This happens in onCreate and again on every window focus
 * change, and onNewIntent swaps the stored intent that the focus handler reads. Public helpers
 * return the device country code, show a custom toast, and post a notification whose tap reopens
 * this activity. mUnityPlayer is set in onCreate, and every later callback dereferences it.
 */
package kr.co.oblelio.ProjectM;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.AppLinks;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity 
{
	protected UnityPlayer mUnityPlayer;

	// Setup activity layout
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		Log.d("Unity", "UnityPlayerActivity::onCreate");

		// Window features must be requested before setContentView below, so this call has to stay
		// ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		// The player gets this activity as its context and fills the whole window; requestFocus
		// lets key events reach it.
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		// value1 and value2 are both required and value3 is optional. Example: value1=a&value2=b
		// gives "a,b", adding value3=c gives "a,b,c", and a missing value1 or value2 leaves null.
		// A VIEW intent without a URI sends nothing.
		if(Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null)
        {
            Uri uri = getIntent().getData();

            String uriValue1 = uri.getQueryParameter("value1");
            String uriValue2 = uri.getQueryParameter("value2");
            String uriValue3 = uri.getQueryParameter("value3");

            String mergeValue = null;

            if (uriValue1 != null && uriValue2 != null && uriValue3 == null ) {
        		mergeValue = uriValue1 + "," + uriValue2;
        	} else if (uriValue1 != null && uriValue2 != null && uriValue3 != null) {
        		mergeValue = uriValue1 + "," + uriValue2 + "," + uriValue3;
        	}

            Log.d("Unity", "UnityPlayerActivity::onCreate - merge value : " + mergeValue);

            // 유니티로 명령 보내기
            UnityPlayer.UnitySendMessage("UI Root", "CheckIntent", mergeValue);
        }

        // Bolts reads App Links data carried in the intent and returns its target URL, or null
        // when there is none; the URL is only logged here.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            Log.i("Activity", "UnityPlayerActivity::onCreate - App link target url : " + targetUrl.toString());
        }
	}

	/**
	 * No message is sent here. The new intent's values reach Unity at the next
	 * onWindowFocusChanged, which reads getIntent().
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Keep the latest intent so later calls to getIntent() return it.
		setIntent(intent);
	}

	// Quit Unity
	@Override protected void onDestroy ()
	{
		// The player is shut down before the activity's own teardown runs.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	// Pause Unity
	@Override protected void onPause()
	{
		Log.d("Unity", "UnityPlayerActivity::onPause");
		super.onPause();
		// The activity's pause runs first, then Unity is paused; onResume mirrors this order.
		mUnityPlayer.pause();
	}

	// Resume Unity
	@Override protected void onResume()
	{
		Log.d("Unity", "UnityPlayerActivity::onResume");
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override protected void onStart()
	{
		super.onStart();
		mUnityPlayer.start();
	}

	@Override protected void onStop()
	{
		super.onStop();
		mUnityPlayer.stop();
	}

	// Low Memory Unity
	@Override public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	// Trim Memory Unity
	@Override public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the critical running level triggers Unity's low-memory handling; milder trim levels
		// are passed to super and otherwise ignored.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
		{
			mUnityPlayer.lowMemory();
		}
	}

	// Forward configuration changes to Unity.
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		// This reads the stored intent, so the same VIEW URI is parsed and sent again on each gain
		// or loss of focus. For example, opening with value1=a&value2=b and then losing focus
		// sends "a,b" twice.
		Intent intent = getIntent();
		Log.d("Unity", "UnityPlayerActivity::onWindowFocusChanged - Intent action : " + intent.getAction());
        if(Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null)
        {
            Uri uri = getIntent().getData();

            String uriValue1 = uri.getQueryParameter("value1");
            String uriValue2 = uri.getQueryParameter("value2");
            String uriValue3 = uri.getQueryParameter("value3");

            String mergeValue = null;

            if (uriValue1 != null && uriValue2 != null && uriValue3 == null ) {
        		mergeValue = uriValue1 + "," + uriValue2;
        	} else if (uriValue1 != null && uriValue2 != null && uriValue3 != null) {
        		mergeValue = uriValue1 + "," + uriValue2 + "," + uriValue3;
        	}

            Log.d("Unity", "UnityPlayerActivity::onWindowFocusChanged - merge value : " + mergeValue);

            // 유니티로 명령 보내기
            UnityPlayer.UnitySendMessage("UI Root", "CheckIntent", mergeValue);
        }

        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            Log.i("Unity", "UnityPlayerActivity::onWindowFocusChanged - App link target url : " + targetUrl.toString());
        }

		// Focus is forwarded to Unity only after the intent check, on both gain and loss.
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Inject multiple-key events directly into Unity.
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Multiple-key events go straight to Unity. Other events take normal dispatch, which ends
		// in the onKeyDown and onKeyUp overrides below that also inject into Unity.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	// 국가코드 문자열을 리턴하는 함수
    public String getCountryCode()
    {
        // Returns the country part of the current locale, such as "KR", or an empty string when
        // the locale has no country.
        return getApplicationContext().getResources().getConfiguration().locale.getCountry();
    }

    /**
     * These hold the arguments of the most recent showToast call.
     */
    public String toastTitle;
	public String toastText;
	public String toastImage;
	public int toastDuration;

	/**
	 * toastDuration goes straight to Toast.makeText, so it should be Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG. toastImage is a drawable resource name, not an id.
	 */
	public void showToast(String toastTitle, String toastText, String toastImage, int toastDuration)
	{
		// Set Toast Text
		this.toastTitle = toastTitle;
		this.toastText = toastText;
		this.toastImage = toastImage;
		this.toastDuration = toastDuration;

		// Make a Toast Object
		final Toast toast = Toast.makeText(this, "", toastDuration);

		// Inflate a xml View
		LayoutInflater inflater = getLayoutInflater();
		View toastLayout = inflater.inflate(R.layout.toast_layout, null);

		// Get Toast Image as Drawable
		Resources res = getResources();
		// The name is resolved at runtime among this package's drawables. For example, "icon"
		// yields the id of a drawable named icon. An unknown name yields 0, and getDrawable then
		// throws Resources.NotFoundException.
		Drawable drawable = res.getDrawable(res.getIdentifier(toastImage, "drawable", getPackageName()));

		// Get View Seting
		Button toastButton = toastLayout.findViewById(R.id.Toast_Button);
		ImageView icon = toastLayout.findViewById(R.id.Toast_Icon);
		TextView title = toastLayout.findViewById(R.id.Toast_Title);
		TextView content = toastLayout.findViewById(R.id.Toast_Text);

		// Set Toast Button
		toastButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the toast before its duration runs out.
				toast.cancel();
			}			
		});
		
		// Set Image, Title, Text
		icon.setImageDrawable(drawable);
		title.setText(toastTitle);
		content.setText(toastText);		

		// Set View
		toast.setView(toastLayout);

		// View Gravity
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);

		// The toast is placed at the top, centred horizontally, with no offset.
		toast.show();
	}

	public int m_nNotiID = 0;
	public String m_strNotiTitle = "";
	public String m_strNotiText = "";
	
	/**
	 * Posting with an id that is already showing replaces that notification instead of adding a
	 * second one.
	 */
	public void showBasicNotification(int iNotiID, String strNotiTitle, String strNotiText) {
		// DEFAULT_ALL turns on default sound, vibration and lights.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), android.R.mipmap.sym_def_app_icon);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.mipmap.sym_def_app_icon)
                .setLargeIcon(bm)
                .setContentTitle(strNotiTitle)
                .setContentText(strNotiText)
                .setSmallIcon(android.R.mipmap.sym_def_app_icon)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL);

        // Category, priority and lock-screen visibility are set only from Lollipop onward; older
        // devices get the basic notification.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder.setCategory(Notification.CATEGORY_MESSAGE)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        // Tapping the notification opens this activity through the pending intent built below.
        builder.setContentIntent(createPendingIntent());

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(iNotiID, builder.build());
    }

    /**
     * addParentStack adds any parent activities declared in the manifest, so Back from the opened
     * activity follows that hierarchy.
     */
    private PendingIntent createPendingIntent(){
        Intent intent = new Intent(this,UnityPlayerActivity.class);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addParentStack(UnityPlayerActivity.class);
        taskStackBuilder.addNextIntent(intent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across calls and
        // updates its extras rather than creating a new one each time.
        return taskStackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the same styled notification with fixed title text and returns the builder without
     * posting it; a caller must pass builder.build() to NotificationManager.notify.
     */
    private NotificationCompat.Builder createNotification(){
        Bitmap bm = BitmapFactory.decodeResource(getResources(), android.R.mipmap.sym_def_app_icon);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.mipmap.sym_def_app_icon)
                .setLargeIcon(bm)
                .setContentTitle("StatusBar Title")
                .setContentText("StatusBar subTitle")
                .setSmallIcon(android.R.mipmap.sym_def_app_icon)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder.setCategory(Notification.CATEGORY_MESSAGE)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        return builder;
    }

	// Forward input events to Unity
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)       {return mUnityPlayer.injectEvent(event);}
	/**
	 * Key, touch and generic motion events all go to Unity, and its return value tells Android
	 * whether the event was consumed.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)     {return mUnityPlayer.injectEvent(event);}
	@Override public boolean onTouchEvent(MotionEvent event)            {return mUnityPlayer.injectEvent(event);}
	@Override public boolean onGenericMotionEvent(MotionEvent event)    {return mUnityPlayer.injectEvent(event);}

	
}
