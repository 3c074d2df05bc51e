package ly.warp.sdk.io.callbacks;

/**
 * A receiver whose success and failure both end in onResult: the result with code 0, or null with
 * the error code.
 */
public class SimpleCallbackReceiver<T> implements CallbackReceiver<T> {

	public void onResult(T result, int resultCode) {
	}

	@Override
	public void onSuccess(T result) {
		onResult(result, 0);
	}

	@Override
	public void onFailure(int errorCode) {
		onResult(null, errorCode);
	}
}
