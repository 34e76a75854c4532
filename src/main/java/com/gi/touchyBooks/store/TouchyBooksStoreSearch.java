/*
 * Store tab that lists publications matching a typed search term. onCreate reveals the search box
 * and wires the text field and a clear button; the editor action resets lastSync and starts
 * LoadListedPublications, which leads to loadPublicationsFromServer reading the current text. A
 * text watcher shows the clear button whenever the text changes and hides it when the text is
 * blank.
 */
package com.gi.touchyBooks.store;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gi.touchyBooks.store.adapter.EfficientStoreAdapter;
import com.gi.touchyBooks.store.adapter.EfficientStoreTabletAdapterSearch;
import com.gi.touchyBooks.store.exception.NullDataAdapterException;
import com.gi.touchyBooks.ws.dto.Publication;
import com.gi.touchyBooks.ws.exception.CatalogException;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;

import java.util.LinkedList;

public class TouchyBooksStoreSearch extends TouchyBooksStorePubs {
	// Constantes
	private static final int MIN_SEARCH_TERM_LENGHT = 3;
	
	// Variables de control de la UI
	private View searchDeleteInput;
	private EditText searchText;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		findViewById(R.id.searchBox).setVisibility(View.VISIBLE);
		this.searchText = (EditText) findViewById(R.id.searchText);
		this.searchDeleteInput = findViewById(R.id.search_delete_input);
		setSearchTextListeners();
		setSearchDeleteInputListeners();
	}
	
	@Override
	protected LinkedList<Publication> loadPublicationsFromServer() throws CatalogException, NoInternetConnectionException{
		String term = this.searchText.getText().toString();
		// Returns an empty list without a server call when the trimmed term has fewer than 3
		// characters, so "  ab " trims to "ab", length 2, and gets nothing. The untrimmed term is
		// what the service receives.
		if(term.trim().equals("") || term.trim().length() < MIN_SEARCH_TERM_LENGHT){
			return new LinkedList<Publication>();
		}

		return this.catalogService.searchPublications(this.category, this.language, this.deviceType, pageFrom, pageTo, term);
	}
	
	@Override
	protected void initializeEfficientStoreAdapter() throws NullDataAdapterException{
		// Created only once; same phone and tablet split as the featured tab, with the plain
		// EfficientStoreAdapter on phones.
		if(this.efficientStoreAdapter == null){
			if(this.isPhoneGui){
				this.efficientStoreAdapter = new EfficientStoreAdapter(this.context, this.publications, this.storeHandleExternalStorageState, this.isPhoneGui);
				super.setPublicationsListViewListener();
			}else{
				this.efficientStoreAdapter = new EfficientStoreTabletAdapterSearch(this.context, this.publications, this.storeHandleExternalStorageState, this.isPhoneGui);
				super.setTabletPublicationsListViewListener();
			}
			
			this.storeListView.setAdapter(this.efficientStoreAdapter);
			this.storeListView.setSelector(R.drawable.list_selector_background);
		}
	}
	
	/**
	 * Wires the text field: any edit shows the clear button and a blank result hides it, so
	 * clearing the text hides the button again.
	 */
	private void setSearchDeleteInputListeners(){
		this.searchText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){
				searchDeleteInput.setVisibility(View.VISIBLE);				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
				// Do nothing
			}
			
			@Override
			public void afterTextChanged(Editable s){
				if(s.toString().trim().equals("")){
					searchDeleteInput.setVisibility(View.INVISIBLE);
				}
			}});
		
		this.searchText.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
				// Reacts to an IME action (null event) or a key-down, and only for non-blank text;
				// a 1- or 2-character term still starts a load, which then returns an empty list.
				if((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && !searchText.getText().toString().trim().equals("")){
					lastSync = new Long(0);
					new LoadListedPublications().execute();
				}
				// Returning false lets the default editor action run as well.
				return false;
			}});
	}

	/**
	 * Wires the clear button; setting empty text fires the watcher, which hides the button.
	 */
	private void setSearchTextListeners() {
		this.searchDeleteInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchText.setText("");
			}
		});
	}
}
