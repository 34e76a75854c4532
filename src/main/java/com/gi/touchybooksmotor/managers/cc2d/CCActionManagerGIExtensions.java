package com.gi.touchybooksmotor.managers.cc2d;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

/**
 * Clase de extensiones para CCActionManager
 * Permitira consultar si un nodo x tiene mas acciones q ejecutar
 */
public class CCActionManagerGIExtensions implements ICCActionManagerGIExtensions {
	
	
	 /**
	  * Returns true only when the shared action manager has an entry for p whose action list holds
	  * pAction. A node with no entry gives false.
	  */
	 public static  boolean  isRunningAction(CCAction pAction,CCNode p) {
	        boolean result = false;

	        CCActionManager.HashElement element = CCActionManager.sharedManager().targets.get(p);
	        if (element != null) {
	        	result = element.actions.contains(pAction);
	        }
	        
	        return result;
	    }


}
