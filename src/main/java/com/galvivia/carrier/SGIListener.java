/*
 * Receives one purchase outcome, with a message string built by each carrier path.
 */
package com.galvivia.carrier;

public interface SGIListener {
	
	public void onSuccess(String v);
	
	public  void  onFail(String v);
	
	public  void  onCancel(String v);
}
