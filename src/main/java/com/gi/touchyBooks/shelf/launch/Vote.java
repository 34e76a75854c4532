/*
 * Lets the user rate the current publication (OptionsTabs.publicationId) with a star bar and send
 * that rating to the users web service. A click on the rate button starts DoRateAsyncTask, which
 * shows a progress dialog and sends the stored login data and the rating in the background. On
 * success it then saves the returned rating in the local order table; either way it shows a toast.
 * onResume opens the database and preloads the stored rating into the bar, and onPause closes the
 * database, so it is open only while the activity is in front.
 */
package com.gi.touchyBooks.shelf.launch;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gi.androidutilities.gui.IOnLockedClickListener;
import com.gi.androidutilities.gui.OnLockedClickListener;
import com.gi.androidutilitiesretro.CustomFragmentActivity;
import com.gi.touchyBooks.core.util.CoreConstants;
import com.gi.touchyBooks.core.util.CryptoSharedPreferences;
import com.gi.touchyBooks.db.TouchyBooksDatabase;
import com.gi.touchyBooks.db.query.OrderQuery;
import com.gi.touchyBooks.shelf.R;
import com.gi.touchyBooks.ws.IUsersService;
import com.gi.touchyBooks.ws.dto.Login;
import com.gi.touchyBooks.ws.dto.Rating;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;
import com.gi.touchyBooks.ws.exception.UsersException;
import com.gi.touchyBooks.ws.impl.UsersService;
import com.gi.touchyBooks.ws.util.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class Vote extends CustomFragmentActivity {
	private TouchyBooksDatabase touchyBooksDatabase;
	private RatingBar ratingBar;
	private CryptoSharedPreferences cryptoSharedPreferences;
	
	private static final int PROGRESS_DIALOG_DO_RATE = 0;
	
	/**
	 * Passes itself to the task so the task can call unlock() once the request has ended, on
	 * success or failure.
	 */
	private class DoRateLockedClickListener extends OnLockedClickListener {
		@Override
		public void doClick() {
			new DoRateAsyncTask(this).execute();
		}
	}
	
	public class DoRateAsyncTask extends AsyncTask<Void, Void, Rating> {
		private IOnLockedClickListener onLockedClickListener;
		public DoRateAsyncTask(IOnLockedClickListener onLockedClickListener) {
			this.onLockedClickListener = onLockedClickListener;
		}
		
		@Override
		protected void onPreExecute() {
			showCustomDialog(PROGRESS_DIALOG_DO_RATE);
		}

		@Override
		protected Rating doInBackground(Void... params) {
			Rating rating = null;
			IUsersService usersService = new UsersService(context);
			try {
				cryptoSharedPreferences = new CryptoSharedPreferences(context, "Shared_Preferences", CoreConstants.SHARED_PREFERENCES_MODE);

				JSONObject userDeviceId = Utilities.getRootElement(cryptoSharedPreferences.getString("user_device_id", ""));
				JSONObject user = Utilities.getRootElement(cryptoSharedPreferences.getString("user", ""));
				Login login = new Login(userDeviceId, user);
				rating = usersService.doRate(login, CoreConstants.getUserDeviceType(), OptionsTabs.publicationId, new Integer((int)ratingBar.getRating()));
				
			} catch (JSONException e) {
				rating = null;
			} catch (UsersException e) {
				rating = null;
			} catch (NoInternetConnectionException e) {
				rating = null;
			}
	        return rating;
		}
		
		@Override
		protected void onPostExecute(Rating result) {
			// Only a non-null result writes the server's rating into the userRating column of the
			// order row for this publication.
			if (result != null) {
				ContentValues campos = new ContentValues();
				campos.put("userRating", result.getRating());
				OrderQuery.update(touchyBooksDatabase.getMDb(), OptionsTabs.publicationId, campos,context);
				dismissCustomDialogs();
				Toast.makeText(context, R.string.rateSuccessLabel, Toast.LENGTH_SHORT).show();
			} else {
				dismissCustomDialogs();
				Toast.makeText(context, R.string.toast_message_error_do_rate, Toast.LENGTH_SHORT).show();
			}
			// Unlocking comes after the dialog and toast in both branches, so the button takes
			// another click only once this request is done.
			if (onLockedClickListener != null ) {
				onLockedClickListener.unlock();
			}
		}
		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.vote);
        context = this;
        this.ratingBar = (RatingBar) findViewById(R.id.option_tab_vote_ratingbar);
        TextView doRateButton = (TextView) findViewById(R.id.options_tab_vote_button);
        doRateButton.setOnClickListener(new DoRateLockedClickListener());
    }

	@Override
	protected void onResume() {
		super.onResume();
		
	    // The database instance is fetched again on each resume because onPause closes it.
	    this.touchyBooksDatabase = TouchyBooksDatabase.getInstance(this.context);

		//Puntuación del usuario si existe
		int userRating = OrderQuery.fetchUserRatingOrder(touchyBooksDatabase.getMDb(), OptionsTabs.publicationId);
		this.ratingBar.setRating(userRating);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// If onPause runs before onResume has set the field, an instance is fetched so that
		// close() has something to act on.
		if (this.touchyBooksDatabase == null) {
			this.touchyBooksDatabase = TouchyBooksDatabase.getInstance(context);
		}
		this.touchyBooksDatabase.close();
	}
	
	@Override
    protected boolean showCustomDialog(int id) {
        boolean result = false;
        // Only PROGRESS_DIALOG_DO_RATE shows a dialog and returns true; any other id shows nothing
        // and returns false.
        switch (id) {
        case PROGRESS_DIALOG_DO_RATE:
        	showBasicDialogFragment(null, R.string.progress_dialog_message_do_rate);
        	result = true;
        break;
	        default:
	        	;
        break;
        }
        return result;
    }

}
