/*
 * Wraps one publication's JSON object from the web service and exposes its fields through getters
 * that read each value the first time it is asked for. The JSON object is handed to the inherited
 * Extractor, and each getter calls an inherited lookup helper with one of the private key
 * constants. The result is kept in a field, so later calls skip the JSON. Setters write the same
 * fields, so a value set by a caller replaces the JSON value. The status and new flags are never
 * read from JSON and are only ever filled by their setters.
 */
package com.gi.touchyBooks.ws.dto;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every cached field starts null, and null is also the test for "not read yet". If a lookup yields
 * null, the field stays null and the JSON is consulted again on the next call.
 */
public class Publication extends Extractor {
	public static final String TOTAL = "total";
	public static final String PUBLICATIONS = "publications";
	public static final String PUBLICATION = "publication";

	/**
	 * These download and purchase states are plain ints. They are boxed when passed to setStatus,
	 * which is the only place this class stores a status.
	 */
	public static final int NOT_PURCHASED = 0;
	public final static int PURCHASED = 1;
	public final static int DOWNLOADING = 2;
	public final static int DOWNLOADED = 3;
	public final static int INSTALLING = 4;
	public final static int INSTALLED = 5;
	public final static int NOT_DOWNLOADED = 6;
	public final static int DOWNLOAD_ERROR = 7;
	public final static int ENQUEUING = 8;

	/**
	 * Being an Integer, compare it against getDiscount() with equals rather than ==, since both
	 * sides are boxed objects.
	 */
	public final static Integer NO_DISCOUNT = 0;

	/**
	 * JSON field names handed to the inherited lookup helpers. Renaming a value changes which key
	 * is read from the service response.
	 */
	private static final String PUBLISHER 			= "publisher";
	private static final String COMING_SOON			= "comingSoon";
	private static final String COVER 				= "cover";
	private static final String NAME 				= "name";
	private static final String LANGUAGE 			= "language";
	private static final String HAS_SAMPLE 			= "hasSample";
	private static final String APPLE_ID 			= "appleId";
	private static final String PRICE 				= "price";
	private static final String FREE 				= "free";
	private static final String TIER 				= "tier";
	private static final String SCREENS 			= "screens";
	private static final String DISCOUNT 			= "discount";
	private static final String VERSION 			= "version";
	private static final String AVAILABLE_DEVICES 	= "available_devices";
	private static final String PUBLICATION_DATE 	= "publicationDate";
	private static final String AVAILABLE_LANGUAGES = "available_languages";
	private static final String DEVICE 				= "device";
	private static final String ENGINE_TYPE 		= "engineType";
	private static final String ID 					= "id";
	private static final String DESCRIPTION 		= "description";
	private static final String RATING 				= "rating";
	private static final String READINGS 			= "readings";
	private static final String USER_RATING 		= "user_rating";
	private static final String MD5 				= "md5";
	private static final String ORDER_TYPE 			= "order_type";
	private static final String PROMO_IMAGES		= "promoImages";

	private Integer readings;
	private Rating rating;
	private Date publicationDate;

	private List<String> screens;

	
	private List<PromoImage> promoImages;
	private Map<String, Integer> availableLanguages;
	private Map<String, Integer> availableDevices;
	private String publisher;
	private String cover;
	private String name;
	private String language;
	private String description;
	private String engineType;
	private String device;
	private String tier;

	private Integer discount;
	private String version;
	private String appleId;
	private Boolean hasSample;
	private Double price;
	private Boolean free;
	private Long id;
	private Integer userRating;
	private String md5;
	private Integer orderType;

	/**
	 * Status and isNew are pure client state, with no JSON key behind them, so they stay null
	 * until a setter runs.
	 */
	private Integer status;

	private Boolean isNew;
	private Boolean comingSoon;

	/**
	 * Nothing is parsed here. Each field is read lazily by its getter, so building a Publication
	 * costs only the call to Extractor.
	 */
	public Publication(JSONObject jSonObject) {
		super(jSonObject);		
	}

	/**
	 * For example, the first call finds publisher null, reads the "publisher" key and stores the
	 * result. A second call returns that stored value without touching the JSON.
	 */
	public String getPublisher() {
		if (this.publisher == null) {
			this.publisher = getStringFromJSONObject(PUBLISHER);
		}
		return this.publisher;
	}

	/**
	 * Setting a value makes the getter return it instead of the JSON. Setting null makes the next
	 * getter call read the JSON again.
	 */
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public Boolean isComingSoon() {
		if (this.comingSoon == null) {
			this.comingSoon = getBooleanFromJSONObject(COMING_SOON);
		}
		return this.comingSoon;
	}

	public void setComingSoon(Boolean comingSoon) {
		this.comingSoon = comingSoon;
	}

	/**
	 * Builds one PromoImage per JSON object under "promoImages" and caches the list. After the
	 * first call the field is never null unless a caller sets it to null.
	 */
	public List<PromoImage> getPromoImages() {
		
		if (this.promoImages == null) {
			List<JSONObject> linkedPromoImages = getLinkedJSONObjectFromJSONObject(PROMO_IMAGES);
			// The list is created before the null check on purpose. A missing or empty array still
			// caches an empty list, so the lookup is not repeated.
			this.promoImages = new LinkedList<PromoImage>();
			if (linkedPromoImages != null) {
				for (JSONObject jsonObject : linkedPromoImages) {
					// PromoImage is an inner class, so each instance keeps a reference to this
					// Publication. Code outside this class must construct one as publication.new
					// PromoImage(json).
					this.promoImages.add(new PromoImage(jsonObject));
				}
			}
		}
		return this.promoImages;
	}

	public void setPromoImages(List<PromoImage> promoImages) {
		this.promoImages = promoImages;
	}

	public String getName() {
		if (this.name == null) {
			this.name = getStringFromJSONObject(NAME);
		}
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLanguage() {
		if (this.language == null) {
			this.language = getStringFromJSONObject(LANGUAGE);
		}
		return this.language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public Boolean isHasSample() {
		if (this.hasSample == null) {
			this.hasSample = getBooleanFromJSONObject(HAS_SAMPLE);
		}
		return this.hasSample;
	}

	public void setHasSample(Boolean hasSample) {
		this.hasSample = hasSample;
	}

	public String getAppleId() {
		if (this.appleId == null) {
			this.appleId = getStringFromJSONObject(APPLE_ID);
		}
		return this.appleId;
	}

	public void setAppleId(String appleId) {
		this.appleId = appleId;
	}

	/**
	 * The price is boxed, so a caller that unboxes it to double throws NullPointerException if the
	 * field is still null.
	 */
	public Double getPrice() {
		if (this.price == null) {
			this.price = getDoubleFromJSONObject(PRICE);
		}
		return this.price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getCover() {
		if (this.cover == null) {
			this.cover = getStringFromJSONObject(COVER);
		}
		return this.cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public Boolean isFree() {
		if (this.free == null) {
			this.free = getBooleanFromJSONObject(FREE);
		}
		return this.free;
	}

	public void setFree(Boolean free) {
		this.free = free;
	}

	/**
	 * Unlike getPromoImages, this caches whatever the helper returns. If that is null, the lookup
	 * runs again on every call.
	 */
	public List<String> getScreens() {
		if (this.screens == null) {
			this.screens = getLinkedStringFromJSONObject(SCREENS);
		}
		return this.screens;
	}

	public void setScreens(List<String> screens) {
		this.screens = screens;
	}

	public Integer getDiscount() {
		if (this.discount == null) {
			this.discount = getIntegerFromJSONObject(DISCOUNT);
		}
		return this.discount;
	}

	public void setDiscount(Integer discount) {
		this.discount = discount;
	}

	public String getVersion() {
		if (this.version == null) {
			this.version = getStringFromJSONObject(VERSION);
		}
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Device and language availability come back as String-to-Integer maps read from the
	 * "available_devices" and "available_languages" keys. Their Integer values are passed through
	 * unchanged.
	 */
	public Map<String, Integer> getAvailableDevices() {
		if (this.availableDevices == null) {
			this.availableDevices = getStringIntegerMapFromJSONObject(AVAILABLE_DEVICES);
		}
		return this.availableDevices;
	}

	public void setAvailableDevices(Map<String, Integer> availableDevices) {
		this.availableDevices = availableDevices;
	}

	public Date getPublicationDate() {
		if (this.publicationDate == null) {
			this.publicationDate = getDateFromJSONObject(PUBLICATION_DATE);
		}
		return this.publicationDate;
	}

	public void setPublicationDate(Date publicationDate)  {
		this.publicationDate = publicationDate;
	}

	public Map<String, Integer> getAvailableLanguages() {
		if (this.availableLanguages == null) {
			this.availableLanguages = getStringIntegerMapFromJSONObject(AVAILABLE_LANGUAGES);
		}
		return this.availableLanguages;
	}

	public void setAvailableLanguages(Map<String, Integer> availableLanguages) {
		this.availableLanguages =  availableLanguages;
	}

	public String getDevice() {
		if (this.device == null) {
			this.device = getStringFromJSONObject(DEVICE);
		}
		return this.device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getEngineType() {
		if (this.engineType == null) {
			this.engineType = getStringFromJSONObject(ENGINE_TYPE);
		}
		return this.engineType;
	}

	public void setEngineType(String engineType) {
		this.engineType = engineType;
	}

	public Long getId() {
		if (this.id == null) {
			this.id = getLongFromJSONObject(ID);
		}
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescription() {
		if (this.description == null) {
			this.description = getStringFromJSONObject(DESCRIPTION);
		}
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRating(Rating rating) {
		this.rating = rating;
	}

	/**
	 * The rating is a nested JSON object, so it is wrapped in its own Rating extractor rather than
	 * read through a scalar helper.
	 */
	public Rating getRating() {
		if (this.rating == null) {
			try {
				// org.json's getJSONObject throws JSONException when the key is absent or its
				// value is not an object. The catch then leaves rating null, so every later call
				// tries again and fails again.
				this.rating = new Rating(getjSonObject().getJSONObject(RATING));
			} catch (JSONException e) {
				// No rating in the JSON: leave it null
			}
		}
		return this.rating;
	}

	public void setReadings(Integer readings) {
		this.readings = readings;
	}

	public Integer getReadings() {
		if (this.readings == null) {
			this.readings = getIntegerFromJSONObject(READINGS);
		}
		return this.readings;
	}

	public void setUserRating(Integer userRating) {
		this.userRating = userRating;
	}

	public Integer getUserRating() {
		if (this.userRating == null) {
			this.userRating = getIntegerFromJSONObject(USER_RATING);
		}
		return this.userRating;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getMd5() {
		if (this.md5 == null) {
			this.md5 = getStringFromJSONObject(MD5);
		}
		return this.md5;
	}

	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	public Integer getOrderType() {
		if (this.orderType == null) {
			this.orderType = getIntegerFromJSONObject(ORDER_TYPE);
		}
		return this.orderType;
	}

	public String getTier() {
		if (this.tier == null) {
			this.tier = getStringFromJSONObject(TIER);
		}
		return this.tier;
	}

	public void setTier(String tier) {
		this.tier = tier;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * There is no JSON fallback, so this returns null until setStatus is called. It is normally
	 * compared against the int constants above.
	 */
	public Integer getStatus() {
		return this.status;
	}

	/**
	 * Returns null until setIsNew is called, because no JSON key feeds this flag.
	 */
	public Boolean isNew() {
		return isNew;
	}

	public void setIsNew(Boolean isNew) {
		this.isNew = isNew;
	}

	/**
	 * Wraps one element of the "promoImages" array, reading "image" and "type" lazily in the same
	 * way as the outer class.
	 */
	public class PromoImage extends Extractor {
		public static final String IMAGE = "image";
		public static final String TYPE = "type";
		public static final String CERO = "0";

		private String image;
		private Integer type;

		public PromoImage(JSONObject jSonObject) {
			super(jSonObject);
		}

		/**
		 * Prints the wrapped JSON, not the cached fields, so values given to setType or setImage
		 * never appear in this text.
		 */
		@Override
		public String toString() {
			return getjSonObject().toString();

		}

		/**
		 * The type is read as an Integer from the "type" key and cached after the first non-null
		 * read.
		 */
		public Integer getType() {
			if (this.type == null) {
				this.type = getIntegerFromJSONObject(TYPE);
			}
			return this.type;
		}

		public void setType(Integer type) {
			this.type = type;
		}

		public String getImage() {
			if (this.image == null) {
				this.image = getStringFromJSONObject(IMAGE);
			}
			return this.image;
		}

		public void setImage(String image) {
			this.image = image;
		}

	}
}
