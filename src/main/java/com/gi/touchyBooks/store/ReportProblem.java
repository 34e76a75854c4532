/*
 * Screen offering three problem categories, each of which opens a mail chooser prefilled with a
 * report and then closes the screen. onCreate loads the raw message template once and fills its
 * placeholders with the user id and both version strings, and makeEMail reuses that text as the
 * body of every message.
 */
package com.gi.touchyBooks.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.gi.androidutilities.util.zip.Conversor;
import com.gi.touchyBooks.core.TouchyBooksCore;

public class ReportProblem extends Activity {
	// Variables de configuración
	private static final String USER_ID = "##userId##";
	private static final String CLIENT_VERSION = "##clientVersion##";
	private static final String ENGINE_VERSION = "##engineVersion##";

	private String text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_problem);

		// Applies the menu show and hide transitions when this screen opens.
		overridePendingTransition(R.anim.show_menu, R.anim.hide_menu);

		this.text = Conversor.inputStreamToString(this.getResources().openRawResource(R.raw.report_problem_message), "UTF-8");
		// Each TouchyBooksCore value must be non-null here, since String.replace throws on a null
		// replacement.
		this.text = this.text.replace(USER_ID, TouchyBooksCore.userId);
		this.text = this.text.replace(CLIENT_VERSION, TouchyBooksCore.touchyBooksVersion);
		this.text = this.text.replace(ENGINE_VERSION, TouchyBooksCore.touchyBooksEngineVersion);
	}

	/**
	 * Each handler only picks the subject string; all three share the same body and recipient.
	 */
	public void bugsPurchases(View v) {
		this.makeEMail(this.getResources().getString(R.string.mailPaymentSubject));
	}

	public void bugsCrashes(View v) {
		this.makeEMail(this.getResources().getString(R.string.mailCrashSubject));
		
	}

	public void bugsOther(View v) {
		this.makeEMail(this.getResources().getString(R.string.mailOtherSubject));
	}

	private void makeEMail(String subject) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{this.getResources().getString(R.string.report_problem_email)});
		// The current ISO code is appended without a space, so subject "Crash" with code "es"
		// becomes "Crash(es)".
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject + "(" + TouchyBooksCore.currentIsoCode + ")");
		// The template is parsed as HTML into styled text, matching the text/html type set above.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(this.text));

		startActivity(Intent.createChooser(emailIntent, this.getResources().getString(R.string.reportBug)));
		// Finishes right after launching the chooser, so coming back from the mail app does not
		// return to this screen.
		this.finish();
	}
}
