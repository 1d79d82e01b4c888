/*
 * Forwards lifecycle events to an AppLifeAwareDataChangeHandler: ON_START calls onMoveToForeground
 * and ON_STOP calls onMoveToBackground, while the onAny pass and all other events do nothing. When
 * a MethodCallsLogger is given, each call runs only if approveCall accepts that method name.
 */
package app.norvator.tv.norvator.common;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppLifeAwareDataChangeHandler_LifecycleAdapter implements GeneratedAdapter {

    /**
     * Receiver of every forwarded callback.
     */
    final AppLifeAwareDataChangeHandler handler;

    AppLifeAwareDataChangeHandler_LifecycleAdapter(AppLifeAwareDataChangeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Neither callback is registered for ON_ANY, so that pass returns at once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // approveCall lets the lifecycle runtime skip a method already invoked for this event.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                handler.onMoveToForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                handler.onMoveToBackground();
            }
            return;
        }
    }
}
