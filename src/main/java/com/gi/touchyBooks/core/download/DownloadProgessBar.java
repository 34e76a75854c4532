/*
 * Draws a white percentage label centred over a standard progress bar. Before drawing, onDraw
 * links the bar to its Download, so the manager's progress poller can find whichever bar currently
 * shows that download. setDownload must therefore be called before the first draw, which the
 * adapter does when it binds a row.
 */
package com.gi.touchyBooks.core.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.gi.touchyBooks.core.R;

/**
 * Barra de progrso de una descarga
 */
public class DownloadProgessBar extends ProgressBar {
	
	/**
	 * Set by the adapter; onDraw uses it without a null check.
	 */
	private Download download ;
	private String text = "0%";
	private Paint textPaint = new Paint();
	
	
	public DownloadProgessBar(Context context) {
		super(context);
		
		textPaint.setColor(Color.WHITE);
	}

	public DownloadProgessBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		textPaint.setColor(Color.WHITE);
	}

	public DownloadProgessBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		textPaint.setColor(Color.WHITE);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		
		// Links this bar to the download on every draw, replacing the null link set during
		// binding.
		download.setProgressBar(this);
		super.onDraw(canvas);
		// Label shows the integer progress, e.g. 42 gives "42%".
		setText(getProgress() + "%"); // Texto con el porcentaje de progreso
		Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		textPaint.setTextSize(getResources().getDimension(R.dimen.download_progress_bar_text_size));
		
		// Centramos el texto en la barra
		int x = (getWidth() / 2) - bounds.centerX();
		int y = (getHeight() / 2) - bounds.centerY();
		
		canvas.drawText(text, x, y, textPaint);
	}

	public void setDownload(Download download) {
		this.download = download;
	}
	
	public Download getDownload() {
		return download;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getText() {
		return text;
	}
	
	public void setTextPaint(Paint textPaint) {
		this.textPaint = textPaint;
	}
	
	public Paint getTextPaint() {
		return textPaint;
	}
	
}
