/*
 * Callback interface that receives the result of an asynchronous operation once it completes.
 */
package com.meldalio.tolino.tasks;

public interface AsyncResultListener<T> {

	void onFinished(T result);

}
