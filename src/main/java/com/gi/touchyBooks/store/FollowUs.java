/*
 * Base activity for the store's follow-us screens. It builds five Contact items (Facebook and
 * Twitter links, a newsletter entry with two swappable views, and tell-a-friend and contact-us
 * emails) and leaves their layout to subclasses. Each Contact pairs an icon and a label with
 * runAction(), which opens a URL, swaps the visible views or composes an email. Once the
 * newsletter email field is wired through setNewsletterInputListeners, it starts DoSubscription,
 * which shows a progress dialog, calls the users service and ends with a success or error alert.
 * context is the parent activity and is set in onCreate before the contacts are built, since their
 * resources and dialogs come from it.
 */
package com.gi.touchyBooks.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gi.androidutilities.net.download.BuildHtmlWithImagesAsyncTask;
import com.gi.androidutilities.util.zip.Conversor;
import com.gi.touchyBooks.core.gui.OnStoreTabItemsLockedClickListener;
import com.gi.touchyBooks.db.TouchyBooksDatabase;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;
import com.gi.touchyBooks.ws.exception.UsersException;
import com.gi.touchyBooks.ws.impl.UsersService;

import java.util.LinkedList;
import java.util.List;

public abstract class FollowUs extends TouchyBooksStore {
	public final static String LOG_PREFIX = "FollowUs";
	
	private final static int PROGRESS_DIALOG_DO_SUBSCRIBE = 0;
	private final static int ALERT_DIALOG_DO_SUBSCRIBE_CANCEL = 1;
	private final static int ALERT_DIALOG_DO_SUBSCRIBE_SUCCESS = 2;
	
	protected Contact facebook;
	protected Contact twitter;
	protected Contact newsletter;
	protected Contact tellAFriend;
	protected Contact contactUs;
	protected List<Contact> contacts;
	
	/**
	 * Inner class which contains all the stuff for an element to be
	 * shown on its Activity.
	 */
	protected abstract class Contact {
		private Drawable icon;
		private String info;
		public Contact(Drawable icon, String info) {
			this.icon = icon;
			this.info = info;
		}
		public abstract void runAction();
		public Drawable getIcon() {
			return icon;
		}
		public String getInfo() {
			return info;
		}
	}
	
	/**
	 * Class which extends from Contact to define elements which clicking
	 * means building an Intent given a URL.
	 */
	protected class LinkContact extends Contact {
		/**
		 * Target of runAction; it is parsed with Uri.parse and handed to whatever activity handles
		 * ACTION_VIEW.
		 */
		private String url;
		public LinkContact(Drawable icon, String info, String url) {
			super(icon, info);
			this.url = url;
		}
		@Override
		public void runAction() {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		}
	}
	
	/**
	 * Class which extends from Contact to define elements which
	 * may toggle between two different views. 
	 */
	protected class MutantContact extends Contact {
		/**
		 * Row or layout that holds both toggled views. It must be set through setParent before
		 * runAction or onRefreshView, because both look the views up inside it.
		 */
		private View parent;
		private int firstViewResId;
		private int secondViewResId;
		/**
		 * Resource id of the view now shown. It starts at firstViewResId and is kept in the
		 * contact, not in the view, so the choice survives when the row view is rebuilt.
		 */
		private int actualView;

		public MutantContact(Drawable icon, String info, int firstViewResId, int secondViewResId) {
			super(icon, info);
			this.firstViewResId = firstViewResId;
			this.secondViewResId = secondViewResId;
			this.actualView = firstViewResId;
		}

		@Override
		public void runAction() {
			// Each call swaps the two views: going from first to second hides the first view and
			// shows the second, and the next call swaps them back.
			if (this.actualView == firstViewResId) {
				this.parent.findViewById(firstViewResId).setVisibility(View.GONE);
				this.parent.findViewById(secondViewResId).setVisibility(View.VISIBLE);
				this.actualView = secondViewResId;
			} else {
				this.parent.findViewById(firstViewResId).setVisibility(View.VISIBLE);
				this.parent.findViewById(secondViewResId).setVisibility(View.GONE);
				this.actualView = firstViewResId;
			}
		}
		
		public void setParent(View parent) {
			this.parent = parent;
		}
		
		public int getActualView() {
			return actualView;
		}

		public int getFirstViewResId() {
			return firstViewResId;
		}

		public int getSecondViewResId() {
			return secondViewResId;
		}
		
		/**
		 * Update the visibility of the inner views.
		 */
		public void onRefreshView() {
			// Applies the stored actualView to a newly set parent without changing it, unlike
			// runAction, which flips it.
			if (this.actualView == firstViewResId) {
				this.parent.findViewById(firstViewResId).setVisibility(View.VISIBLE);
				this.parent.findViewById(secondViewResId).setVisibility(View.GONE);
			} else {
				this.parent.findViewById(firstViewResId).setVisibility(View.GONE);
				this.parent.findViewById(secondViewResId).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Class which extends from Contact to define elements which clicking
	 * means to open an email client with an email to be send.
	 */
	protected class HtmlEmailContact extends Contact {
		private String email;
		private String subject;
		private String htmlBodyText;
		public HtmlEmailContact(Drawable icon, String info, String email, String subject, String htmlBodyText) {
			super(icon, info);
			this.email = email;
			this.subject = subject;
			this.htmlBodyText = htmlBodyText;
		}
		@Override
		public void runAction() {
			// The HTML body goes to the base task, and the email is only composed once
			// onPostExecute runs.
			new BuildAndSendHtmlEmailAsynTask().execute(htmlBodyText);
		}
		
		public class BuildAndSendHtmlEmailAsynTask extends BuildHtmlWithImagesAsyncTask {
			
			@Override
			protected void onPostExecute(Spanned result) {
				super.onPostExecute(result);
				
				Intent emailIntent = new Intent(Intent.ACTION_SEND);  
				emailIntent.setType("text/html");
				// A null email, as tell-a-friend uses, leaves the recipient out so the user fills
				// one in; contact-us sets its fixed address.
				if (email != null) {
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
				}
			    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);  
			    // The body is taken from getSpanned() after the base class's onPostExecute has
			    // run.
			    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getSpanned());
			    
			    // createChooser lets the user pick which app sends the message.
			    context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.talk_to_friend_title_bar)));
			}
		}
	}
	
	protected class DoSubscription extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			showCustomDialog(PROGRESS_DIALOG_DO_SUBSCRIBE);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the trimmed, non-empty address passed by setNewsletterInputListeners;
			// either exception leaves the result false.
			Boolean subscribed = false;
			
			UsersService usersService = new UsersService(context);
			try {
				subscribed = usersService.doSubscribe(params[0]);
			} catch (UsersException e) {
				subscribed = false;
			} catch (NoInternetConnectionException e) {
				subscribed = false;
			}
			return subscribed;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The progress dialog goes away first, then exactly one alert is shown: success when
			// true, the connection-error alert when false.
			dismissCustomDialogs();
			if (result) {
				showDialog(ALERT_DIALOG_DO_SUBSCRIBE_SUCCESS);
			} else {
				showDialog(ALERT_DIALOG_DO_SUBSCRIBE_CANCEL);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context points to the parent activity, and genContactsInformation reads resources
		// through context, so this assignment must come first.
		context = getParent();
		genContactsInformation();
	}

	@Override
	protected void onResume() {
		// context and the database are set before super.onResume() so both are in place when it
		// runs.
		context = getParent();
		this.touchyBooksDatabase = TouchyBooksDatabase.getInstance(context);
		super.onResume();
		postShowDetailsFromMotor(context, new Handler());
		OnStoreTabItemsLockedClickListener.getInstance().unlockAll();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void getTabsContainerReference() {
		//Truco para obtener referencia (en esta actividad se encuentra en otro lugar)
		tabWidget = ((Activity)context).findViewById(R.id.multi_tabs_container);  
 	   
		// If the parent has no multi_tabs_container, the standard android.R.id.tabs view is used
		// instead; tabWidget stays null if neither exists.
		if (tabWidget == null) {
			tabWidget = ((Activity)context).findViewById(android.R.id.tabs);
		}
	}
	
	@Override
	protected void onPublicationDownloadFinished(long downloadCode) {
		//Esta funcionalidad no se dispone en esta Activity, pero hay que sobreescribir
		//el método en caso de que se llame.
	}
	
	@Override
	protected void onPublicationDownloadError(long downloadCode) {
		//Esta funcionalidad no se dispone en esta Activity, pero hay que sobreescribir
		//el método en caso de que se llame.
	}
	
	@Override
    public Dialog onCreateDialog(int id) {
		AlertDialog alert;
        // Only the two alert ids build a dialog, and both are non-cancelable and close through OK.
        // Any other id, including the progress id 0 that goes through showCustomDialog, returns
        // null.
        switch(id) {
	        case ALERT_DIALOG_DO_SUBSCRIBE_CANCEL:
	        	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        	builder.setTitle(R.string.error)
	        		   .setMessage(R.string.connectionFailMessage)
	        	       .setCancelable(false)
	        	       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        	           public void onClick(final DialogInterface dialog, final int id) {
	        	        	   dialog.cancel();
	        		       }
	        	       });
	        	alert = builder.create();
	        	break;
	        case ALERT_DIALOG_DO_SUBSCRIBE_SUCCESS:
	        	AlertDialog.Builder builderSuccess = new AlertDialog.Builder(context);
	        	builderSuccess.setTitle(R.string.subscriptionSuccessTitle)
	        		   .setMessage(R.string.subscriptionSuccessText)
	        	       .setCancelable(false)
	        	       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        	           public void onClick(final DialogInterface dialog, final int id) {
	        	        	   dialog.cancel();
	        		       }
		        	});
	        	alert = builderSuccess.create();
	        	break;
	        default:
	        	alert = null;
        }
        return alert;
    }
	
	private void genContactsInformation() {
		Resources res = context.getResources();
		// The order in which these are added to contacts at the end is the order in which
		// list-based subclasses show them.
		facebook = new LinkContact( res.getDrawable(R.drawable.ic_facebook),
									res.getString(R.string.facebook),
									"http://www.facebook.com/ExamplePage");
		twitter = new LinkContact(res.getDrawable(R.drawable.ic_twitter),
								  res.getString(R.string.twitter),
								  "http://twitter.com/#!/ExampleAccount");
		newsletter =  new MutantContact(res.getDrawable(R.drawable.ic_newsletter),
				 						res.getString(R.string.newsletter),
				 						R.id.follow_us_mutant_first,
				 						R.id.follow_us_mutant_second);
		// Tell-a-friend has no recipient and takes its HTML body from a raw resource read as
		// UTF-8; contact-us has a fixed recipient and an empty subject and body.
		tellAFriend = new HtmlEmailContact( res.getDrawable(R.drawable.ic_friends),
											res.getString(R.string.shareFriends),
											null,
											context.getResources().getString(R.string.mailShareSubject),
											Conversor.inputStreamToString(context.getResources().openRawResource(R.raw.talk_to_friend_message),"UTF-8"));
		contactUs = new HtmlEmailContact(res.getDrawable(R.drawable.ic_contact_us),
										 res.getString(R.string.contactUs),
										 context.getResources().getString(R.string.contact_us_email),
										 "",
										 "");
		contacts = new LinkedList<FollowUs.Contact>();
		contacts.add(facebook);
		contacts.add(twitter);
		contacts.add(newsletter);
		contacts.add(tellAFriend);
		contacts.add(contactUs);
	}
	
	protected void setNewsletterInputListeners(final EditText newsletterEmailText) {
		newsletterEmailText.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
            // Fires on any editor action. The text is trimmed, so input made only of spaces starts
            // no subscription.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	String mail = newsletterEmailText.getText().toString().trim();
    			// Solo si el mail no está vacío
            	if (!mail.equals("")) {
            		// Procedemos a dar de alta contra la web
            		new DoSubscription().execute(mail);
            	}
                // Returning false leaves the event unconsumed, so the editor's default action
                // handling still runs.
                return false;
            }
        });
	}
	
	@Override
    protected boolean showCustomDialog(int id) {
        boolean result = false;
        // Only PROGRESS_DIALOG_DO_SUBSCRIBE shows the progress fragment and returns true; other
        // ids return false without showing anything.
        switch (id) {
        case PROGRESS_DIALOG_DO_SUBSCRIBE:
        	showBasicDialogFragment(null, R.string.progress_dialog_message_do_susbcribe);
        	result = true;
        break;
	        default:
	        	;
        break;
        }
        return result;
    }
}
