package com.gi.touchyBooks.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gi.touchyBooks.db.TouchyBooksDatabase;
import com.gi.touchyBooks.db.query.OrderQuery;
import com.gi.touchyBooks.db.query.exception.InsertException;
import com.gi.touchyBooks.ws.dto.Login;
import com.gi.touchyBooks.ws.dto.Order;
import com.gi.touchyBooks.ws.dto.Orders;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;
import com.gi.touchyBooks.ws.exception.UsersException;
import com.gi.touchyBooks.ws.impl.UsersService;

import java.util.HashMap;

/**
 * Process-wide singleton that copies the user's ordered publications from the web service into the
 * local order table.
 */
public class OrdersInformation {

	private static OrdersInformation instance;
	private Login login;
	private Integer deviceType;
	private Context context;
	protected static Long lastSync;
	/**
	 * 1000*60 = 60000 ms, so the cache counts as fresh for one minute after a sync.
	 */
	private static final long UPDATE_CACHE_INTERVAL=1000*60;
	private UsersService userService;
	
	
	/**
	 * Only the first call's login, deviceType and context are kept; arguments passed on later
	 * calls are ignored.
	 */
	public static OrdersInformation getInstance(Login login, Integer deviceType, Context context) {
		if (instance == null) {
			instance = new OrdersInformation(login,deviceType,context);
		}
		return instance;
	}
	
	/**
	 * Constructor function. 
	 * 
	 * @param login Is the login of the user.
	 * @param deviceType Is the type of the device.
	 * @param context Is the context of the application.
	 */
	private OrdersInformation(Login login,Integer deviceType,Context context){
		this.login = login;
		this.deviceType=deviceType;
		this.context = context;
		// lastSync is static and reset to 0 here, so isOutOfSync returns true until the first sync
		// finishes.
		lastSync=new Long(0);
		userService = new UsersService(context);
	}
	
	
	public Orders updateOrdersInformation(TouchyBooksDatabase touchyBooksDatabase) throws UsersException, NoInternetConnectionException {
		
		Orders orders=userService.getPublicationsOrdered(login, deviceType);
		// We mark when the last time was synced.
		lastSync=System.currentTimeMillis();
		
		Cursor c=OrderQuery.fetchAll(touchyBooksDatabase.getMDb());
		// Maps each local order _id to its stored status; the loop reads from the cursor's current
		// row until it passes the last one.
		HashMap<Long,Integer> downloadedOrders=new HashMap<Long,Integer>();
		int orderIdColumn=c.getColumnIndexOrThrow("_id");
		int statusColumn=c.getColumnIndexOrThrow("status");
		while(!c.isAfterLast()) {
			downloadedOrders.put(c.getLong(orderIdColumn), c.getInt(statusColumn));
			c.moveToNext();
		}
		c.close();
		// For every information that we have updates the status and the information otherwise puts in the db.
		for (Order order : orders.getOrdersList()) {
			long pubId=order.getPublication().getId();
			// Known publications keep their local status; every other stored field is overwritten
			// with the server copy.
			if (downloadedOrders.containsKey(pubId)) {
				order.getPublication().setStatus(downloadedOrders.get(pubId));
				ContentValues values = new ContentValues();
		        values.put("_id", order.getPublication().getId());
		        values.put("name", order.getPublication().getName());
		        values.put("language", order.getPublication().getLanguage());
		        values.put("marketId", order.getPublication().getAppleId());
		        values.put("price", order.getPublication().getPrice());
		        values.put("cover", order.getPublication().getCover());
		        values.put("version", order.getPublication().getVersion());
		        // A missing order date is stored as null, not 0.
		        values.put("orderDate", order.getDate()!= null ? order.getDate().getTime() : null);
		        values.put("description", order.getPublication().getDescription());
		        values.put("userRating", order.getPublication().getUserRating());
		        values.put("md5", order.getPublication().getMd5());
		        values.put("orderType", order.getPublication().getOrderType());
				OrderQuery.update(touchyBooksDatabase.getMDb(), order.getPublication().getId(), values, context);
			} else {
				//We insert the publication with the default status.
				order.getPublication().setStatus(1);
				try {
					OrderQuery.insert(touchyBooksDatabase.getMDb(), order, context);
				} catch (InsertException e) {
					//TODO: fix this shit
					throw new UsersException();
				}
			}
		}
		return orders;
	}
	
	/**
	 * This method indicates when a synchronization must be done again.
	 * 
	 * @return true or false.
	 */
	public boolean isOutOfSync() {
		long time = System.currentTimeMillis();
		boolean isOutOfSync;
		// Example: a sync at time t gives true from t+60001 ms on; with lastSync still 0 it is
		// always true.
		if (time - lastSync > UPDATE_CACHE_INTERVAL) {
			isOutOfSync = true;
		} else {
			isOutOfSync=false;
		}
		return isOutOfSync;
	}
}
