/*
 * Phone layout of the follow-us screen: a ListView whose ContactAdapter shows each Contact from
 * the base class in list order. Plain contacts get a row whose click runs runAction. The
 * newsletter MutantContact gets a row with two swappable views, an email field and a clear button.
 * Because ListView recycles rows, getView reinflates when a recycled row's holder does not fit the
 * contact, and it rebinds the MutantContact's parent to the row now showing it.
 */
package com.gi.touchyBooks.store;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gi.androidutilities.util.log.LogUtility;

public class FollowUsPhone extends FollowUs {
	private LayoutInflater inflater;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_us_list);
		// Built from context, the parent activity, after super.onCreate has set it and built
		// contacts.
		inflater = LayoutInflater.from(context);
		ContactAdapter contactAdapter = new ContactAdapter();
		ListView contactsLstView = (ListView) findViewById(R.id.follow_us_list);
		contactsLstView.setAdapter(contactAdapter);
	}
	
	private class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LogUtility.i("TouchyBooksStore", LOG_PREFIX, "Solicitada la posición: " + position);
			final Contact contact = contacts.get(position);
			ContactViewHolder viewHolder;
			// A recycled row is reused as it is only when a mutant contact meets a mutant holder.
			// MutantContactViewHolder extends ContactViewHolder, so the instanceof
			// ContactViewHolder test below holds for any tagged row, and plain contacts get a
			// freshly inflated row.
			if (convertView == null) {
				convertView = followUsItemInflater(contact, convertView);
				viewHolder = (ContactViewHolder) convertView.getTag();
			} else {
				viewHolder = (ContactViewHolder) convertView.getTag();
				if (contact instanceof MutantContact) {
					if (!(viewHolder instanceof MutantContactViewHolder)) {
						convertView = followUsItemInflater(contact, convertView);
						viewHolder = (MutantContactViewHolder) convertView.getTag();
					}
				} else {
					if (viewHolder instanceof ContactViewHolder) {
						convertView = followUsItemInflater(contact, convertView);
						viewHolder = (ContactViewHolder) convertView.getTag();
					}
				} 
			}

			viewHolder.icon.setImageDrawable(contact.getIcon());
			viewHolder.info.setText(contact.getInfo());

			if (contact instanceof MutantContact) {
				((MutantContact) contact).setParent(convertView);
	        	// The first view and the back view both toggle through runAction, so a tap on
	        	// either swaps to the other; the contact is looked up by position at click time.
	        	if (((MutantContactViewHolder)viewHolder).mutantFirst != null) {
	        		((MutantContactViewHolder)viewHolder).mutantFirst.setOnClickListener(new View.OnClickListener() {
	        			@Override
	        			public void onClick(View v) {
	        				contacts.get(position).runAction();
	        			}
	        		});
	        	}
	        	if (((MutantContactViewHolder)viewHolder).mutantSecond != null) {
		        	((MutantContactViewHolder)viewHolder).mutantSecond.setOnClickListener(new View.OnClickListener() {
	        			@Override
	        			public void onClick(View v) {
	        				contacts.get(position).runAction();
	        			}
	        		});
	        	}
	        	// The flag keeps a reused holder from getting a second TextWatcher and editor
	        	// listener, since addTextChangedListener adds a listener rather than replacing
	        	// one.
	        	if (((MutantContactViewHolder)viewHolder).newsletterEmailText != null &&
	        			((MutantContactViewHolder)viewHolder).newsletterDeleteInput != null &&
	        			!((MutantContactViewHolder)viewHolder).newsletterListenersSet) {
	        		((MutantContactViewHolder)viewHolder).newsletterListenersSet = true;
	        		setNewsletterDeleteInputListeners(((MutantContactViewHolder)viewHolder).newsletterEmailText, ((MutantContactViewHolder)viewHolder).newsletterDeleteInput);
	        		setNewsletterTextListeners(((MutantContactViewHolder)viewHolder).newsletterEmailText, ((MutantContactViewHolder)viewHolder).newsletterDeleteInput);
	        	}
			} else {
				// setOnClickListener replaces any earlier listener, so a row rebound to another
				// position acts on that position's contact.
				convertView.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				contacts.get(position).runAction();
        			}
        		});
			}
				
			return convertView;
		}
		
		/**
		 * Inflates with a null parent and stores a holder as the view's tag. For the mutant
		 * contact it also binds the new view and calls onRefreshView, so the row opens on
		 * whichever of the two views the contact last showed.
		 */
		private View followUsItemInflater(Contact contact, View convertView) {
			ContactViewHolder viewHolder;
			View followUsItemView;
			if (contact instanceof MutantContact) {
				followUsItemView = inflater.inflate(R.layout.follow_us_list_mutant_item, null);
				((MutantContact) contact).setParent(followUsItemView);
				((MutantContact) contact).onRefreshView();
				viewHolder = new MutantContactViewHolder();
				((MutantContactViewHolder)viewHolder).icon = (ImageView) followUsItemView.findViewById(R.id.follow_us_contact_ic);
				((MutantContactViewHolder)viewHolder).info = (TextView) followUsItemView.findViewById(R.id.follow_us_contact_info);
				((MutantContactViewHolder)viewHolder).mutantFirst = (View) followUsItemView.findViewById(R.id.follow_us_mutant_first);
	        	((MutantContactViewHolder)viewHolder).mutantSecond = (View) followUsItemView.findViewById(R.id.newsletterBack);
	        	((MutantContactViewHolder)viewHolder).newsletterEmailText = (EditText) followUsItemView.findViewById(R.id.newsletterEmailText);
	        	((MutantContactViewHolder)viewHolder).newsletterDeleteInput = (View) followUsItemView.findViewById(R.id.newsletterDeleteInput);
			} else {
				followUsItemView = inflater.inflate(R.layout.follow_us_list_item, null);
				viewHolder = new ContactViewHolder();
				viewHolder.icon = (ImageView) followUsItemView.findViewById(R.id.follow_us_contact_ic);
				viewHolder.info = (TextView) followUsItemView.findViewById(R.id.follow_us_contact_info);
			}
			followUsItemView.setTag(viewHolder);
			return followUsItemView;
		}
		
		class ContactViewHolder {
			ImageView icon;
			TextView info;
		}
		class MutantContactViewHolder extends ContactViewHolder {
			View mutantFirst;
			View mutantSecond;
			EditText newsletterEmailText;
			View newsletterDeleteInput;
			/**
			 * False on a new holder and set to true once the newsletter listeners are attached.
			 */
			boolean newsletterListenersSet;
		}
		
		private void setNewsletterDeleteInputListeners(final EditText newsletterEmailText, final View newsletterDeleteInput) {
			// Also attaches the base class's subscription editor action to the same field.
			setNewsletterInputListeners(newsletterEmailText);
			newsletterEmailText.addTextChangedListener(new TextWatcher() {

				// Hacemos visible el botón de borrado siempre que hayan escrito
				// algo en el EditText del newsletter
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// onTextChanged runs before afterTextChanged, so when the field is cleared the
					// button is first shown and then hidden. Deleting the only character of "a"
					// ends with the button INVISIBLE.
					newsletterDeleteInput.setVisibility(View.VISIBLE);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				// Si ha borrado todo el texto ocultamos de nuevo
				// el botón de borrado
				@Override
				public void afterTextChanged(Editable s) {
					// The text is trimmed, so text made only of spaces also hides the button.
					if (s.toString().trim().equals("")) {
						newsletterDeleteInput.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
		
		private void setNewsletterTextListeners(final EditText newsletterEmailText, View newsletterDeleteInput) {
			newsletterDeleteInput.setOnClickListener(new View.OnClickListener() {
				// Si clicka la X, restablecemos el EditText a su estado inicial
				@Override
				public void onClick(View v) {
					// Setting empty text fires the TextWatcher, whose afterTextChanged hides the
					// clear button again.
					newsletterEmailText.setText("");
				}
			});
		}
	}

}
