package com.gi.touchybooksmotor.inputs.delegate;

import com.gi.touchybooksmotor.inputs.GIInput;
import com.gi.touchybooksmotor.inputs.GIInputRecognizer;

/**
 * Receives the inputs recognized by a GIInputRecognizer
 */
public interface IGIInputRecognizerDelegate {

	/**
	 * Receives either shake inputs or touch inputs, depending on which recognizer delegate slot it
	 * fills.
	 */
	public void inputRecognizer(GIInputRecognizer recognizer, GIInput input);
}
