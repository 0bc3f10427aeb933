/*
 * Reports one takeover request to the game: Takeovers calls onTakeoverRequestStart first and
 * onTakeoverRequestEnd last, with onTakeoverLoad, onTakeoverDismiss or onTakeoverFail in between.
 */
package galnofen.android.takeover;

import galnofen.android.GalnofenException;
import galnofen.android.core.callback.GalnofenCallback;

public interface TakeoverCallback extends GalnofenCallback {
    void onTakeoverRequestStart(TakeoverEvent takeoverEvent);

    void onTakeoverLoad(TakeoverEvent takeoverEvent, TakeoverResponse takeoverResponse);

    void onTakeoverDismiss(TakeoverEvent takeoverEvent);

    // e may be null
    void onTakeoverFail(TakeoverEvent takeoverEvent, GalnofenException e);

    void onTakeoverRequestEnd(TakeoverEvent takeoverEvent);
}
