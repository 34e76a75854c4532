/*
 * Supplies one row per Download to a list. Each row is inflated into a LinearLayout wrapper when
 * no recycled view is offered. getView binds the id text and the progress bar, and wires two
 * buttons: pause calls Download.pause() directly, while resume shows a toast for a finished
 * download and otherwise starts DownloadService with the download's id and URL.
 */
package com.gi.touchyBooks.core.download;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gi.touchyBooks.core.R;
import com.gi.touchyBooks.core.services.DownloadService;

import java.util.List;

/**
 * Adaptador para las descargas
 */
public class DownloadAdapter extends ArrayAdapter<Download> {

	/**
	 * Layout resource inflated for each new row.
	 */
	private int textViewResourceId; // identificador de los elementos
	private Context context;

	public DownloadAdapter(Context context, int textViewResourceId, List<Download> objects) {
		super(context, textViewResourceId, objects);
		this.textViewResourceId = textViewResourceId;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		final Download downloadItem = getItem(position);
		// A recycled row's bar may still be linked to this download, so the link is dropped here
		// and the bar re-attaches itself in onDraw.
		downloadItem.setProgressBar(null); // Nullificamos la barra de progreso

		// Only when there is no recycled view is a new wrapper built and the row layout inflated
		// into it.
		if (view == null) {
		    LinearLayout layout = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(inflater);
			vi.inflate(textViewResourceId, layout, true);

			view = (View) layout;
		}
		
		LinearLayout layout = (LinearLayout) view;

		// Recuperamos los elementos y asignamos los valores adecuados
		final TextView idView = (TextView) layout.findViewById(R.id.downloadId);
		final Button pauseButton = (Button) layout.findViewById(R.id.pause_download_button);
		final Button resumeButton = (Button) layout.findViewById(R.id.resume_download_button);
		final DownloadProgessBar downloadProgressBar = (DownloadProgessBar) layout.findViewById(R.id.progress_bars);

		// Links the bar to this item so its onDraw can register itself with the download.
		downloadProgressBar.setDownload(downloadItem);
		downloadProgressBar.setProgress(downloadItem.getProgress().intValue());

		idView.setText(downloadItem.getId().toString());

		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				downloadItem.pause();
			}
		});

		resumeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A finished download is not restarted; the user just sees a toast.
				if(downloadItem.getStatus() == Download.COMPLETE){ //TODO Establecer el texto como un recurso
					Toast.makeText(context, "Descarga completada", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(context, DownloadService.class);
					// Uses the same extra keys as DownloadManager.bindToDownloadService, so the
					// service gets the request in the same form either way.
					intent.putExtra("download_id", downloadItem.getId());
					intent.putExtra("downloadUrl", downloadItem.getUrl().toString());
					getContext().startService(intent);
				}
			}
		});

		return view;
	}
}
