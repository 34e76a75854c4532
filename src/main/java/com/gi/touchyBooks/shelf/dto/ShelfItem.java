/*
 * Holds the data for one shelf entry: a book's numeric id, market id, version, name, cover as a
 * file path and as an optional in-memory Bitmap, order status, download date, sample and
 * standalone flags and an attached Download. It is a plain mutable holder; every field is filled
 * by the single constructor and can then be read or replaced through its getter and setter, with
 * no checks or derived values.
 */
package com.gi.touchyBooks.shelf.dto;

import android.graphics.Bitmap;

import com.gi.touchyBooks.core.download.Download;

import java.util.Date;

/**
 * Estructura de datos para el item de la estanteria.
 * 
 */
public class ShelfItem 
{
	private Long id;       
	private String version; 
	private String name; 
	private String coverPath; 
	/**
	 * Kept apart from coverPath; the two are set independently, so nothing here keeps the Bitmap
	 * in step with the file path.
	 */
	private Bitmap cover; 
	private Integer orderStatus;	
	private Download download;
	/** id del libro en el market */
	private String marketId;
	private Date downloadDate;
	/**
	 * Boxed, so it can hold null; isSample returns it as is, and a caller that unboxes a null
	 * value gets a NullPointerException.
	 */
	private Boolean sample;	
	private boolean standalone;
	
	
	/**
	 * Assigns each argument straight to its field; note the argument order differs from the field
	 * order, with download date and sample before download, and the standlone argument feeding the
	 * standalone field before marketId.
	 */
	public ShelfItem(Long id, String version, String name, String coverPath,
			Bitmap cover, Integer orderStatus, Date downloadDate, Boolean sample, Download download, boolean standlone, String marketId) {
		super();
		this.id = id;
		this.version = version;
		this.name = name;
		this.coverPath = coverPath;
		this.cover = cover;
		this.orderStatus = orderStatus;
		
		this.downloadDate = downloadDate;
		this.sample = sample;
		this.download = download;
		this.standalone = standlone;
		this.marketId = marketId;
	}
	
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public Bitmap getCover() {
		return cover;
	}
	
	public void setCover(Bitmap cover) {
		this.cover = cover;
	}
	
	public Integer getOrderStatus() {
		return orderStatus;
	}
	
	public void setOrderStatus(Integer orderStatus) {
		this.orderStatus = orderStatus;
	}
	
	public Date getDownloadDate() {
		return downloadDate;
	}
	
	public void setDownloadDate(Date downloadDate) {
		this.downloadDate = downloadDate;
	}


	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public String getCoverPath() {
		return coverPath;		
	}

	public void setSample(Boolean sample) {
		this.sample = sample;
	}


	public Boolean isSample() {
		return sample;
	}

	public void setDownload(Download download) {
		this.download = download;
	}

	public Download getDownload() {
		return download;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMarketId() {
		return marketId;
	}

	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}

	public boolean isStandalone() {
		return standalone;
	}

	public void setStandalone(boolean standalone) {
		this.standalone = standalone;
	}
	
	
}
