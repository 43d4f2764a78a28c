/*
 * Holds the tracked status of one command (pending, succeeded or failed) with its id, timestamp
 * and an optional listener, and converts it to and from rows of the requestStatus table.
 * ServiceHelper creates new instances or restores them from the database, then calls onSucceed or
 * onFailed, which set the state first and only then notify the listener, if one is set.
 */
package de.meldalio.mesh.business.executer;

import android.content.ContentValues;
import android.database.Cursor;

import com.meldalio.commons.interfaces.BusinessServiceListener;

public class Request {

	/**
	 * The int values are what is stored in the status column; fromInt maps them back and throws
	 * IllegalArgumentException for any other value, e.g. 3.
	 */
	public static enum RequestState {
		STATE_PENDING(0),
		STATE_SUCCEDED(1),
		STATE_FAILED(2);

		private final int intValue;

		public static RequestState fromInt(int value) {
			if (value == STATE_PENDING.intValue) {
				return STATE_PENDING;
			} else if (value == STATE_SUCCEDED.intValue) {
				return STATE_SUCCEDED;
			} else if (value == STATE_FAILED.intValue) {
				return STATE_FAILED;
			} else {
				throw new IllegalArgumentException("Enum type for value>>" + value + "<< does not exist");
			}
		}
		
		private RequestState(int intValue) {
			this.intValue = intValue;
		}

		public int getIntValue() {
			return intValue;
		}
	}

	/**
	 * Last failure, read by ServiceHelper when replaying a result; cleared on success.
	 */
	public Throwable fail;
	private String requestId;
	private RequestState state;
	private long timestamp;
	BusinessServiceListener listener;
	/**
	 * -1 means the request has no database row yet.
	 */
	private long primaryKey = -1;

	public static Request requestFrom(Cursor cursor) {
		Request request = new Request();

    // A row id of -1 leaves primaryKey at its unset default.
    long rowId = cursor.getLong(cursor.getColumnIndex("autoRowId"));
    if( rowId != -1) {
    	request.setPrimaryKey(rowId);
    }
		// Missing required columns throw IllegalArgumentException, and an unknown status value
		// also throws, so a bad row aborts the whole restore.
		request.setRequestId(cursor.getString(cursor.getColumnIndexOrThrow("requestId")));
		int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
		request.setState(RequestState.fromInt(status));
		request.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("statusTimestamp")));
		return request;
	}    

	/**
	 * Used for restoring from a cursor; the state is overwritten from the row afterwards, and the
	 * listener stays null.
	 */
	public Request() {
		this.state = RequestState.STATE_PENDING;
	}

	/**
	 * The action string becomes the request id, the key ServiceHelper uses for lookup.
	 */
	public Request(String action, long timestamp, BusinessServiceListener listener) {
		this.requestId = action;
		this.timestamp = timestamp;
		this.listener = listener;
		this.state = RequestState.STATE_PENDING;
	}

	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
    // Without a key, autoRowId is omitted so that the database assigns one on insert.
    if (primaryKey != -1){
    	contentValues.put("autoRowId", primaryKey); 
    }
		contentValues.put("requestId", requestId);
		contentValues.put("status", state.getIntValue());
		contentValues.put("statusTimestamp", timestamp);
		return contentValues;
	}

  public long getPrimaryKey() {
    return primaryKey;
  }

	public String getRequestId() {
		return requestId;
	}

	public RequestState getState() {
		return state;
	}

	public long getTimestamp() {
		return timestamp;
	}

	boolean hasFailed() {
		return (state == RequestState.STATE_FAILED);
	}

	boolean hasSucceeded() {
		return (state == RequestState.STATE_SUCCEDED);
	}

	/**
	 * True for both end states, so a failed request also counts as finished.
	 */
	boolean isFinished() {
		return ((state == RequestState.STATE_SUCCEDED) || (state == RequestState.STATE_FAILED));
	}

	void onFailed(Throwable fail) {
		this.fail = fail;
		// The state is set before the listener is called, so a listener that queries the request
		// already sees it as failed.
		this.state = RequestState.STATE_FAILED;
		if (listener != null) {
			listener.onCallFailed(fail);
		}
	}

	void onSucceed() {
		this.fail = null;
		this.state = RequestState.STATE_SUCCEDED;
		if (listener != null) {
			listener.onCallFinished();
		}
	}

	/**
	 * Later outcomes still update the state but notify no one.
	 */
	void removeListener() {
		this.listener = null;
	}

	public void setPrimaryKey(long rowId) {
		this.primaryKey = rowId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setState(RequestState state) {
		this.state = state;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		return "RequestStatus[primaryKey=" + primaryKey + ", RequestId=" + requestId + ", status=" + state + ", timestamp=" + timestamp + "]";
	}
}
