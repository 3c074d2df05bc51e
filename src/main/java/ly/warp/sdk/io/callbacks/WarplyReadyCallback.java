/*
 * A listener with three no-argument callbacks, and an implementer must supply all three.
 */
package ly.warp.sdk.io.callbacks;

public interface WarplyReadyCallback {

	void onWarplyReady();

	void onWarplyInitTimeOut();

	void onWarplyPermissionsDenied();
}
