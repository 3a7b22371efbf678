/*
 * Routes network events to registered network listeners. Each inner class maps the base manager's
 * Functor call onto one NetworkListener callback, and a caller passes an instance with the event
 * to the inherited propogate method. The inner classes are not static, so creating one needs a
 * NetworkManager instance. The static counter is state shared with the other managers.
 */
package com.melralix.event.internal;

import com.melralix.event.NetworkEvent;
import com.melralix.event.NetworkListener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Event listener manager for network listeners. The static <code>counter</code>
 * is read by <code>EventListenerManager.propogate</code>.
 */
public class NetworkManager extends EventListenerManager {
	/**
	 * The ProtocolManager constructor increments this when the shared toggle is set, and
	 * EventListenerManager.propogate reads it before walking its copied listener list.
	 */
	public static int counter;

	public class ProgressChange implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((NetworkListener) listener).onProgressChange((NetworkEvent) event);
		}
	}

	public class DocumentLoad implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((NetworkListener) listener).onDocumentLoad((NetworkEvent) event);
		}
	}

	/**
	 * The functor named DocumentStop delivers to onDocumentComplete, so stopping and completing
	 * share one listener callback.
	 */
	public class DocumentStop implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((NetworkListener) listener).onDocumentComplete((NetworkEvent) event);
		}
	}

	public class NetworkStatus implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((NetworkListener) listener).onNetworkStatus((NetworkEvent) event);
		}
	}

	public class NetworkError implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((NetworkListener) listener).onNetworkError((NetworkEvent) event);
		}
	}

	/**
	 * As with every functor here, a non-network listener or event makes the cast throw
	 * ClassCastException during propogation.
	 */
	public class NetworkHttpResponse implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((NetworkListener) listener).onHTTPResponse((NetworkEvent) event);
		}
	}

	public class NetworkHttpInterceptHeaders implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((NetworkListener) listener).onHTTPInterceptHeaders((NetworkEvent) event);
		}
	}
}
