/*
 * Shows a paged grid of scene screenshots, six per page, and hands the chosen scene index back to
 * the parent activity. onCreate reads the scene names from the scene manager and maps every
 * screenshot file in the storage folder to its path. onResume builds the adapter for the current
 * page from those two sources, and the back and next buttons swap the page contents in place.
 * Bitmaps decoded for the grid are kept in a list so they can be recycled whenever the page
 * changes or destroy is called.
 */
package com.gi.touchyBooks.shelf.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.androidutilities.util.storage.FilesManagement;
import com.gi.touchyBooks.core.IDestroyable;
import com.gi.touchyBooks.core.TouchyBooksCore;
import com.gi.touchyBooks.shelf.R;
import com.gi.touchybooksmotor.managers.GISceneManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class Scenes extends Activity implements IDestroyable {
	public static final int MAX_SCREENSHOTS = 6;
	public static final String GO_TO_SCENE_INDEX = "goToSceneIndex";

	private static final String SCREENSHOTS_EXTENSION = ".jpg";
	private static final String SCREENSHOTS_PATH = "screenshots"; 

	private Context context;
	private GridView scenesGridView;
	private ImageView nextButton;
	private ImageView backButton;
	private List<String> scenesNames;
	/**
	 * Keyed by file name (scene name plus ".jpg"), with the full file path as the value; it is
	 * filled once in onCreate.
	 */
	private HashMap<String,String> screenshotsIds;
	private ScreenshotsAdapter screenshotsAdapter;
	/**
	 * Zero-based page on screen; the page buttons move it, and grid positions are offset by it.
	 */
	private int actualPage;
	/**
	 * One-based number of the scene that was open when this screen was created, matched against
	 * each cell's number to pick the highlighted cell.
	 */
	private int actualScene;
	/**
	 * Number of pages; stays 0 when no screenshots were found.
	 */
	private int maxPage;
	private Bitmap defaultScreenshot;

	/**
	 * Every bitmap decoded by getView for the current page, kept so clearScreenshotsCache can
	 * recycle them.
	 */
	private LinkedList<Bitmap> screenshotsCache;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenes);
		context = this;
		OptionsTabs.innerCache.add(this);
		scenesNames =  GISceneManager.getSceneManager().getScenesNames();
		scenesGridView = (GridView)findViewById(R.id.scenes_grid);
		nextButton = (ImageView)findViewById(R.id.scene_next_button);
		backButton = (ImageView)findViewById(R.id.scene_back_button);
		screenshotsIds = new HashMap<String,String>();
		// Integer division picks the page that holds the current scene: index 7 gives page 1,
		// index 5 gives page 0.
		if(GISceneManager.getSceneManager().currentSceneIndex() != 0)
			this.actualPage = GISceneManager.getSceneManager().currentSceneIndex() / MAX_SCREENSHOTS;
		else
			this.actualPage = 0;
		LogUtility.d("tag", "actualPage " + actualPage);
		// Plus one so it lines up with the one-based numbers drawn in getView.
		this.actualScene = GISceneManager.getSceneManager().currentSceneIndex() + 1;
		try{
			// When the storage path is null or empty, or the folder yields no files, the
			// IOException is caught silently. maxPage then stays 0 and no button listeners are
			// attached, so only the page computed above is ever shown.
			if(OptionsTabs.externalStoragePath != null && !OptionsTabs.externalStoragePath.equals("")){
				File screenshotsFile = getScreenShootFile();
				if(screenshotsFile.exists()){
					for(File filename : screenshotsFile.listFiles()){

						if(!filename.isDirectory()){

							// Subfolders are skipped, and the bare file name is the key later
							// looked up as scene name plus extension.
							screenshotsIds.put(filename.getName(),filename.toString());
						}
					}
				}
				if(screenshotsIds != null && screenshotsIds.size() > 0){
					Float aux = new Float(scenesNames.size()) / Float.valueOf(MAX_SCREENSHOTS);
					// Ceiling division: 13 scenes / 6 = 2.17 gives 3 pages, while 12 scenes give
					// exactly 2.
					this.maxPage = (aux.intValue() < aux) ? (aux.intValue() + 1) : aux.intValue();
					setInterfaceListeners();
				}
				else
					throw new IOException();
			}
			else
				throw new IOException();
		}
		catch(IOException e){

		}

	}

	/**
	 * The storage path is joined directly before the folder name with no separator added, so it
	 * has to end with its own separator.
	 */
	public static File getScreenShootFile(){
		return new File(TouchyBooksCore.SDCARD_ROOT_PATH + ".TouchyBooks/" + OptionsTabs.externalStoragePath + SCREENSHOTS_PATH);
	}

	private void setInterfaceListeners(){
		this.nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pages run from 0 to maxPage - 1, so with 3 pages this button stops at page 2.
				if(actualPage + 1 < maxPage){
					LinkedList<String> newIds = getNextPageIds();
					if(newIds != null){
						// The old page's bitmaps are recycled before the list is refilled and the
						// grid redrawn, which rebinds every cell. The adapter's own list is
						// mutated rather than replaced because the adapter holds that reference.
						clearScreenshotsCache();
						screenshotsAdapter.getScreenshotsIds().clear();
						screenshotsAdapter.getScreenshotsIds().addAll(newIds);
						screenshotsAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		this.backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(actualPage > 0){
					LinkedList<String> newIds = getPreviousPageIds();
					if(newIds != null){
						clearScreenshotsCache();
						screenshotsAdapter.getScreenshotsIds().clear();
						screenshotsAdapter.getScreenshotsIds().addAll(newIds);
						screenshotsAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume because onPause dropped the adapter and the cache.
		this.defaultScreenshot = FilesManagement.LoadImageFromResources(this.context.getResources(), R.drawable.default_screenshot, null);
		this.screenshotsCache = new LinkedList<Bitmap>();
		this.screenshotsAdapter = new ScreenshotsAdapter(this,getActualPagesIds());
        scenesGridView.setAdapter(screenshotsAdapter);
        scenesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				try{
					Intent data = new Intent();
					// Absolute scene index from page and cell: page 1, position 2 gives 8. The
					// result goes to the parent activity, and any exception here makes it send
					// RESULT_CANCELED instead.
					data.putExtra(GO_TO_SCENE_INDEX, new Integer((actualPage * MAX_SCREENSHOTS) + position));
					getParent().setResult(Activity.RESULT_OK, data);
				}
				catch(Exception e){
					Scenes.this.getParent().setResult(Activity.RESULT_CANCELED);
				}
				((Activity)context).finish();
				
			}
        });
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the adapter and bitmap-list references; onResume rebuilds both.
		this.screenshotsCache = null;
		this.screenshotsAdapter = null;
		System.gc();
	}

	/**
	 * Always returns exactly MAX_SCREENSHOTS entries. An entry is a file path; "" (drawn with the
	 * default image) when the scene has no screenshot; null (cell hidden) once the index reaches
	 * the number of scenes.
	 */
	public LinkedList<String> getActualPagesIds(){
		LinkedList<String> resultIds = new LinkedList<String>();
		// Page 1 covers indices 6 to 11. With 8 scenes, indices 6 and 7 get a path or "", and 8 to
		// 11 get null.
		int firstId = actualPage * MAX_SCREENSHOTS;
		int maxId = firstId + MAX_SCREENSHOTS;
		for(int i = firstId; i < maxId; i++){
			if(i < scenesNames.size()){
				// Lookup by scene name plus ".jpg", matching the file-name keys stored in
				// onCreate.
				String aux = screenshotsIds.get(scenesNames.get(i) + SCREENSHOTS_EXTENSION);
				if(aux != null)
					resultIds.add(aux);
				else
					resultIds.add("");
			}
			else{
				resultIds.add(null);
			}
		}
		return resultIds;
	}

	public LinkedList<String> getNextPageIds(){
		LinkedList<String> actualPagesIds = null;
		// This lets actualPage reach maxPage itself, one more than the next button permits, so the
		// caller's tighter check keeps the page in range.
		if(actualPage + 1 <= maxPage){
			actualPage ++;
			actualPagesIds = getActualPagesIds();
		}
		return actualPagesIds;
	}

	public LinkedList<String> getPreviousPageIds(){
		LinkedList<String> actualPagesIds = null;
		if(actualPage - 1 >= 0){
			actualPage --;
			actualPagesIds = getActualPagesIds();
		}
		return actualPagesIds;
	}

	private void clearScreenshotsCache(){
		// Every listed bitmap is recycled, so cells still showing them must be rebound, as the
		// page buttons do right after calling this.
		if(this.screenshotsCache != null && !this.screenshotsCache.isEmpty()){
			for(Bitmap screenshot : this.screenshotsCache){
				screenshot.recycle();
			}
			this.screenshotsCache.clear();
		}
	}

	@Override
	public void destroy() {
		// Called through IDestroyable; releases the default image along with the page bitmaps.
		if(this.defaultScreenshot != null){
			this.defaultScreenshot.recycle();
			this.defaultScreenshot = null;
		}
		clearScreenshotsCache();
	}

	@Override
	public boolean isEraseable() {
		return false;
	}

	public class ScreenshotsAdapter extends BaseAdapter {
		private int coverWidth;
		private int coverHeight;
		private Context context;
		private LinkedList<String> screenshotsIds;

		public LinkedList<String> getScreenshotsIds() {
			return screenshotsIds;
		}

		public void setScreenshotsIds(LinkedList<String> screenshotsIds) {
			this.screenshotsIds = screenshotsIds;
		}



		public ScreenshotsAdapter(Context context,LinkedList<String> screenshotsIds) {
			this.context = context;
			this.screenshotsIds = screenshotsIds;
			// Decode size for screenshots, read from dimension resources and truncated to whole
			// pixels.
			this.coverWidth = new Float(context.getResources().getDimension(R.dimen.screenshots_grid_item_width)).intValue();
			this.coverHeight = new Float(context.getResources().getDimension(R.dimen.screenshots_grid_item_height)).intValue();
		}

		public int getCount() {
			return this.screenshotsIds.size();
		}

		public Object getItem(int position) {
			return this.screenshotsIds.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			GalleryItemHolder galleryItemHolder;

			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A fresh cell is inflated for null entries as well as when no recycled view is given;
			// that cell is then hidden below.
			if (convertView == null || this.screenshotsIds.get(position) == null) {

				convertView = inflater.inflate(R.layout.screenshots_grid_item, null, true);

				galleryItemHolder = new GalleryItemHolder();

				galleryItemHolder.imageBgOff = (ImageView) convertView.findViewById(R.id.screenshots_grid_item_bg_off);
				galleryItemHolder.imageBgOn = (ImageView) convertView.findViewById(R.id.screenshots_grid_item_bg_on);
				galleryItemHolder.image = (ImageView) convertView.findViewById(R.id.screenshots_grid_item_image);
				galleryItemHolder.pageNumber = (TextView) convertView.findViewById(R.id.screenshots_grid_item_text_number);

				convertView.setTag(galleryItemHolder);

			} 
			else {
				galleryItemHolder = (GalleryItemHolder) convertView.getTag();
			}
			if(this.screenshotsIds.get(position) != null){
				// "" means the scene has no screenshot file, so the cell shows the shared default
				// bitmap. That bitmap is not added to the cache, so page changes never recycle it.
				if(this.screenshotsIds.get(position).equals(""))
					galleryItemHolder.image.setImageBitmap(defaultScreenshot);
				else{
					// Decoded at cell size and recorded in the cache so it is recycled when the
					// page changes.
					Bitmap aux = FilesManagement.LoadAndShrinkBitmap(context, this.screenshotsIds.get(position), coverWidth, coverHeight);
					screenshotsCache.add(aux);
					galleryItemHolder.image.setImageBitmap(aux);
				}
				galleryItemHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				// One-based scene number: page 1, position 1 gives 8, which is highlighted when
				// actualScene is 8.
				Integer numPage = new Integer(actualPage * MAX_SCREENSHOTS + position + 1);
				galleryItemHolder.pageNumber.setText(numPage.toString());
				if(numPage.intValue() != actualScene){
					galleryItemHolder.imageBgOff.setVisibility(View.VISIBLE);
					galleryItemHolder.imageBgOn.setVisibility(View.INVISIBLE);
				}
				else{
					galleryItemHolder.imageBgOff.setVisibility(View.INVISIBLE);
					galleryItemHolder.imageBgOn.setVisibility(View.VISIBLE);				
				}
				convertView.setVisibility(View.VISIBLE);
			}
			else{
				convertView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		/**
		 * View holder stored as the cell's tag so recycled cells skip the findViewById lookups.
		 */
		public class GalleryItemHolder {
			ImageView imageBgOn;
			ImageView imageBgOff;
			ImageView image;
			TextView pageNumber;
		}
	}

}
