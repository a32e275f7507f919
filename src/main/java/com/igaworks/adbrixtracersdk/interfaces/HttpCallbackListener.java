/*
 * A one-method callback that receives a result of type T.
 */
package com.igaworks.adbrixtracersdk.interfaces;

public interface HttpCallbackListener<T> {
	void callback(T result);
}
