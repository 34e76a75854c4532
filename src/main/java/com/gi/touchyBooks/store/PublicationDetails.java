package com.gi.touchyBooks.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gi.androidmarket.R;
import com.gi.androidmarket.billing.InAppBilling;
import com.gi.androidmarket.billing.market.ResponseHandler;
import com.gi.androidutilities.gui.IOnLockedClickListener;
import com.gi.androidutilities.gui.OnLockedClickListener;
import com.gi.androidutilities.util.log.LogUtility;
import com.gi.androidutilities.util.storage.FilesManagement;
import com.gi.androidutilities.util.storage.MonitorExternalStorage;
import com.gi.touchyBooks.analytics.TBCAnalyticsManager;
import com.gi.touchyBooks.core.billing.market.bg.TBBackgroundPurchaseObserver;
import com.gi.touchyBooks.core.services.DownloadCoverService;
import com.gi.touchyBooks.core.services.DownloadService;
import com.gi.touchyBooks.core.util.CoreConstants;
import com.gi.touchyBooks.core.util.CryptoSharedPreferences;
import com.gi.touchyBooks.core.util.StoreHandleExternalStorageState;
import com.gi.touchyBooks.db.TouchyBooksDatabase;
import com.gi.touchyBooks.db.query.OrderQuery;
import com.gi.touchyBooks.db.query.exception.InsertException;
import com.gi.touchyBooks.ws.IOrdersService;
import com.gi.touchyBooks.ws.IUsersService;
import com.gi.touchyBooks.ws.dto.Login;
import com.gi.touchyBooks.ws.dto.Publication;
import com.gi.touchyBooks.ws.dto.Purchase;
import com.gi.touchyBooks.ws.dto.Rating;
import com.gi.touchyBooks.ws.exception.CatalogException;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;
import com.gi.touchyBooks.ws.exception.OrdersException;
import com.gi.touchyBooks.ws.exception.ServerErrorException;
import com.gi.touchyBooks.ws.exception.UsersException;
import com.gi.touchyBooks.ws.impl.CatalogService;
import com.gi.touchyBooks.ws.impl.OrdersService;
import com.gi.touchyBooks.ws.impl.UsersService;
import com.gi.touchyBooks.ws.util.Utilities;

import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicationDetails extends InAppBilling
{

	private static final String	LOG_PREFIX										= "PublicationDetails";

	private static final int	PROGRESS_DIALOG_DO_RATE							= 3;

	private static final int	PROGRESS_DIALOG_PURCHASE						= 4;

	private static final int	ALERT_DIALOG_PURCHASE_SAMPLE_ERROR				= 5;

	private static final int	ALERT_DIALOG_PURCHASE_FULL_ERROR				= 6;

	private static final int	PROGRESS_DIALOG_RECOVER_INFO					= 7;

	public static final String	DETAIL_COVER_DOWNLOADED							= "Detail_Cover_Downloaded";

	public static final String	DETAIL_COVER_NOT_DOWNLOADED						= "Detail_Cover_Not_Downloaded";

	public static final String	DETAIL_FROM_STORE								= "detailFromStore";

	public static final String	PUBLICATION_ID									= "publicationId";

	public static final String	ORDER_TYPE										= "order_type";

	public static final String	COVER											= "cover";

	public static final String	NEW												= "new";

	public static final String	NAME											= "name";

	public static final String	LANGUAGE										= "language";

	public static final String	VERSION											= "version";

	public static final String	PROX											= "prox";

	public static final String	FREE											= "free";

	public static final String	PRICE											= "price";

	public static final String	TIER											= "tier";
	
	public static final String	USER_RATING										= "userRating";

	public static final String	DISCOUNT										= "discount";

	public static final String	STATUS											= "status";

	public static final String	PURCHASED										= "purchased";

	public static final String	HAS_SAMPLE										= "hasSample";

	public static final String	DESCRIPTION										= "description";

	public static final String	SCREENSHOTS										= "screenshots";

	public static final String	DOWNLOAD_URL									= "downloadUrl";

	public static final String	MARKET_IN_APP_ID								= "marketInAppId";

	protected static final Integer[]			OFF_LIST							= new Integer[] { null, R.drawable.des_25, R.drawable.des_50, R.drawable.des_75 };

	private static final int	NOT_PURCHASED									= -1;

	public static final int		RESULT_PURCHASED	= RESULT_FIRST_USER;

	public static final int		RESULT_INSTALL		= RESULT_FIRST_USER + 1;

	public static final int		RESULT_SUBSCRIPTION	= RESULT_FIRST_USER + 2;

	private StoreHandleExternalStorageState						storeHandleExternalStorageState;
	private MonitorExternalStorage								monitorExternalStorage;

	private DownloadFinishedReceiver							downloadFinishedReceiver;

	private DownloadErrorReceiver								downloadErrorReceiver;

	private TouchyBooksDatabase									touchyBooksDatabase;
	private String												marketInAppId;

	protected Gallery											gallery;

	private Bitmap												defaultCover;

	private HashMap<Integer, Bitmap>							covers;

	private LinkedList<Integer>									coversDownloaded;

	private HashMap<String, ImageView>							visibleCovers;

	private NewCoverDownloadedReceiver							newCoverDownloadedReceiver;

	private CoverNotDownloadedReceiver							coverNotDownloadedReceiver;

	private CryptoSharedPreferences	cryptoSharedPreferences;

	private Login	login;

	private int						coverWidth;

	private int						coverHeight;

	private int						screenshootWidth;

	private int						screenshootHeight;

	private Long									pubId;

	private String								auxPrice;

	private ImageView								cover;

	private ImageView								newIcon;

	private TextView								name;

	private TextView								price;

	private TextView								sample;

	private TextView								description;

	private TextView								rateIt;

	private RatingBar								ratingBar;

	private ImageView								discount;

	private OnLockedClickListener	inAppClickListener;

	@Override
	protected void onStart()
	{
		super.onStart();
		TBCAnalyticsManager.sharedTBCAnalyticsManager().start(context, CoreConstants.STORE_ID);

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		TBCAnalyticsManager.sharedTBCAnalyticsManager().end(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		auxPrice = "";
		mBuyView = null;
		storeHandleExternalStorageState = new StoreHandleExternalStorageState();
		monitorExternalStorage = new MonitorExternalStorage(context, storeHandleExternalStorageState);
		monitorExternalStorage.startWatchingExternalStorage();
		covers = new HashMap<Integer, Bitmap>();
		coversDownloaded = new LinkedList<Integer>();
		visibleCovers = new HashMap<String, ImageView>();
		coverWidth = (new Float(context.getResources().getDimension(R.dimen.publication_detail_cover_width))).intValue();
		coverHeight = (new Float(context.getResources().getDimension(R.dimen.publication_detail_cover_height))).intValue();
		screenshootWidth = (new Float(context.getResources().getDimension(R.dimen.publication_detail_screenshot_width))).intValue();
		screenshootHeight = (new Float(context.getResources().getDimension(R.dimen.publication_detail_screenshot_height))).intValue();
		cryptoSharedPreferences = new CryptoSharedPreferences(context, "Shared_Preferences", CoreConstants.SHARED_PREFERENCES_MODE);
		new LoadPublicationDetailsAsyncTask().execute();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		touchyBooksDatabase = TouchyBooksDatabase.getInstance(context);
		if (monitorExternalStorage != null) monitorExternalStorage.startWatchingExternalStorage();
		IntentFilter newCoverDownloaded = new IntentFilter(DETAIL_COVER_DOWNLOADED);
		newCoverDownloadedReceiver = new NewCoverDownloadedReceiver();
		registerReceiver(newCoverDownloadedReceiver, newCoverDownloaded);
		IntentFilter coverNotDownloaded = new IntentFilter(DETAIL_COVER_NOT_DOWNLOADED);
		coverNotDownloadedReceiver = new CoverNotDownloadedReceiver();
		registerReceiver(coverNotDownloadedReceiver, coverNotDownloaded);
		IntentFilter downloadFinished = new IntentFilter("Download_Finished");
		downloadFinishedReceiver = new DownloadFinishedReceiver();
		registerReceiver(downloadFinishedReceiver, downloadFinished, DownloadService.DOWNLOAD_PERMISSION, null);
		IntentFilter downloadError = new IntentFilter("Download_Error");
		downloadErrorReceiver = new DownloadErrorReceiver();
		registerReceiver(downloadErrorReceiver, downloadError, DownloadService.DOWNLOAD_PERMISSION, null);
		checkParentalControl();
	}

	@Override
	protected void onPause()
	{
		if (monitorExternalStorage != null) monitorExternalStorage.stopWatchingExternalStorage();
		unregisterReceiver(newCoverDownloadedReceiver);
		unregisterReceiver(coverNotDownloadedReceiver);
		unregisterReceiver(downloadFinishedReceiver);
		unregisterReceiver(downloadErrorReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (defaultCover != null && !defaultCover.isRecycled())
		{
			defaultCover.recycle();
			defaultCover = null;
		}
		if (gallery.getAdapter() != null)
		{
			LogUtility.d("TouchyBooksStore", LOG_PREFIX, "Limpiamos las imagenes en la gallery");
			((ImageAdapter) gallery.getAdapter()).clearScreenshots();
		}
		if (covers != null)
		{
			if (!covers.isEmpty())
			{
				for (Bitmap bitmap : covers.values())
				{
					if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
				}
			}
			covers.clear();
			covers = null;
		}
		mBillingService.unbind();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exitDetails();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected boolean showCustomDialog(int id)
	{
		boolean result = super.showCustomDialog(id);
		if (result) return true;
		result = true;
		switch (id)
		{
			case (PROGRESS_DIALOG_DO_RATE):
				showBasicDialogFragment(null, R.string.progress_dialog_message_do_rate);
				break;
			case (PROGRESS_DIALOG_PURCHASE):
				showBasicDialogFragment(null, R.string.progress_dialog_message_do_purchase);
				break;

			case (PROGRESS_DIALOG_RECOVER_INFO):
				showBasicDialogFragment(null, R.string.progress_dialog_message_recover_info);
				break;
			default:
				result = false;
				break;
		}

		return result;
	}

	@Override
	public Dialog onCreateDialog(int id)
	{
		Dialog dialog = super.onCreateDialog(id);
		if (dialog != null) return dialog;
		switch (id)
		{
			case (PROGRESS_DIALOG_DO_RATE):
				dialog = ProgressDialog.show(context, "", getResources().getString(R.string.progress_dialog_message_do_rate), false);
				break;
			case (PROGRESS_DIALOG_PURCHASE):
				dialog = ProgressDialog.show(context, "", getResources().getString(R.string.progress_dialog_message_do_purchase), false);
				break;
			case (ALERT_DIALOG_PURCHASE_SAMPLE_ERROR):
				AlertDialog.Builder builderSample = new AlertDialog.Builder(context);
				builderSample.setMessage(R.string.purchaseFailTitle).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
				dialog = builderSample.create();
				break;
			case (ALERT_DIALOG_PURCHASE_FULL_ERROR):
				AlertDialog.Builder builderFull = new AlertDialog.Builder(context);
				builderFull.setMessage(R.string.purchaseFailTitle).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
				dialog = builderFull.create();
				break;
			case (PROGRESS_DIALOG_RECOVER_INFO):
				dialog = ProgressDialog.show(context, "", getResources().getString(R.string.progress_dialog_message_recover_info), false);
				break;
			default:
				dialog = null;
				break;
		}
		return dialog;
	}

	@Override
	protected String getInAppItemId()
	{
		return marketInAppId;
	}

	@Override
	protected String getInAppItemName()
	{
		return getIntent().getStringExtra(NAME);
	}

	@Override
	protected void inAppPurchaseCompleted(int startId, String notificationId)
	{
		new PurchaseAsyncTask(null, startId, notificationId).execute(0);
	}

	@Override
	protected void inAppPurchaseCanceledByTheUser()
	{
		inAppClickListener.unlock();
	}

	@Override
	protected void inAppPurchaseFailed()
	{
		inAppClickListener.unlock();
	}

	@Override
	protected void setupWidgets()
	{

	}

	@Override
	protected void registerBackgroundPurchaseObserver()
	{
		ResponseHandler.register(TBBackgroundPurchaseObserver.getInstance());
	}
	
	private void checkParentalControl()
	{
		SharedPreferences prefs = getSharedPreferences("com.gi.touchyBooks.phone_preferences", CoreConstants.SHARED_PREFERENCES_MODE);
		boolean lockStore = prefs.getBoolean("lock_store", false);
		if (lockStore && price != null)
		{
			price.setEnabled(false);
			mBuyView = null;
			Toast.makeText(context, R.string.parentalControlMessage, Toast.LENGTH_SHORT).show();
		}
	}

	protected void hideElement(View element)
	{
		element.setVisibility(View.GONE);
	}

	private void setPriceListener()
	{
		inAppClickListener = new OnLockedClickListener()
		{
			@Override
			public void doClick()
			{
				doInAppPurchase();
				price.setEnabled(false);
			}

			@Override
			public void unlock()
			{
				super.unlock();
				price.setEnabled(true);
			}
		};
		price.setOnClickListener(inAppClickListener);
	}

	private void setFreeListener()
	{
		price.setOnClickListener(new OnLockedClickListener()
		{

			@Override
			public void doClick()
			{
				new PurchaseAsyncTask(this, null, null).execute(0);
			}
		});
	}

	private void setSampleListener()
	{
		sample.setOnClickListener(new OnLockedClickListener()
		{

			@Override
			public void doClick()
			{
				new PurchaseAsyncTask(this, null, null).execute(1);
			}
		});
	}

	private void setSubscriptionListener()
	{
		price.setOnClickListener(new OnLockedClickListener()
		{

			@Override
			public void doClick()
			{
				new PurchaseAsyncTask(this, null, null).execute(2);
			}
		});
	}

	private void setInstallListener()
	{
		price.setOnClickListener(new OnLockedClickListener()
		{

			@Override
			public void doClick()
			{
				new GetDownloadUrlAsyncTask(this).execute();
			}
		});
	}

	private void setRateItListener()
	{
		rateIt.setOnClickListener(new OnLockedClickListener()
		{

			@Override
			public void doClick()
			{
				new DoRateAsyncTask(this).execute();
			}
		});
	}

	protected void loadSpecificElements()
	{

	}

	private void downloadCover(Integer publicationId, String coverUrl, ImageView imageView)
	{
		if (covers.containsKey(publicationId) && covers.get(publicationId) != null)
		{
			imageView.setImageBitmap(covers.get(publicationId));
		}
		else
		{
			File file;
			if (storeHandleExternalStorageState.ismExternalStorageAvailable())
			{
				file = FilesManagement.readFileFromExternalStorage("/.TouchyBooks/covers/mini", publicationId + ".120x150.png");
			}
			else
			{
				file = FilesManagement.readFileFromCacheDir((Activity) context, "/.TouchyBooks/covers/mini", publicationId + ".120x150.png");
			}
			if (file != null)
			{
				Bitmap cover = FilesManagement.LoadAndShrinkBitmap(context, file.getAbsolutePath(), coverWidth, coverHeight);
				if (cover != null)
				{
					imageView.setImageBitmap(cover);
					covers.put(publicationId, cover);
				}
				else
				{
					file.delete();
				}
			}
			else if (!covers.containsKey(publicationId) || coversDownloaded.contains(publicationId))
			{
				coversDownloaded.remove(publicationId);
				Intent downloadCover = new Intent(context, DownloadCoverService.class);
				downloadCover.putExtra("Cover_Downloaded", PublicationDetails.DETAIL_COVER_DOWNLOADED);
				downloadCover.putExtra("Cover_Not_Downloaded", PublicationDetails.DETAIL_COVER_NOT_DOWNLOADED);
				downloadCover.putExtra("coverUrl", coverUrl);
				downloadCover.putExtra("coverId", (new Long(publicationId).longValue()));
				downloadCover.putExtra("coverName", publicationId.toString());
				downloadCover.putExtra("coverPath", "/.TouchyBooks/covers/mini");
				downloadCover.putExtra("coverExtension", ".120x150.png");
				context.startService(downloadCover);
				covers.put(publicationId, null);
			}
		}
	}

	private void doBeforeExit()
	{
		TBCAnalyticsManager.sharedTBCAnalyticsManager().reportTouchyBookDescriptionClosed(pubId);
	}

	protected void exitDetails()
	{
		Intent result = new Intent();
		result.putExtra(PUBLICATION_ID, pubId);
		result.putExtra(USER_RATING, ratingBar.getRating());
		setResult(RESULT_OK, result);
		doBeforeExit();
		finish();
	}

	protected void loadUserInterface()
	{
		setContentView(R.layout.publication_deatils);

		cover = (ImageView) findViewById(R.id.detail_cover);
		newIcon = (ImageView) findViewById(R.id.detail_new_icon);
		name = (TextView) findViewById(R.id.detail_name);
		price = (TextView) findViewById(R.id.detail_price);
		mBuyView = price;
		discount = (ImageView) findViewById(R.id.detail_discount_icon);
		sample = (TextView) findViewById(R.id.detail_sample);
		description = (TextView) findViewById(R.id.description);
		gallery = (Gallery) findViewById(R.id.detail_gallery);
		ratingBar = (RatingBar) findViewById(R.id.detail_ratingbar);
		rateIt = (TextView) findViewById(R.id.detail_rate_it);

		defaultCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_cover);
		cover.setImageBitmap(defaultCover);
	}

	public class LoadPublicationDetailsAsyncTask extends AsyncTask<Void, Boolean, Void>
	{
		String	coverText;

		String	nameText;

		String	languageText;

		String	versionText;

		String	descriptionText;

		String	coverPath;

		Boolean	isNew;

		Boolean	free;

		Boolean	hasSample;

		Boolean	prox;

		Double	amount;

		Integer	status;

		Integer	off;

		Integer	orderType;

		String	tier;

		String[]	screenshots;

		Integer rating;

		@Override
		protected void onPreExecute()
		{
			try
			{
				JSONObject userDeviceObject = Utilities.getRootElement(cryptoSharedPreferences.getString("user_device_id", ""));
				JSONObject userObject = Utilities.getRootElement(cryptoSharedPreferences.getString("user", ""));
				login = new Login(userDeviceObject, userObject);
			}
			catch (JSONException e)
			{
				login = null;
			}
			pubId = new Long(getIntent().getLongExtra(PUBLICATION_ID, new Long(NOT_PURCHASED).longValue()));
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			if (getIntent().getBooleanExtra(DETAIL_FROM_STORE, true))
			{
				orderType = getIntent().getIntExtra(ORDER_TYPE, NOT_PURCHASED);
				coverPath = getIntent().getStringExtra(COVER);
				isNew = getIntent().getBooleanExtra(NEW, false);
				nameText = getIntent().getStringExtra(NAME);
				languageText = getIntent().getStringExtra(LANGUAGE);
				coverText = getIntent().getStringExtra(COVER);
				versionText = getIntent().getStringExtra(VERSION);
				prox = getIntent().getBooleanExtra(PROX, false);
				free = getIntent().getBooleanExtra(FREE, false);
				amount = getIntent().getDoubleExtra(PRICE, new Double(NOT_PURCHASED));
				tier = getIntent().getStringExtra(TIER);
				off = getIntent().getIntExtra(DISCOUNT, Publication.NO_DISCOUNT);
				status = getIntent().getIntExtra(STATUS, 1);
				marketInAppId = getIntent().getStringExtra(MARKET_IN_APP_ID);
				hasSample = getIntent().getBooleanExtra(HAS_SAMPLE, false);
				descriptionText = getIntent().getStringExtra(DESCRIPTION);
				screenshots = getIntent().getStringArrayExtra(SCREENSHOTS);
				rating = getIntent().getIntExtra(USER_RATING, 0);
			}
			else
			{
				publishProgress(true);
				CatalogService pubService = new CatalogService(context);
				try
				{
					Publication publication = pubService.getPublication(pubId, null);
					orderType = publication.getOrderType() != null ? publication.getOrderType() : NOT_PURCHASED;
					coverPath = publication.getCover();
					isNew = false;
					nameText = publication.getName();
					languageText = publication.getLanguage();
					coverText = publication.getCover();
					versionText = publication.getVersion();
					prox = publication.isComingSoon() != null ? publication.isComingSoon() : false;
					free = publication.isFree() != null ? publication.isFree() : false;
					amount = publication.getPrice() != null ? publication.getPrice() : new Double(NOT_PURCHASED);
					tier = publication.getTier();
					off = publication.getDiscount();
					status = publication.getStatus() != null ? publication.getStatus() : 1;
					marketInAppId = publication.getAppleId();
					hasSample = false;
					descriptionText = publication.getDescription();
					if (publication.getScreens() == null)
					{
						screenshots = null;
					}
					else
					{
						screenshots = new String[publication.getScreens().size()];
						for (int i = 0; i < screenshots.length; i++)
						{
							screenshots[i] = publication.getScreens().get(i);
						}
					}
					rating = publication.getUserRating() != null ? publication.getUserRating() : 0;
				}
				catch (CatalogException e)
				{
					e.printStackTrace();
				}
				catch (NoInternetConnectionException e)
				{
					e.printStackTrace();
				}
				publishProgress(false);
			}
			getIntent().putExtra(NAME, nameText);
			getIntent().putExtra(LANGUAGE, languageText);
			getIntent().putExtra(PRICE, amount);
			getIntent().putExtra(COVER, coverText);
			getIntent().putExtra(VERSION, versionText);
			getIntent().putExtra(DESCRIPTION, descriptionText);
			return null;
		}

		@Override
		protected void onProgressUpdate(Boolean... values)
		{
			super.onProgressUpdate(values);
			if (values[0])
			{
				showCustomDialog(PROGRESS_DIALOG_RECOVER_INFO);
			}
			else
			{
				dismissCustomDialogs();
			}
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			loadUserInterface();
			downloadCover(pubId.intValue(), coverPath, cover);
			visibleCovers.put(pubId.toString(), cover);
			newIcon.setVisibility(isNew ? View.VISIBLE : View.GONE);
			newIcon.setImageResource(R.drawable.new_icon);
			name.setText(nameText);
			if (prox)
			{
				price.setText(R.string.comming);
				price.setBackgroundResource(R.drawable.list_item_prox_selector_background);
			}
			else if (free && orderType == NOT_PURCHASED)
			{
				price.setText(R.string.free);
				price.setBackgroundResource(R.drawable.list_item_free_selector_background);
				auxPrice = "free";
				setFreeListener();
			}
			else if (orderType != NOT_PURCHASED && orderType != 1)
			{
				switch (status)
				{
					case 0:
					case 1:
					case 7:
						price.setText(R.string.install);
						setInstallListener();
						break;
					case 2:
					case 8:
						price.setText(R.string.downloading);
						price.setEnabled(false);
						break;
					case 3:
					case 4:
					case 5:
						price.setText(R.string.installed);
						price.setEnabled(false);
						price.setBackgroundResource(R.drawable.list_item_price_selector_background);
						break;
					default:
						price.setBackgroundResource(R.drawable.list_item_price_selector_background);
						break;
				}
			}
			else
			{
				if (amount == new Double(NOT_PURCHASED))
				{
					price.setText("~");
				}
				DecimalFormat df = new DecimalFormat("0.##");
				Double auxTierPrice = TouchyBooksStorePubs.getTier(tier);
				if (auxTierPrice != null && !auxTierPrice.equals(""))
				{
					auxPrice = TouchyBooksStorePubs.currencySymbol + df.format(auxTierPrice);
				}
				else
				{
					auxPrice = "$ " + df.format(amount);
				}
				price.setText(auxPrice);
				price.setBackgroundResource(R.drawable.list_item_price_selector_background);
				price.setEnabled(enableBuyButton);
				checkParentalControl();
				setPriceListener();
				if (off != null && off != Publication.NO_DISCOUNT)
				{
					discount.setVisibility(View.VISIBLE);
					discount.setImageResource(OFF_LIST[off]);
				}
				else
				{
					discount.setVisibility(View.GONE);
				}
			}
			if (!hasSample || prox || free || orderType == 0 || orderType == 3)
			{
				hideElement(sample);
			}
			else if (orderType == NOT_PURCHASED || status == 0 || status == 1 || status == 6)
			{
				sample.setEnabled(true);
				setSampleListener();
			}
			else
			{
				sample.setEnabled(false);
			}
			Spanned sp = Html.fromHtml(descriptionText);
			SpannableString ss = new SpannableString(sp);
			description.setText(ss);
			if (screenshots == null)
			{
				hideElement(gallery);
			}
			else
			{
				gallery.setAdapter(new ImageAdapter(context, screenshots));
				gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id)
					{
						
					}
				});

			}
			if (orderType == 0)
			{
				ratingBar.setRating(rating);
				setRateItListener();
			}
			else
			{
				LinearLayout rating_zone = (LinearLayout) findViewById(R.id.rating_zone);
				hideElement(rating_zone);
			}

			loadSpecificElements();
			TBCAnalyticsManager.sharedTBCAnalyticsManager().reportTouchyBookDescriptionOpened(nameText, pubId, auxPrice);
		}
	}

	public class ImageAdapter extends BaseAdapter
	{

		private Context		mContext;
		private int			width;
		private int			height;
		private LinkedList<Bitmap>	mImageIds;
		private String[]	screenshots;
		private Bitmap		defaultScreenshot;

		public ImageAdapter(Context c, String[] screenshots)
		{
			mContext = c;
			this.screenshots = screenshots;
			width = (int) getResources().getDimension(R.dimen.pub_detail_gallery_item_width);
			height = (int) getResources().getDimension(R.dimen.pub_detail_gallery_item_height);
			loadScreenshots();
		}

		public void loadScreenshots()
		{
			if (defaultScreenshot == null)
			{
				defaultScreenshot = FilesManagement.LoadImageFromResources(mContext.getResources(), R.drawable.default_screenshot, null);
			}
			if (mImageIds == null)
			{
				mImageIds = new LinkedList<Bitmap>();
				for (int i = 0; i < screenshots.length; i++)
				{
					mImageIds.add(defaultScreenshot);
				}
			}

		}

		public void clearScreenshots()
		{
			if (defaultScreenshot != null)
			{
				defaultScreenshot.recycle();
				defaultScreenshot = null;
			}
			if (mImageIds != null)
			{
				if (!mImageIds.isEmpty())
				{
					for (Bitmap image : mImageIds)
					{
						image.recycle();
					}
					mImageIds.clear();
					mImageIds = null;
				}
			}
		}

		public int getCount()
		{
			return mImageIds.size();
		}

		public Object getItem(int position)
		{
			return mImageIds.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView i;
			if (convertView == null)
			{
				i = new ImageView(mContext);
			}
			else
			{
				i = (ImageView) convertView;
			}
			i.setLayoutParams(new Gallery.LayoutParams(width, height));
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setImageBitmap(mImageIds.get(position));
			i.setBackgroundResource(R.drawable.gallery_item_selector_background);
			downloadScreenshot(pubId.intValue(), position, screenshots[position], i);
			visibleCovers.put(pubId + "_" + position, i);
			return i;
		}

		private void downloadScreenshot(Integer publicationId, Integer screenshotId, String screenshotUrl, ImageView imageView)
		{
			if (covers.containsKey(screenshotId) && covers.get(screenshotId) != null)
			{
				imageView.setImageBitmap(covers.get(screenshotId));
			}
			else
			{
				String extension = screenshotUrl.substring(screenshotUrl.lastIndexOf('.'));
				File file;
				if (storeHandleExternalStorageState.ismExternalStorageAvailable())
				{
					file = FilesManagement.readFileFromExternalStorage("/.TouchyBooks/screenshots", publicationId + "_" + screenshotId + extension);
				}
				else
				{
					file = FilesManagement.readFileFromCacheDir((Activity) context, "/.TouchyBooks/screenshots", publicationId + "_" + screenshotId + extension);
				}
				if (file != null)
				{
					Bitmap cover = FilesManagement.LoadAndShrinkBitmap(context, file.getAbsolutePath(), screenshootWidth, screenshootHeight);
					if (cover != null)
					{
						imageView.setImageBitmap(cover);
						covers.put(screenshotId, cover);
					}
					else
					{
						file.delete();
					}
				}
				else if (!covers.containsKey(screenshotId) || coversDownloaded.contains(screenshotId))
				{
					coversDownloaded.remove(screenshotId);
					Intent downloadCover = new Intent(context, DownloadCoverService.class);
					downloadCover.putExtra("Cover_Downloaded", PublicationDetails.DETAIL_COVER_DOWNLOADED);
					downloadCover.putExtra("Cover_Not_Downloaded", PublicationDetails.DETAIL_COVER_NOT_DOWNLOADED);
					downloadCover.putExtra("coverUrl", screenshotUrl);
					downloadCover.putExtra("coverId", (new Long(publicationId).longValue()));
					downloadCover.putExtra("coverName", publicationId + "_" + screenshotId);
					downloadCover.putExtra("coverPath", "/.TouchyBooks/screenshots");
					downloadCover.putExtra("coverExtension", extension);
					context.startService(downloadCover);
					covers.put(screenshotId, null);
				}
			}
		}
	}

	private class NewCoverDownloadedReceiver extends BroadcastReceiver
	{
		@Override
		public synchronized void onReceive(Context context, Intent intent)
		{
			Long coverId = intent.getExtras().getLong("coverId");
			String coverName = intent.getExtras().getString("coverName");
			int coverLocation = intent.getExtras().getInt("coverLocation");
			String path = intent.getExtras().getString("coverPath");
			String extension = intent.getExtras().getString("coverExtension");
			coversDownloaded.add(coverId.intValue());
			File file;
			// Location 0 means the file was saved on external storage
			if (coverLocation == 0 && storeHandleExternalStorageState.ismExternalStorageAvailable())
			{
				file = FilesManagement.readFileFromExternalStorage(path, coverName + extension);
			}
			else
			{
				file = FilesManagement.readFileFromCacheDir((Activity) context, path, coverName + extension);
			}
			if (file != null)
			{
				Bitmap cover;
				if (path.contains("/.TouchyBooks/screenshots"))
				{
					cover = FilesManagement.LoadAndShrinkBitmap(context, file.getAbsolutePath(), screenshootWidth, screenshootHeight);
				}
				else
				{
					cover = FilesManagement.LoadAndShrinkBitmap(context, file.getAbsolutePath(), coverWidth, coverHeight);
				}
				if (cover != null)
				{
					covers.put(coverId.intValue(), cover);
					ImageView imageView = visibleCovers.get(coverName);
					if (imageView != null)
					{
						imageView.setImageBitmap(cover);
						imageView.invalidate();
					}
				}
			}
			LogUtility.i("TouchyBooksStore", LOG_PREFIX, "Descargada cartula -> " + intent.getExtras().getLong("coverId"));
		}
	}

	private class CoverNotDownloadedReceiver extends BroadcastReceiver
	{
		@Override
		public synchronized void onReceive(Context context, Intent intent)
		{
			covers.remove((new Long(intent.getExtras().getLong("coverId"))).intValue());
			LogUtility.i("TouchyBooksStore", LOG_PREFIX, "Cartula no descargada bien -> " + intent.getExtras().getLong("coverId"));
		}
	}

	public class DownloadFinishedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Long publicationId = intent.getExtras().getLong(PUBLICATION_ID);
			LogUtility.i("TouchyBooksStore", LOG_PREFIX, "LOL - Descarga completada de " + publicationId);
			OrderQuery.updateStatus(touchyBooksDatabase.getMDb(), publicationId, 3);
		}
	}

	public class DownloadErrorReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Long publicationId = intent.getExtras().getLong(PUBLICATION_ID);
			LogUtility.i("TouchyBooksStore", LOG_PREFIX, "LOL - Descarga erronea de " + publicationId);
			OrderQuery.updateStatus(touchyBooksDatabase.getMDb(), publicationId, 7);
		}
	}

	public class GetDownloadUrlAsyncTask extends AsyncTask<Void, Void, URL>
	{
		private IOnLockedClickListener	onLockedClickListener;

		public GetDownloadUrlAsyncTask(IOnLockedClickListener onLockedClickListener)
		{
			super();
			this.onLockedClickListener = onLockedClickListener;
		}

		@Override
		protected void onPreExecute()
		{
			showCustomDialog(PROGRESS_DIALOG_PURCHASE);
		}

		@Override
		protected URL doInBackground(Void... params)
		{
			IOrdersService ordersService = new OrdersService(context);
			URL downloadUrl = null;
			try
			{
				downloadUrl = ordersService.download(login, pubId, CoreConstants.getUserDeviceType());
			}
			catch (OrdersException e)
			{}
			catch (NoInternetConnectionException e)
			{}
			return downloadUrl;
		}

		@Override
		protected void onPostExecute(URL result)
		{
			Intent install = new Intent();
			install.putExtra(PUBLICATION_ID, pubId);
			install.putExtra(DOWNLOAD_URL, result != null ? result.toString() : "");
			install.putExtra(NAME, getIntent().getStringExtra(NAME));
			install.putExtra(VERSION, getIntent().getStringExtra(VERSION));
			install.putExtra(USER_RATING, ratingBar.getRating());
			setResult(RESULT_INSTALL, install);
			dismissCustomDialogs();
			if (onLockedClickListener != null) onLockedClickListener.unlock();
			doBeforeExit();
			finish();
		}
	}

	public class PurchaseAsyncTask extends AsyncTask<Integer, Void, Purchase>
	{
		private IOnLockedClickListener	onLockedClickListener;

		private Integer					startId;
		
		private String					notificationId;
		

		public PurchaseAsyncTask(IOnLockedClickListener onLockedClickListener, Integer startId, String notificationId)
		{
			super();
			this.onLockedClickListener = onLockedClickListener;
			this.startId = startId;
			this.notificationId = notificationId;
		}

		@Override
		protected void onPreExecute()
		{
			showCustomDialog(PROGRESS_DIALOG_PURCHASE);
		}

		@Override
		protected Purchase doInBackground(Integer... params)
		{
			IOrdersService ordersService = new OrdersService(context);
			Purchase purchase;
			try
			{
				purchase = ordersService.addOrder(login, new Long(pubId), null, params[0], CoreConstants.getUserDeviceType());
				URL downloadUrl = null;
				try
				{
					downloadUrl = ordersService.download(login, pubId, CoreConstants.getUserDeviceType());
				}
				catch (OrdersException e)
				{}
				catch (NoInternetConnectionException e)
				{}
				purchase.setOrderType(params[0]);
				purchase.setDownloadUrl(downloadUrl);

			}
			catch (NoInternetConnectionException e)
			{
				if (onLockedClickListener != null) onLockedClickListener.unlock();
				purchase = null;
			}
			catch (OrdersException e)
			{
				if (onLockedClickListener != null) onLockedClickListener.unlock();
				purchase = null;
			}
			catch (ServerErrorException e)
			{
				if (onLockedClickListener != null) onLockedClickListener.unlock();
				purchase = null;
			}
			return purchase;
		}

		@Override
		protected void onPostExecute(Purchase purchase)
		{
			if (purchase != null)
			{
				ContentValues values = new ContentValues();
				values.put("_id", pubId);
				values.put("marketId", marketInAppId);
				values.put(NAME, getIntent().getStringExtra(NAME));
				values.put(LANGUAGE, getIntent().getStringExtra(LANGUAGE));
				values.put(PRICE, getIntent().getDoubleExtra(PRICE, new Double(NOT_PURCHASED)));
				values.put(COVER, getIntent().getStringExtra(COVER));
				values.put(VERSION, getIntent().getStringExtra(VERSION));
				values.put("orderDate", System.currentTimeMillis());
				values.put(DOWNLOAD_URL, purchase.getDownloadUrl() != null ? purchase.getDownloadUrl().toString() : "");
				values.put(DESCRIPTION, getIntent().getStringExtra(DESCRIPTION));
				values.put("md5", purchase.getMd5());
				values.put("orderType", purchase.getOrderType());
				values.put("status", 1);
				if (OrderQuery.existsOrder(touchyBooksDatabase.getMDb(), pubId.longValue()))
				{
					if (purchase.getOrderType() == 0)
					{
						TBCAnalyticsManager.sharedTBCAnalyticsManager().reportTouchyBookPurchase(getIntent().getStringExtra(NAME), pubId, auxPrice);
						if(OrderQuery.isDemo(touchyBooksDatabase.getMDb(), pubId)){
							TBCAnalyticsManager.sharedTBCAnalyticsManager().reportDemoToFullVersion(getIntent().getStringExtra(NAME), pubId);
						}
					}
					OrderQuery.update(touchyBooksDatabase.getMDb(), pubId, values, context);
				}
				else
				{
					try
					{
						OrderQuery.insert(touchyBooksDatabase.getMDb(), values, context);
					}
					catch (InsertException e)
					{
						e.printStackTrace();
					}
				}
				if (startId != null && notificationId != null)
				{
					String[] aux = {notificationId};
					mBillingService.confirmNotifications(startId, aux);
				}
				sample.setEnabled(false);
				dismissCustomDialogs();
				Toast.makeText(context, R.string.toast_message_purchase_ok, Toast.LENGTH_SHORT).show();
				Intent result = new Intent();
				result.putExtra(PUBLICATION_ID, pubId);
				result.putExtra(VERSION, getIntent().getStringExtra(VERSION));
				result.putExtra(ORDER_TYPE, purchase.getOrderType());
				result.putExtra(USER_RATING, ratingBar.getRating());
				result.putExtra(DOWNLOAD_URL, purchase.getDownloadUrl() != null ? purchase.getDownloadUrl().toString() : "");
				result.putExtra(STATUS, 1);
				result.putExtra(NAME, getIntent().getStringExtra(NAME));
				setResult(RESULT_PURCHASED, result);
				doBeforeExit();
				finish();
			}
			else
			{
				dismissCustomDialogs();
				showDialog(ALERT_DIALOG_PURCHASE_SAMPLE_ERROR);
			}
			if (onLockedClickListener != null) onLockedClickListener.unlock();
		}
	}

	public class DoRateAsyncTask extends AsyncTask<Void, Void, Rating>
	{
		private IOnLockedClickListener	onLockedClickListener;

		public DoRateAsyncTask(IOnLockedClickListener onLockedClickListener)
		{
			super();
			this.onLockedClickListener = onLockedClickListener;
		}

		@Override
		protected void onPreExecute()
		{
			showCustomDialog(PROGRESS_DIALOG_DO_RATE);
		}

		@Override
		protected Rating doInBackground(Void... params)
		{
			IUsersService usersService = new UsersService(context);
			Rating rating = null;
			try
			{
				rating = usersService.doRate(login, CoreConstants.getUserDeviceType(), pubId, new Integer((int) ratingBar.getRating()));
			}
			catch (UsersException e)
			{}
			catch (NoInternetConnectionException e)
			{}
			return rating;
		}

		@Override
		protected void onPostExecute(Rating rating)
		{
			if (rating != null)
			{
				ratingBar.setRating(rating.getRating().floatValue());
				ContentValues values = new ContentValues();
				values.put("userRating", rating.getRating());
				OrderQuery.update(touchyBooksDatabase.getMDb(), pubId, values, context);
				dismissCustomDialogs();
				Toast.makeText(context, R.string.rateSuccessLabel, Toast.LENGTH_SHORT).show();
			}
			else
			{
				dismissCustomDialogs();
				Toast.makeText(context, R.string.toast_message_error_do_rate, Toast.LENGTH_SHORT).show();
			}
			if (onLockedClickListener != null) onLockedClickListener.unlock();
		}
	}

	/**
	 * @param marketInAppId the marketInAppId to set
	 */
	public void setMarketInAppId(String marketInAppId)
	{
		this.marketInAppId = marketInAppId;
	}

	/**
	 * @return the marketInAppId
	 */
	public String getMarketInAppId()
	{
		return marketInAppId;
	}

	/**
	 * @return the touchyBooksDatabase
	 */
	public TouchyBooksDatabase getTouchyBooksDatabase()
	{
		return touchyBooksDatabase;
	}

	/**
	 * @param touchyBooksDatabase the touchyBooksDatabase to set
	 */
	public void setTouchyBooksDatabase(TouchyBooksDatabase touchyBooksDatabase)
	{
		this.touchyBooksDatabase = touchyBooksDatabase;
	}
}
