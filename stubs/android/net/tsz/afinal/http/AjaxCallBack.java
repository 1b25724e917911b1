/*
 * Stand-in for afinal's AjaxCallBack (net.tsz.afinal), which no registry serves:
 * the result of a FinalHttp call, delivered on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
