/*
 * Hosts a full-screen Sview surface and forwards each start, restart, resume, pause and stop
 * callback to it after the matching super call. It publishes itself in the static main field and
 * the display density in scale, for use elsewhere. As a Handler.Callback it turns message codes
 * into a help dialog, an EULA dialog, or showing and hiding the ad banner. The EULA dialog records
 * acceptance in Sview.EULAstate and saves it, while declining or cancelling calls sview.doExit.
 * The help dialog's only button clears sview.dialogActive.
 */
package org.syrorel.massager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.adwhirl.adapters.AdWhirlAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Main extends Activity implements Handler.Callback,  AdWhirlLayout.AdWhirlInterface {

	/**
	 * Codes read from Message.what in handleMessage; any other value is ignored there.
	 */
	public static final int MSG_SHOWHELPDIALOG = 0;
	public static final int MSG_SHOWEULADIALOG = 1;
	public static final int MSG_SHOWADMOB = 2;
	public static final int MSG_HIDEADMOB = 3;

	//General	
	public static Activity main;
	/**
	 * Found by id in onCreate after setContentView; each lifecycle callback below forwards to it.
	 */
	private Sview sview;
	/**
	 * Display density relative to 160 dpi, so a 240 dpi screen gives 1.5.
	 */
	public static float scale;

	private AdWhirlLayout adWhirlLayout;	

	//*****************************************************************************
	@Override
	public void adWhirlGeneric() {}

	//*****************************************************************************
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
		// finish() only asks for the activity to close, so the rest of onCreate still runs and
		// sview and the ad layout are still set before later lifecycle callbacks reach them.
		if(savedInstanceState != null) {
	        finish();
		}		
		
        main=this;
        
        //Adjust scale factor according DPI of the phone
        scale=getResources().getDisplayMetrics().density;

       //Create window fullscreen and without title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The requestWindowFeature call above must come before setContentView, which Android
        // enforces by throwing, so the window setup has to stay ahead of the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        
        //Assign new layout
        setContentView(R.layout.main);

        //Make reference to "Sview" is needed
        sview=findViewById(R.id.sview);
        
		// call method for AdWhirl setting
		AdWhirlManager.setConfigExpireTimeout(1000 * 60 * 5);
		// The config expiry set above is 1000 * 60 * 5 = 300000 ms, which is five minutes; these
		// static settings are all made before the layout is looked up and given its callback.
		AdWhirlTargeting.setAge(21);
		AdWhirlTargeting.setKeywords("android games massage vibration");
		AdWhirlTargeting.setTestMode(false);
		AdWhirlAdapter.setGoogleAdSenseAppName("Massager");
		AdWhirlAdapter.setGoogleAdSenseCompanyName("SyroRel");
		AdWhirlAdapter.setGoogleAdSenseExpandDirection("TOP");

		//AdWhirl
		adWhirlLayout = findViewById(R.id.adwhirl_layout);
		// Registers this activity for the layout's custom-event callback, which adWhirlGeneric
		// receives and ignores.
		adWhirlLayout.setAdWhirlInterface(this);
    }
   
    //*****************************************************************************
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override 
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	// Every item is reported as handled, and nothing is done with it.
    	return true;
    };

	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
  
    //*****************************************************************************
	@Override
	protected void onPause() {
		super.onPause();
		sview.doPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		sview.doRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		sview.doResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		sview.doStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		sview.doStop();
	}

	@Override
	protected void finalize() throws Throwable{
		super.finalize();	   		
	}

    //*****************************************************************************
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        switch (keyCode)
        {
			case KeyEvent.KEYCODE_BACK:
				// Back is always consumed, so the default handling never finishes the activity.
				// Sview.keypressed is set to KEY_BACK instead.
				if (sview!=null) Sview.keypressed=Sview.KEY_BACK;
                handled = true;
                break;

			default:
                // Keys other than Back keep the platform's default handling.
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    //*****************************************************************************
    public boolean handleMessage(Message msg) {
		// Returning false for every code lets the Handler also pass the message to its own
		// handleMessage. These cases build dialogs and change views, so the messages must arrive
		// on the UI thread's looper.
		switch(msg.what) {
			case MSG_SHOWHELPDIALOG:
				showHelpDialog();
	   	   		break;
			case MSG_SHOWEULADIALOG:
				showEULADialog();
	   	   		break;
			case MSG_SHOWADMOB:
				 adWhirlLayout.setVisibility(View.VISIBLE);				
		   	   	 break;
			case MSG_HIDEADMOB:
				 // GONE, unlike INVISIBLE, also frees the banner's space in the layout.
				 adWhirlLayout.setVisibility(View.GONE);
			   	 break;
			}
    	return false;
    }
    
    //*****************************************************************************
    public void showHelpDialog() 
    {
       // The theme is set on the activity before the builder is given it as context.
       main.setTheme(R.style.Theme_Transparent);
       AlertDialog ad=new AlertDialog.Builder(main).create();

       ad.setButton(getResources().getString(R.string.kMSG_BACK), new DialogInterface.OnClickListener(){

    	public void onClick(DialogInterface dialog, int which) {
    		sview.dialogActive=false;
		}

		});
		// Back would dismiss the dialog without clearing dialogActive and leave the menu dead.
		ad.setCancelable(false);

		ad.setIcon(R.drawable.app_icon);
		ad.setTitle(R.string.app_name);
		SpannableStringBuilder ssb=new SpannableStringBuilder(getResources().getString(R.string.kHELP));
		// Web URLs in the help text become link spans.
		Linkify.addLinks(ssb, Linkify.WEB_URLS);
		ad.setMessage(ssb);
		// The dialog has its own window, so the fullscreen flag is repeated on it to keep the
		// status bar hidden.
		ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		ad.show();	
	}
    
    //*****************************************************************************
    public void showEULADialog() 
    {
       StringBuilder buffer=null;
       main.setTheme(R.style.Theme_Transparent);
       AlertDialog.Builder bad=new AlertDialog.Builder(main);
       bad.setCancelable(true);

       bad.setPositiveButton(R.string.kMSG_EULAOK, new DialogInterface.OnClickListener(){

		   public void onClick(DialogInterface dialog, int which) {
			   // Acceptance is stored as state 2 and saved at once; the dialog then closes by
			   // default.
			   Sview.EULAstate=2;
			   Sview.saveConfig();
		   }
       });

       bad.setNegativeButton(R.string.kMSG_EULANO, new DialogInterface.OnClickListener(){

		   public void onClick(DialogInterface dialog, int which) {
			   sview.doExit();
		   }
       });

     	// Cancelling, for example with Back since the builder is cancelable, is treated like
     	// declining and exits.
     	bad.setOnCancelListener(new DialogInterface.OnCancelListener(){
     		public void onCancel(DialogInterface dialog) {
       			sview.doExit();
     		}
       });

       bad.setIcon(R.drawable.app_icon);
       bad.setTitle(R.string.kLICENSE);
       
       try {
          BufferedReader in=new BufferedReader(new InputStreamReader(getAssets().open("EULA.txt"), "UTF-8"));
          buffer=new StringBuilder();
          String str;
          // readLine drops line endings, so one '\n' is added back per line; a three-line file
          // yields three newline-ended lines.
          while ((str = in.readLine()) != null) {
             buffer.append(str).append('\n');
          }
          in.close();
        } catch (IOException e) {
        }

       SpannableStringBuilder ssb=new SpannableStringBuilder(buffer);
       Linkify.addLinks(ssb, Linkify.WEB_URLS);
       bad.setMessage(ssb);
       AlertDialog ad=bad.create();

       ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
       ad.show();
       
     }
}
