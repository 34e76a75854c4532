package com.gi.touchyBooks.ws.dto;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Localización de las publicaciones compradas en distintos objetos de fácil
 * acceso para hacer comparaciones.
 *
 */
public class Orders {

	// id - order
	private HashMap<Long, Order> ordersMap;
	private LinkedList<Order> ordersList;

	/**
	 * Both structures are kept as given, keyed by publication id in the map. Callers must keep
	 * them matching, because addNewOrder checks only the map.
	 */
	public Orders(LinkedList<Order> ordersList, HashMap<Long, Order> ordersMap) {
		this.ordersList = ordersList;
		this.ordersMap = ordersMap;
	}

	/**
	 * Agrega una nueva order a la lista de estructuras. Esta orden se agregará
	 * siempre y cuando no exista en la contenida en la lista del objeto.
	 * 
	 * @param order
	 */
	public void addNewOrder(Order order) {
		// Duplicates are judged by publication id, not by order. The call does nothing when the id
		// is missing or either structure is null. The list keeps insertion order.
		if (order != null && order.getPublication() != null
				&& order.getPublication().getId() != null
				&& this.ordersMap != null
				&& !this.ordersMap.containsKey(order.getPublication().getId())
				&& this.ordersList != null) {
			this.ordersList.add(order);
			this.ordersMap.put(order.getPublication().getId(), order);
		}
	}

	public void setOrdersList(LinkedList<Order> ordersList) {
		this.ordersList = ordersList;
	}

	public LinkedList<Order> getOrdersList() {
		return this.ordersList;
	}

	public void setOrdersMap(HashMap<Long, Order> ordersMap) {
		this.ordersMap = ordersMap;
	}

	public HashMap<Long, Order> getOrdersMap() {
		return this.ordersMap;
	}
}
