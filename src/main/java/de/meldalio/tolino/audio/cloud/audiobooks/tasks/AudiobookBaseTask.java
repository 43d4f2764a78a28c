/*
 * Runs an authenticated Retrofit call on a background thread and turns its outcome into listener
 * callbacks. doInBackground fetches a token and calls the subclass's doInBackground_. After a
 * RetrofitError it retries: once with a fresh token after a 401 or 403, or up to twice more after
 * a socket timeout. It then fires onSuccess or onError, and fires onFinish unless doInBackground_
 * reported the task as handled. getAuthToken and showNextLogin share state, so a silent fetch that
 * returns null lets this task's later fetches show the login.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.tasks;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.authentication.client.AuthUtils;

import de.meldalio.tolino.audio.TolinoApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public abstract class AudiobookBaseTask<T> extends AsyncTask<T, Void, Void> {
	private static final int HTTP_FORBIDDEN = 403;
	private static final int HTTP_UNAUTHORIZED = 401;
	
	private boolean showNextLogin;
	protected String authToken;
	protected List<TaskListener> listeners = new ArrayList<TaskListener>();
	
	protected AudiobookBaseTask(boolean showNextLogin) {
		this.showNextLogin = showNextLogin;
	}
	
	public void addListener(TaskListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	@Override
	protected Void doInBackground(T... params) {
		// Stays false unless doInBackground_ returns true; only in that case is onFinish skipped.
		boolean taskHandled = false;
		boolean noError = false;
		
		authToken = getAuthToken();
		if (authToken != null) {
			try {
				taskHandled = doInBackground_(params);
				noError = true;
			} catch (RetrofitError e) {
				Logger.e(e);
				
				// Any other RetrofitError, with neither a 401/403 status nor a timeout cause, gets
				// no retry.
				if (isTokenExpired(e)) {
					AuthUtils.invalidateAuthToken(TolinoApplication.getInstance());
					authToken = getAuthToken();
					
					if (authToken != null) {
						try {
							taskHandled = doInBackground_(params);
							noError = true;
						} catch (RetrofitError e1) {
							Logger.e(e1);
						}
					}
				}
				else if (isTimeout(e)) {
					try {
						taskHandled = doInBackground_(params);
						noError = true;
					} catch (RetrofitError e1) {
						Logger.e("second time " + e1);
						try {
							taskHandled = doInBackground_(params);
							noError = true;
						} catch (RetrofitError e2) {
							Logger.e("third time " + e2);
						}
					}
				}
				
			}
		}

		// loginError is true when no token was obtained, since TextUtils.isEmpty(null) is true; a
		// failure that happens while a token is held reports false.
		if (!noError) {
			if (!TextUtils.isEmpty(authToken)) {
				notifyOnError(false);
			}
			else {
				notifyOnError(true);
			}
		}
		else {
			notifyOnSuccess();
		}
		
		if (!taskHandled) {
			notifyOnFinish();
		} 

		return null;
	}
	
	protected abstract boolean doInBackground_(T... params);
	
	protected boolean isTokenExpired(RetrofitError e) {
		// Stays 0 when there is no HTTP response, e.g. after a network failure, so that case never
		// counts as an expired token.
		int status = 0;
		if (e.getResponse() != null) {
			status = e.getResponse().getStatus();
		}
		return status == HTTP_UNAUTHORIZED || status == HTTP_FORBIDDEN;
	}

	protected boolean isTimeout(RetrofitError e) {
		return e.getCause() != null && e.getCause() instanceof SocketTimeoutException;
	}
	
	protected String getAuthToken() {
		String authToken = null;

		try {
			authToken = AuthUtils.getAuthToken(TolinoApplication.getInstance(), showNextLogin);

			// After one null result in silent mode, later fetches by this task pass true and may
			// show the login.
			if (authToken == null && !showNextLogin) {
				showNextLogin = true;
			}
		} catch (AuthenticatorException e) {
   			Logger.e(e);
		} catch (OperationCanceledException e) {
   			Logger.e(e);
		} catch (IOException e) {
   			Logger.e(e);
		}
		
		return authToken;
	}

	protected void notifyOnFinish() {
		for (TaskListener listener : listeners) {
			try {
				listener.onFinish();
			} catch (Throwable e) {
				Logger.e(e);
			}
		}
	}

	/**
	 * Unlike notifyOnFinish, a listener that throws here is ignored without logging, and the loop
	 * goes on to the rest.
	 */
	protected void notifyOnSuccess() {
		for (TaskListener listener : listeners) {
			try {
				listener.onSuccess();
			} catch (Throwable e) { }
		}
	}
	
	protected void notifyOnError(boolean loginError) {
		for (TaskListener listener : listeners) {
			try {
				listener.onError(loginError);
			} catch (Throwable e) {	}
		}
	}
	
}
