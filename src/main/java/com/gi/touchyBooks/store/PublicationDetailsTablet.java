/*
 * Shows a publication's details on tablets as a panel inside the activity, switching between a
 * detail container and a gallery container with a two-half 3D flip. On load the detail container
 * fades in. The show-gallery and show-detail labels each start a flip: the visible container
 * rotates to edge-on, ScaleAnimationListener swaps visibility, and the other container rotates
 * back in, after which EndRotationAnimationListener calls the clicked listener's unlock. The exit
 * listener, shared by the backdrop and the close icon, is locked during each flip and unlocked
 * with it, and hideElement hides views instead of closing the activity.
 */
package com.gi.touchyBooks.store;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gi.androidutilities.animation.Flip3dAnimation;
import com.gi.androidutilities.gui.IOnLockedClickListener;
import com.gi.androidutilities.gui.OnLockedClickListener;

public class PublicationDetailsTablet extends PublicationDetails{
	
	/**
	 * Length in milliseconds of the fade used when the panel first appears.
	 */
	protected static final long ANIMATION_DURATION = new Long(1000);
	/**
	 * Length in milliseconds of each half of a flip, so a full switch takes 800 ms.
	 */
	protected static final long ANIMATION_3D_DURATION = new Long(400);
	
    private ExitClickListener exitClickListener; //Para sincronizar los eventos del 3d con el click para salir
    private LinearLayout detailContainer;
    private LinearLayout galleryContainer;
    private TextView showGalleryTextView;
    private TextView showDetailTextView;
    
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// A single instance, so the flip listeners lock and unlock the same object that
		// loadUserInterface attaches to the backdrop and the close icon.
		this.exitClickListener = new ExitClickListener();
	}
    
    @Override
    protected void loadSpecificElements(){
    	LinearLayout parentLayout = (LinearLayout)findViewById(R.id.tablet_detail_parent);
    	// Makes the tablet detail parent visible; it is the same view that loadUserInterface gives
    	// the exit listener.
    	parentLayout.setVisibility(TextView.VISIBLE);
		TextView galleryName = (TextView) findViewById(R.id.gallery_detail_name);
		this.detailContainer = (LinearLayout) findViewById(R.id.detail_container);
		this.showGalleryTextView = (TextView) findViewById(R.id.show_gallery);
		this.galleryContainer = (LinearLayout) findViewById(R.id.gallery_container);
		this.showDetailTextView = (TextView) findViewById(R.id.show_detail);
    	
		// The header text comes from the "name" extra set by
		// TouchyBooksStore.getShowPublicationDetailsIntent; the intent built in
		// postShowDetailsFromMotor does not set it.
		galleryName.setText(this.getIntent().getStringExtra("name"));
		this.showGalleryTextView.setOnClickListener(new ShowGalleryClickListener());
		this.showDetailTextView.setOnClickListener(new ShowDetailsClickListener());
		
    	// Alpha 0 to 0 keeps the gallery invisible for the whole run; the animation only serves as
    	// a trigger whose start callback swaps in the detail container.
    	AlphaAnimation aa = new AlphaAnimation(0.0f, 0.0f);
        aa.setDuration(ANIMATION_DURATION);
        aa.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				//Mostrar el detail
				AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
				aa.setDuration(ANIMATION_DURATION);
        		
				// Made visible before its fade so the 0-to-1 alpha is drawn from the first frame.
				PublicationDetailsTablet.this.detailContainer.setVisibility(TextView.VISIBLE);
				PublicationDetailsTablet.this.detailContainer.startAnimation(aa);
				
				// The gallery is hidden in the same callback, so after loading only the detail
				// container is shown.
				PublicationDetailsTablet.this.galleryContainer.setVisibility(TextView.GONE);
				
			}
			 
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
        
        // Start state before the trigger: detail hidden, gallery visible so its animation runs and
        // fires onAnimationStart.
        this.detailContainer.setVisibility(TextView.GONE);
        this.galleryContainer.setVisibility(TextView.VISIBLE);
        this.galleryContainer.startAnimation(aa);
    }
    
    @Override
    protected void loadUserInterface(){
    	super.loadUserInterface();
    	
    	//Agregar el listener para cuando clickean fuera del detail o cerrar
    	LinearLayout detailParent = (LinearLayout)this.findViewById(R.id.tablet_detail_parent);
    	// Clicks on the parent layout and on the close icon go through the same locked listener,
    	// so neither can exit while a flip holds the lock.
    	detailParent.setOnClickListener(this.exitClickListener);
    	
    	ImageView closeIcon = (ImageView)this.findViewById(R.id.closeIcon);
    	closeIcon.setOnClickListener(this.exitClickListener);
    }

	@Override
    protected void hideElement(View element){
    	element.setVisibility(View.GONE); //En el Tablet no se debe cerrar el activity
    }

    /**
     * doClick calls exitDetails; the flip click listeners lock this listener when a flip starts
     * and unlock it when it ends.
     */
    private class ExitClickListener extends OnLockedClickListener{

		@Override
		public void doClick() {
			PublicationDetailsTablet.this.exitDetails();
		}
    }
    
    
    /**
     * Runs the first half of a flip on the visible container, rotating from start to end around
     * its center. startAlpha and endAlpha are not alpha values here: they are passed on as the
     * angles of the second half on the target. Example from ShowDetailsClickListener: the gallery
     * turns 0 to -90, then the detail turns 90 to 0.
     */
    private void applyRotation(LinearLayout originLinearLayout, LinearLayout targetLinearLayout, float start, float end, float startAlpha, float endAlpha, IOnLockedClickListener onLockedClickListener) {
    	// Find the center of image
        final float centerX = originLinearLayout.getWidth() / 2.0f;
        final float centerY = originLinearLayout.getHeight() / 2.0f;
 
        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Flip3dAnimation rotation =
            new Flip3dAnimation(start, end, centerX, centerY);
        rotation.setDuration(ANIMATION_3D_DURATION);
        // fillAfter holds the origin at its final edge-on angle after the animation, so it does
        // not snap back face-on before the swap hides it.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        // The listener carries the target and the second-half angles, so the flip continues only
        // once this half ends.
        rotation.setAnimationListener(new ScaleAnimationListener(originLinearLayout, targetLinearLayout, startAlpha, endAlpha, onLockedClickListener));
        originLinearLayout.startAnimation(rotation);    
  
    }    
    
    /**
     * Plays the second half of the flip on the now visible target. When it ends, the caller's
     * unlock runs.
     */
    private void applyEndRotation(LinearLayout targetLinearLayout, float start, float end, IOnLockedClickListener onLockedClickListener){
    	// Find the center of image
        final float centerX = targetLinearLayout.getWidth() / 2.0f;
        // Center comes from the target's current size; ScaleAnimationListener makes the target
        // visible just before calling this.
        final float centerY = targetLinearLayout.getHeight() / 2.0f;
        
        final Flip3dAnimation rotation =
                new Flip3dAnimation(start, end, centerX, centerY);
            rotation.setDuration(ANIMATION_3D_DURATION);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            rotation.setAnimationListener(new EndRotationAnimationListener(onLockedClickListener));
            targetLinearLayout.startAnimation(rotation);
    }

    
    /** 
     * This class listens for the end of the first half of the animation. 
     * It then swaps the views, since the container is rotated 90 degrees and thus invisible, 
     * and starts the second half of the rotation. 
     */
    public class ScaleAnimationListener implements Animation.AnimationListener {
    	/**
    	 * Boxed angles of the second half, unboxed when passed to applyEndRotation.
    	 */
    	private Float start;
    	private Float end;
    	private LinearLayout originLinearLayout;
    	private LinearLayout targetLinearLayout;
    	/**
    	 * The click listener that started the flip, passed through so its unlock runs after the
    	 * second half.
    	 */
    	IOnLockedClickListener onLockedClickListener;
    	
    	public ScaleAnimationListener(LinearLayout originLinearLayout, LinearLayout targetLinearLayout, Float start, Float end, IOnLockedClickListener onLockedClickListener) {
			this.start = start;
			this.end = end;
			this.originLinearLayout = originLinearLayout;
			this.targetLinearLayout = targetLinearLayout;
			this.onLockedClickListener = onLockedClickListener;
		}

		@Override
        public void onAnimationEnd(Animation animation) {
            targetLinearLayout.setVisibility(TextView.VISIBLE);    		
    		originLinearLayout.setVisibility(TextView.GONE);
    		// The halves run back to back: the second half starts in this callback, about 400 ms
    		// after the click.
    		PublicationDetailsTablet.this.applyEndRotation(this.targetLinearLayout, this.start, this.end, this.onLockedClickListener);
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationStart(Animation animation) {
        }       
    }    
    
    public class EndRotationAnimationListener implements Animation.AnimationListener {
    	/**
    	 * The ShowDetails or ShowGallery listener that started the flip; its own unlock override
    	 * decides which controls come back.
    	 */
    	IOnLockedClickListener onLockedClickListener;
    	
    	public EndRotationAnimationListener(IOnLockedClickListener onLockedClickListener) {
			this.onLockedClickListener = onLockedClickListener;
		}

		@Override
        public void onAnimationEnd(Animation animation) {
    		// This is the only place unlock is called, so the controls stay locked through
    		// both halves of the flip.
    		this.onLockedClickListener.unlock();
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationStart(Animation animation) {
        }       
    }
    
    public class ShowDetailsClickListener extends OnLockedClickListener{

		@Override
		public void doClick() {
			// Exit and this button are locked before rotating so no exit or second flip starts
			// mid-animation. They are re-enabled in unlock.
			PublicationDetailsTablet.this.exitClickListener.lock();
			// Only the show-detail label is disabled here; this listener's unlock re-enables the
			// show-gallery label, so after the flip only the button for the hidden side is active.
			PublicationDetailsTablet.this.showDetailTextView.setEnabled(false);
			PublicationDetailsTablet.this.showDetailTextView.setClickable(false);
			// Gallery turns 0 to -90, then detail turns 90 to 0; this listener is passed along so
			// its unlock runs when the second half ends.
			PublicationDetailsTablet.this.applyRotation(PublicationDetailsTablet.this.galleryContainer, detailContainer, 0f, -90f, 90f, 0f, this);
		}

		@Override
		public void unlock() {
			super.unlock();
			// gallery is hidden only once the detail side is fully shown; ShowGalleryClickListener
			// makes it visible again before its own flip.
			PublicationDetailsTablet.this.gallery.setVisibility(TextView.GONE);
			PublicationDetailsTablet.this.showGalleryTextView.setEnabled(true);
			PublicationDetailsTablet.this.showGalleryTextView.setClickable(true);
			PublicationDetailsTablet.this.exitClickListener.unlock();
		}
    }
    
    public class ShowGalleryClickListener extends OnLockedClickListener{

		@Override
		public void doClick() {
			PublicationDetailsTablet.this.exitClickListener.lock();
			PublicationDetailsTablet.this.showGalleryTextView.setEnabled(false);
			PublicationDetailsTablet.this.showGalleryTextView.setClickable(false);
			
    		//Mostrar la galería y ocultar el detail
			PublicationDetailsTablet.this.gallery.setVisibility(TextView.VISIBLE);
			
			// Unlike the detail switch, which hides gallery only after the flip, here it is made
			// visible before the flip starts; then the detail turns 0 to 90 and the gallery
			// container -90 to 0.
			PublicationDetailsTablet.this.applyRotation(PublicationDetailsTablet.this.detailContainer, galleryContainer, 0f, 90f, -90f, 0f, this);
		}
		
		@Override
		public void unlock() {
			super.unlock();
			// Re-enables the show-detail label that ShowDetailsClickListener disabled, leaving
			// show-gallery disabled until the next switch back to details.
			PublicationDetailsTablet.this.showDetailTextView.setEnabled(true);
			PublicationDetailsTablet.this.showDetailTextView.setClickable(true);
			PublicationDetailsTablet.this.gallery.setEnabled(true);
			PublicationDetailsTablet.this.exitClickListener.unlock();
		}
    }
}
