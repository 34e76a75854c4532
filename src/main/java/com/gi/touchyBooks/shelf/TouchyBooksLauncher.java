package com.gi.touchyBooks.shelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.androidutilities.util.system.SystemUtility;
import com.gi.androidutilities.main.ActivityUtility;
import com.gi.touchyBooks.analytics.TBCAnalyticsManager;
import com.gi.touchyBooks.core.services.DownloadService;
import com.gi.touchyBooks.db.TouchyBooksDatabase;
import com.gi.touchyBooks.db.query.OrderQuery;
import com.gi.touchyBooks.shelf.launch.OptionsTabs;
import com.gi.touchyBooks.shelf.launch.TouchyBooksLauncherApp;
import com.gi.touchybooksmotor.globals.GITBMacros;
import com.gi.touchybooksmotor.managers.GISceneManager;
import com.gi.touchybooksmotor.views.GIEbookWindow;

/**
 * Actividad que sera llamada para lanzar el motor. Implementa los metodos
 * necesarios para el correcto funcionamiento del motor.
 */
public class TouchyBooksLauncher extends TouchyBooksLauncherApp {

    private static final String LOG_PREFIX = "TouchyBooksLauncher";

    public static final int ACTIVITY_OPTIONS_MENU = 1;
    public static final String IS_DEMO = "is_demo";
    public static final String RESULT_DATA_PUBLICATION_ID = "result_data_publication_id";
    private long publicationId;
    private String publicationName;
    private boolean isSample;

    /** Duracion de la animacion del boton de opciones. */
    private static final long OPTIONS_BUTTON_ANIMATION_DURATION = 3000;

    private ImageView imageViewOptions;
    private boolean enterTheOptions;

    protected TouchyBooksDatabase touchyBooksDatabase;

    private DownloadErrorReceiver downloadErrorReceiver;
    private DownloadFinishedReceiver downloadFinishedReceiver;
    private boolean broadcastReceiversRegistered;

	/*
     * (non-Javadoc)
	 * @see
	 * com.gi.touchybooksmotor.activities.TouchyBooksLauncherActivity#onResume()
	 */
    @Override
    protected void onResume() {
        super.onResume();

        // The instance is fetched again on every resume because onPause closes it.
        touchyBooksDatabase = TouchyBooksDatabase.getInstance(this);
        registerBroadcastReceivers();
    }

	/*
     * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
    @Override
    protected void onPause() {
        super.onPause();

        // Receivers are removed before the database is closed, so no broadcast can write to a
        // closed database.
        unregisterBroadcastReceivers();
        // This covers a pause that happens before onResume has set the field, so close() never
        // runs on null.
        if (touchyBooksDatabase == null) {
            touchyBooksDatabase = TouchyBooksDatabase.getInstance(this);
        }
        touchyBooksDatabase.close();
    }

    @Override
    public String getActualSystem() {
        return SystemUtility.isVersionTablet() ? "iPad" : "iPhone";
    }

    @Override
    public void getIntentInformation() {
        if (getIntent() != null) {
            // -1 means no publication id was passed. isSample defaults to true, so a missing extra
            // opens the book as a sample.
            publicationId = getIntent().getLongExtra("publicationId", -1);
            publicationName = getIntent().getStringExtra("publicationName");
            isInAsset = getIntent().getBooleanExtra("isInAsset", true);
            externalStoragePath = getIntent().getStringExtra("externalStoragePath");
            isSample = getIntent().getBooleanExtra(IS_DEMO, true);
        } else {
            publicationId = -1;
            publicationName = "";
            isInAsset = true;
            externalStoragePath = "";
            isSample = true;
            // Fields get defaults before finishing, so the analytics call below always has values.
            // Without an intent it reports -1 and an empty name.
            ActivityUtility.getActivityActual().finish();
        }
        TBCAnalyticsManager.sharedTBCAnalyticsManager().reportTouchyBookOpened(publicationName, publicationId);
    }

    @Override
    protected boolean isSample() {
        return isSample;
    }

    @Override
    public void ebookExit() {
        LogUtility.d("tag", "showEbookDescriptionOnExit " + GITBMacros.showEbookDescriptionOnExit);
        if (GITBMacros.showEbookDescriptionOnExit) {    //Si hay que mostrar la descripcion del libro al salir, se devuelve el id de la publicacion.
            Intent intent = new Intent();
            intent.putExtra(RESULT_DATA_PUBLICATION_ID, publicationId);
            // RESULT_OK carries the publication id so the caller can show its description.
            // Otherwise the result is 0.
            ActivityUtility.getActivityActual().setResult(RESULT_OK, intent);
        } else {
            ActivityUtility.getActivityActual().setResult(0);
        }

        postRunnable(new Runnable() {
            @Override
            public void run() {
                showDialog(ACTIVITY_OPTIONS_MENU);
            }
        });
    }

    @Override
    public void loadGUIElements(GIEbookWindow view, int xOffSet, int yOffSet, int xTouchyBooks, int yTouchyBooks) {
        String actualSystem = getActualSystem();

        int width = 0;
        int height = 0;

        enterTheOptions = false;
        // The button is built only on the first call. Later calls keep its original size and only
        // reset enterTheOptions.
        if (imageViewOptions == null) {

            imageViewOptions = new ImageView(ActivityUtility.getActivityActual());
            imageViewOptions.setScaleType(ImageView.ScaleType.FIT_END);
            imageViewOptions.setClickable(true);

            if (actualSystem.equalsIgnoreCase("iPhone")) {    //iPhone
                // Sizes scale reference pixels to the book area with integer division. On iPhone a
                // 960x640 area gives 960*71/480 = 142 by 640*60/320 = 120. On iPad a 2048x1536
                // area gives 316 by 266.
                width = ((xTouchyBooks - xOffSet) * 71) / 480;
                height = ((yTouchyBooks - yOffSet) * 60) / 320;
            } else if (actualSystem.equalsIgnoreCase("iPad")) {    //iPad
                width = ((xTouchyBooks - xOffSet) * 158) / 1024;
                height = ((yTouchyBooks - yOffSet) * 133) / 768;
            }

            imageViewOptions.setImageResource(R.drawable.options);
            // 128 on the 0..255 scale shows the button at about half opacity while idle.
            imageViewOptions.setAlpha(128);
            // An alpha byte of 00 makes the background fully transparent.
            imageViewOptions.setBackgroundColor(0x00FF0000);

            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(width, height, Gravity.RIGHT);
            imageViewOptions.setLayoutParams(layout);

            // From 1 to 1 the opacity does not change. The animation only serves as a 3000 ms
            // window during which enterTheOptions is true and the button is fully opaque.
            final AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
            alphaAnimation.setDuration(OPTIONS_BUTTON_ANIMATION_DURATION);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    enterTheOptions = false;
                    imageViewOptions.setAlpha(128);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    enterTheOptions = true;
                    imageViewOptions.setAlpha(255);
                }
            });
            imageViewOptions.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opening the options takes two taps. The first starts the window, and a
                    // second tap within 3000 ms opens the menu. After the window ends, the button
                    // dims again.
                    if (enterTheOptions) {
                        imageViewOptions.setAlpha(128);
                        // getAnimation() is set here, since enterTheOptions only becomes true once
                        // the animation has started. Cancelling ends the window.
                        imageViewOptions.getAnimation().cancel();
                        Intent intent = new Intent(ActivityUtility.getActivityActual(), OptionsTabs.class);
                        intent.putExtra("publicationId", publicationId);
                        intent.putExtra("externalStoragePath", externalStoragePath);
                        intent.putExtra(IS_DEMO, isSample);
                        // This request code is the one handled in onActivityResult.
                        startActivityForResult(intent, ACTIVITY_OPTIONS_MENU);
                    } else {
                        imageViewOptions.startAnimation(alphaAnimation);
                    }
                }
            });
            view.addView(imageViewOptions);

        }
    }

    @SuppressWarnings("incomplete-switch")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         switch (requestCode) {
	        case ACTIVITY_OPTIONS_MENU:
	            switch(resultCode) {
	       		case RESULT_OK:
		        	//Esto sirve para el caso en que en el menu de opciones se haya pulsado en ir a una escena
		        	int goToSceneIndex = data.getIntExtra("goToSceneIndex", -1);
		        	if (goToSceneIndex >= 0) {
	        			GISceneManager.getSceneManager().goToSceneAtIndex(goToSceneIndex);
	        		}
		        	break;
	       		// 1 is RESULT_FIRST_USER, the first result code an app can define.
	       		case 1:
	       			showDialogSplash = true;
                    showDialog(1);
	       			break;
	        }
        }
    }

	/*
     * (non-Javadoc)
	 * @see com.gi.touchybooksmotor.activities.TBActivity#doBeforeExit()
	 */
    @Override
    public void doBeforeExit() {
        // This pairs with reportTouchyBookOpened in getIntentInformation, using the same
        // publication id.
        TBCAnalyticsManager.sharedTBCAnalyticsManager().reportTouchyBookClosed(publicationId);
    }

    /**
     * Se registran los BroadcastReceivers.
     */
    private void registerBroadcastReceivers() {
        IntentFilter intentFilter = new IntentFilter("Download_Finished");
        downloadFinishedReceiver = new DownloadFinishedReceiver();
        registerAppReceiver(downloadFinishedReceiver, intentFilter);

        intentFilter = new IntentFilter("Download_Error");
        downloadErrorReceiver = new DownloadErrorReceiver();
        registerAppReceiver(downloadErrorReceiver, intentFilter);

        // The flag makes onPause unregister only after a registration. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        broadcastReceiversRegistered = true;
    }

    /**
     * Registra un BroadcastReceiver que solo recibe broadcasts de esta aplicacion.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // The overload with RECEIVER_NOT_EXPORTED exists from API 33. With it, these receivers
        // only get broadcasts sent from this app. Below it, only a sender holding the signature
        // permission DownloadService.DOWNLOAD_PERMISSION reaches them.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter, DownloadService.DOWNLOAD_PERMISSION, null);
        }
    }

    /**
     * Se des-registran los BroadcastReceivers.
     */
    private void unregisterBroadcastReceivers() {
        if (broadcastReceiversRegistered) {
            unregisterReceiver(downloadFinishedReceiver);
            unregisterReceiver(downloadErrorReceiver);

            broadcastReceiversRegistered = false;
        }
    }

    /**
     * Receiver de la comunicacion. Recibe el broadcast cuando finaliza una descarga.
     */
    public class DownloadFinishedReceiver extends BroadcastReceiver {

        /**
         * The receiver runs on the main thread and uses the database opened in onResume. getLong
         * gives 0 when the extra is absent.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Long id = intent.getExtras().getLong("publicationId");
            LogUtility.i("TouchyBooksCore", LOG_PREFIX, "Descarga completada de " + id);
            OrderQuery.updateStatus(touchyBooksDatabase.getMDb(), id, 3);
        }
    }

    /**
     * Receiver de la comunicacion. Recibe el broadcast cuando se produce un error en una descarga.
     */
    public class DownloadErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Long id = intent.getExtras().getLong("publicationId");
            LogUtility.i("TouchyBooksCore", LOG_PREFIX, "Descarga erronea de " + id);
            OrderQuery.updateStatus(touchyBooksDatabase.getMDb(), id, 7);
        }
    }
}
