package ly.warp.sdk.io.callbacks;

/**
 * Receives the outcome of an SDK request: the result, or an error code.
 */
public interface CallbackReceiver<T> {

	void onSuccess(T result);

	void onFailure(int errorCode);
}
