package p.haeg.mediation;

import java.util.UUID;

public abstract class AdLoader<T> {

	public final AdPayload adOwner;
	public ResultCallback<T> callback;
	public NetworkRequest<T> adCache;
	public Class<T> adClass;
	/**
	 * Volatile, so an id set on one thread is visible to others. Each instance starts with a fresh
	 * id.
	 */
	public volatile UUID requestId = UUID.randomUUID();
	public int attemptCount = 0;

	public AdLoader(AdPayload adOwner, Class<T> adClass, ResultCallback<T> callback) {
		this.adOwner = adOwner;
		this.callback = callback;
		this.adClass = adClass;
	}

	public abstract NetworkRequest<T> createRequest();

	public abstract Class<T> getResponseClass();

	public UUID getRequestId() {
		return requestId;
	}

	public boolean isReady() {
		return false;
	}

	/** Whether a failed send may be repeated; a loader that must not repeat returns false. */
	public boolean isRetryable() {
		return true;
	}

	/** Whether the response may be kept for later use. */
	public boolean isCacheable() {
		return false;
	}

	public void incrementAttempts() {
		this.attemptCount++;
	}

	public boolean isFirstAttempt() {
		// Also true before any attempt, when the count is 0.
		return attemptCount <= 1;
	}

	public boolean hasAttempted() {
		return attemptCount > 0;
	}

	public boolean canRetry() {
		// Allows at most 3 attempts. After the third increment, the count is 3 and this returns
		// false.
		return attemptCount < 3;
	}

	public void notifyOwner() {
		if (adOwner != null) {
			adOwner.loadDefaults();
		}
	}


	/**
	 * A listener that hands the request's outcome to the callback: SUCCESS with the response, or
	 * FAILURE with neither url nor data.
	 */
	public AdListenerCallback<T> getRequestCallback() {
		return new AdListenerCallback<T>() {
			@Override
			public void onSuccess(String endpoint, String adNameSDK, T response) {
				if (callback != null) {
					callback.onResult(RetryResult.SUCCESS, endpoint, response);
				}
			}

			@Override
			public void onFailure(String endpoint, int errorCode, String message) {
				if (callback != null) {
					callback.onResult(RetryResult.FAILURE, null, null);
				}
			}
		};
	}

	public void releaseResources() {
		if (adCache != null) {
			adCache.cancel();
		}
		// The callback is dropped so that nothing is delivered after release.
		callback = null;
	}

}
