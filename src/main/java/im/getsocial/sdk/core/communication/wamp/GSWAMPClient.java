/*
 * Keeps one shared WAMP connection to the GetSocial server. The connection opens on demand when
 * callRPC, publish or subscribe first ask connect() for it. Once the transport reports connected,
 * an "auth" call runs; only after it succeeds does currentState become CONNECTED, the per-user
 * procedure get registered and the queued connect listeners get their single callback.
 * currentState is driven by the WampClient status stream and by disconnect(), and each change is
 * pushed to getConnectionState subscribers. A 60-second guard after opening, an internet-reconnect
 * listener and activity pause/resume events decide when the connection is dropped or reopened.
 * Topic and procedure listeners are held as weak references and looked up each time an event
 * arrives.
 */
package im.getsocial.sdk.core.communication.wamp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import im.getsocial.airjawampa.CallFlags;
import im.getsocial.airjawampa.PublishFlags;
import im.getsocial.airjawampa.PubSubData;
import im.getsocial.airjawampa.Reply;
import im.getsocial.airjawampa.Request;
import im.getsocial.airjawampa.WampClient;
import im.getsocial.airjawampa.WampClientBuilder;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.GetSocialBuildConfig;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.events.Bus;
import im.getsocial.sdk.core.events.Event;
import im.getsocial.sdk.core.observers.EventObserver;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.Internet;
import im.getsocial.sdk.core.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class GSWAMPClient {

  /**
   * One thread runs both disconnect timers: the 60-second connect guard and the timer started when
   * the app is backgrounded.
   */
  static final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
  private static final String TAG = "GSWAMPClient";

  /**
   * Signed together with the app id and the user token when the auth secret is built.
   */
  private static final String sharedSecret = GetSocial.SHARED_SECRET;

  /**
   * Created lazily by getInstance and kept for the life of the process.
   */
  private static GSWAMPClient singleton = null;

  /**
   * Replaced by a new client each time connect() starts from DISCONNECTED, and set to null by
   * disconnect(). Status callbacks compare their own client with this field to ignore clients that
   * have been dropped.
   */
  WampClient wampClient;

  private Subscriber<? super Request> chatMessageSubscriber;

  /**
   * Delay before a backgrounded app loses its connection, which is 10 seconds.
   */
  private static final long TIMEOUT_SECONDS = 10;
  /**
   * Scheduled by connect() to drop an attempt that has not authenticated within 60 seconds, and
   * cancelled once auth succeeds.
   */
  private ScheduledFuture disconnectFuture;
  /**
   * Scheduled on ACTIVITY_ON_PAUSE and cancelled on the next pause or resume.
   */
  ScheduledFuture disconnectApplicationBackgroundedFuture;
  /**
   * Non-null while activity events are being observed; the backgrounded timer cancels it and
   * resets it to null so the next connect registers a new one.
   */
  private EventObserver lifeCycleEventObserver;

  /**
   * Volatile because callers, the status stream callbacks and the scheduler thread (through
   * disconnect) all read and write it.
   */
  volatile ConnectionState currentState = ConnectionState.DISCONNECTED;

  /**
   * Filled lazily by getConnectionState; entries that have unsubscribed are removed the next time
   * a state is emitted.
   */
  List<Subscriber<? super ConnectionState>> connectionStateSubscribers;

  /**
   * Receives the keyword arguments of requests sent to the per-user procedure. The list is created
   * on the first add.
   */
  List<WeakReference<WAMPResultListener>> rpcRequestListeners;
  /**
   * Maps a topic to its live server subscription; having a key here is what isSubscribedToTopic
   * reports.
   */
  Map<String, Subscription> subscriptions = Collections.synchronizedMap(new HashMap<>());
  /**
   * Maps a topic to its weakly held listeners. Unlike subscriptions and procedures, this map is
   * kept across disconnect().
   */
  Map<String, List<WeakReference<WAMPResultListener>>> subscribers = new HashMap<>();
  /**
   * Callers waiting for the current connect attempt. Access is guarded by synchronizing on the
   * list itself, and the list is emptied each time an outcome is delivered.
   */
  private List<WAMPConnectionListener> connectionListeners = new ArrayList<>();

  /**
   * Maps a registered procedure name to the Subscription that receives its requests.
   */
  Map<String, Subscription> procedures = Collections.synchronizedMap(new HashMap<>());

  /**
   * Because the instance is a singleton, the connectivity listener is registered once.
   */
  private GSWAMPClient() {
    Internet.addOnIsConnectedChangedListener(onInternetIsConnectedChangedListener);
  }

  /**
   * The null check is repeated inside the class lock so that a thread which waited on the lock
   * uses the instance built by the first thread instead of building a second one.
   */
  public static GSWAMPClient getInstance() {
    if (singleton == null) {
      synchronized (GSWAMPClient.class) {
        if (singleton == null) {
          singleton = new GSWAMPClient();
        }
      }
    }
    return singleton;
  }

  /**
   * When connectivity comes back after the SDK is initialized, a reconnect is tried. connect(null)
   * does nothing while the state is CONNECTED or CONNECTING.
   */
  private final Internet.OnInternetIsConnectedChangedListener onInternetIsConnectedChangedListener =
      new Internet.OnInternetIsConnectedChangedListener() {
        @Override
        public void onInternetIsConnectedChanged(boolean isConnected) {
          if (GetSocial.getInstance().isInitialized() && isConnected) {
            connect(null);
          }
        }
      };

  /**
   * Every connection attempt builds a new client against GetSocial.WAMP_BASE_URL in the
   * "getsocial" realm.
   */
  private WampClient initWampClient() {
    AndroidAsyncWampConnector connectorProvider = new AndroidAsyncWampConnector();

    WampClientBuilder builder = new WampClientBuilder();
    builder.withConnectorProvider(connectorProvider)
        .withUri(GetSocial.WAMP_BASE_URL)
        .withRealm("getsocial");

    return builder.build();
  }

  /**
   * The observer is bound to one client. Its callbacks change shared state only while that client
   * is still the current one.
   */
  private void listenStatusChanges(final WampClient wampClient) {
    wampClient.statusChanged().subscribe(new Observer<WampClient.State>() {
      @Override
      public void onCompleted() {
      }

      @Override
      public void onError(Throwable e) {
        // A stream error resets the state without emitting it and without notifying the queued
        // connect listeners.
        if (wampClient == GSWAMPClient.this.wampClient) {
          currentState = ConnectionState.DISCONNECTED;
        }
      }

      @Override
      public void onNext(WampClient.State state) {
        // A client that disconnect() has dropped no longer speaks for this connection.
        if (wampClient != GSWAMPClient.this.wampClient) {
          return;
        }
        // Transport up is not yet CONNECTED: currentState stays CONNECTING until the auth call
        // succeeds.
        if (state instanceof WampClient.ConnectedState) {

          if (currentState != ConnectionState.CONNECTED) {
            authenticateWamp(new WAMPResultListener(true) {
              @Override
              public void onSuccess(JsonObject result) {
                // The guard is cancelled so the 60-second timer does not close a connection that
                // has authenticated.
                cancelDisconnectFuture();

                currentState = ConnectionState.CONNECTED;
                emitCurrentState(currentState);

                // Registration comes after the session restore done in authenticateWamp, so the
                // user guid it reads from Session is already set.
                registerRPCwithWampServer(wampClient);

                callConnectionListenersOnSuccess();
              }

              @Override
              public void onFailure(String errorMessage) {
                callConnectionListenersOnFailure(errorMessage);

                // The queued listeners were just drained, so the failure call inside disconnect
                // finds none; disconnect still emits DISCONNECTED.
                disconnect();
              }
            });
          }

        } else if (state instanceof WampClient.DisconnectedState) {

          // A transport drop during an attempt fails the waiting callers before the state changes.
          if (currentState == ConnectionState.CONNECTING) {
            callConnectionListenersOnFailure("Filed to connect");
          }

          // DISCONNECTED is emitted only on an actual change, so repeated status events do not
          // notify subscribers twice.
          if (currentState != ConnectionState.DISCONNECTED) {
            currentState = ConnectionState.DISCONNECTED;
            Log.d(TAG, "GSWampClient Disonnected");
            emitCurrentState(currentState);
          }

        } else if (state instanceof WampClient.ConnectingState) {

          // Entered when the transport starts opening; ConnectedState later starts auth from this
          // state.
          if (currentState != ConnectionState.CONNECTING) {
            currentState = ConnectionState.CONNECTING;

            Log.d(TAG, "GSWampClient Connecting");
            emitCurrentState(currentState);
          }
        }
      }
    });

  }

  /**
   * Activity events are observed only while lifeCycleEventObserver is null, so repeated connects
   * do not add duplicate observers.
   */
  private void listenLifeCycleChanges(final WampClient wampClient) {
    if (lifeCycleEventObserver == null) {
      lifeCycleEventObserver = new EventObserver(false) {
        @Override
        public void onReceive(Event.Type type, Object data) {
          switch (type) {
            // On resume, a pending background disconnect is cancelled. A connection that is
            // neither up nor opening is then cleaned up and reopened.
            case ACTIVITY_ON_RESUME:
              cancelDisconnectApplicationBackgroundedFuture();

              if (currentState != ConnectionState.CONNECTED &&
                  currentState != ConnectionState.CONNECTING) {
                cancelDisconnectFuture();
                disconnect();
                connect(null);
              }
              break;
            // On pause, the connection is dropped after TIMEOUT_SECONDS unless a resume cancels
            // the timer first. Example: pause then resume 4 seconds later keeps it open; after 10
            // seconds the timer also unregisters this observer.
            case ACTIVITY_ON_PAUSE:
              cancelDisconnectApplicationBackgroundedFuture();
              disconnectApplicationBackgroundedFuture = scheduledExecutorService.schedule(new Runnable() {
                @Override
                public void run() {
                  disconnect();
                  cancelDisconnectFuture();
                  lifeCycleEventObserver.cancel();
                  lifeCycleEventObserver = null;
                }
              }, TIMEOUT_SECONDS, TimeUnit.SECONDS);
              break;

            default:
              break;
          }
        }
      };
      Bus.getInstance().addObserverFor(new Event.Type[]{Event.Type.ACTIVITY_ON_PAUSE, Event.Type.ACTIVITY_ON_RESUME},
          lifeCycleEventObserver);
    }
  }

  /**
   * Forgets the subscription and procedure handles without calling unsubscribe on each one.
   */
  private void clearSubscriptions() {
    subscriptions.clear();
    procedures.clear();
  }

  /**
   * Builds the auth payload and calls the server "auth" procedure. A reply first restores the
   * Session, then reaches the listener, either on the main thread or on the reply's own thread
   * according to isListenOnMainThread.
   */
  final void authenticateWamp(final WAMPResultListener generalObserver) {
    final JsonObject authArguments = new JsonObject();

    authArguments.addProperty("_type", "client");

    // "_guid" is sent only when the Session already holds a user.
    if (Session.getInstance().has(Session.Entity.Type.USER)) {
      String guid = Session.getInstance().get(Session.Entity.Type.USER).getGuid();
      authArguments.addProperty("_guid", guid);
    }

    String authSecret = generateAuthSecret(GetSocial.getInstance().getAppId());
    authArguments.addProperty("_secret", authSecret);

    JsonObject attribs = new JsonObject();
    authArguments.add("_attribs", attribs);

    attribs.addProperty("CLIENT", "Android " + GetSocial.VERSION);

    // User language and device language joined by a bar; for example "en" and "de" give "en|de".
    String languages = Localisation.getUserLanguageCode() + "|" + Localisation.getDeviceLanguageCode();
    attribs.addProperty("LANGUAGES", languages);

    attribs.addProperty("API_VERSION", GetSocialBuildConfig.API_VERSION);
    attribs.addProperty("V-CHAT", GetSocialBuildConfig.CHAT_VERSION);

    try {
      wampClient.call("auth", EnumSet.of(CallFlags.DiscloseMe), null, authArguments)
          .subscribe(new Action1<Reply>() {
            @Override
            public void call(final Reply reply) {
              // "_guid" is sent only for a user already in the Session; for a new install it is
              // null and the new user's guid comes from the reply.
              Session.getInstance()
                  .restoreFromWampResponse(authArguments.has("_guid") ? authArguments.get("_guid").getAsString() : null,
                      getUserSecretFromAuthSecret(authArguments.get("_secret").getAsString()),
                      reply.keywordArguments());

              if (generalObserver.isListenOnMainThread())
                runOnMain(new Runnable() {
                  @Override
                  public void run() {
                    generalObserver.onSuccess(reply.keywordArguments());
                  }
                });
              else
                generalObserver.onSuccess(reply.keywordArguments());
            }
          }, new Action1<Throwable>() {
            @Override
            public void call(final Throwable throwable) {
              if (generalObserver.isListenOnMainThread())
                runOnMain(new Runnable() {
                  @Override
                  public void run() {
                    generalObserver.onFailure(throwable.getMessage());
                  }
                });
              else
                generalObserver.onFailure(throwable.getMessage());
            }
          });
    } catch (Exception e) {
      // Exceptions thrown while starting the call are reported at once on the caller's thread,
      // with no main-thread hop.
      generalObserver.onFailure("Could not authenticateWamp: " + e);
    }
  }

  /**
   * cancel(true) may interrupt the timer task if it is already running.
   */
  final void cancelDisconnectFuture() {
    if (disconnectFuture != null) {
      disconnectFuture.cancel(true);
      disconnectFuture = null;
    }
  }

  final void cancelDisconnectApplicationBackgroundedFuture() {
    if (disconnectApplicationBackgroundedFuture != null) {
      disconnectApplicationBackgroundedFuture.cancel(true);
      disconnectApplicationBackgroundedFuture = null;
    }
  }


  /**
   * Returns "signature:appId:token", where signature is the SHA-1 of "appId:token:sharedSecret".
   * The token is the stored user secret when Session holds a user; otherwise it is a new value.
   */
  private String generateAuthSecret(String appId) {
    String guid;
    if (Session.getInstance().get(Session.Entity.Type.USER) != null) {
      guid = Session.getInstance().get(Session.Entity.Type.USER).getSecret();
    } else {
      // The new token is the epoch seconds, a hyphen, then a random UUID with its hyphens replaced
      // by 'z'. Example: "123-abczdef…", so the token has exactly one hyphen.
      guid = UUID.randomUUID().toString().replace('-', 'z');
      guid = String.format("%s-%s", Long.toString(new Date().getTime() / 1000), guid);
    }

    String signedText = String.format("%s:%s:%s", appId, guid, sharedSecret);
    String signature = Utilities.sha1(signedText);

    return String.format("%s:%s:%s", signature, appId, guid);
  }

  /**
   * Recovers the user secret from an auth secret built by generateAuthSecret. A string that does
   * not split into exactly three ':'-separated tokens gives null.
   */
  final String getUserSecretFromAuthSecret(String authSecret) {
    String[] tokens = authSecret.split(":");

    // in authSecret reused same guid used for secret generation
    if (tokens.length == 3) {
      // A hyphen marks a freshly generated token. Its secret is the SHA-1 of the token without
      // hyphens; for example "sig:A:123-xyz" gives sha1("123xyz"). A token without a hyphen is
      // returned unchanged.
      if (tokens[2].contains("-")) {
        return Utilities.sha1(tokens[2].replace("-", ""));
      } else {
        return tokens[2];
      }
    }
    return null;
  }

  /**
   * When CONNECTED, the listener succeeds at once. Otherwise it is queued and told the outcome of
   * the current attempt; only the DISCONNECTED state starts a new client.
   */
  public void connect(final WAMPConnectionListener listener) {
    if (currentState == ConnectionState.CONNECTED) {
      if (listener != null) {
        if (listener.isListenOnMainThread()) {
          runOnMain(new Runnable() {
            @Override
            public void run() {
              listener.onSuccess();
            }
          });
        } else {
          listener.onSuccess();
        }
      }
    } else if (currentState == ConnectionState.DISCONNECTED || currentState == ConnectionState.CONNECTING) {

      if (listener != null) {
        synchronized (connectionListeners) {
          connectionListeners.add(listener);
        }
      }

      if (currentState == ConnectionState.DISCONNECTED) {
        try {
          // Closes any leftover client and clears its handles. The state is already DISCONNECTED,
          // so this emits nothing and does not fail the listener just queued.
          disconnect();

          wampClient = initWampClient();
          // Both observers are attached before open(), so the status changes caused by opening
          // reach them.
          listenStatusChanges(wampClient);
          listenLifeCycleChanges(wampClient);
          wampClient.open();

          // If auth has not succeeded within 60 seconds, disconnect() drops the attempt, which
          // fails the queued callers while the state is still CONNECTING.
          cancelDisconnectFuture();
          disconnectFuture = scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
              disconnect();
            }
          }, 60L, TimeUnit.SECONDS);
        } catch (Exception e) {
          // A failure to build or open the client is only logged here.
          e.printStackTrace();
          Log.e(TAG, "Cannot create wamp client");
        }
      }
    }
  }

  /**
   * Listeners are held weakly, so the caller must keep a strong reference. The same listener added
   * twice is stored twice.
   */
  public void addWampRPCRequestListener(WAMPResultListener wampResultListener) {
    if (rpcRequestListeners == null)
      rpcRequestListeners = new ArrayList<>();

    rpcRequestListeners.add(new WeakReference<>(wampResultListener));
  }

  /**
   * Removes every entry pointing to this exact instance, compared by identity. Cleared references
   * are left for the dispatch methods to prune.
   */
  public void removeWampRPCRequestListener(WAMPResultListener wampResultListener) {
    if (rpcRequestListeners == null)
      return;

    Iterator<WeakReference<WAMPResultListener>> iterator = rpcRequestListeners.iterator();
    while (iterator.hasNext()) {
      WeakReference<WAMPResultListener> listenerWeakReference = iterator.next();
      if (listenerWeakReference.get() != null) {
        if (listenerWeakReference.get() == wampResultListener) {
          iterator.remove();
        }
      }
    }
  }

  /**
   * Iterates over a copy so the loop is not disturbed when entries for collected listeners are
   * removed from the original list. Those entries are removed as they are found.
   */
  final void callWampResultListenersOnSuccess(final JsonObject data,
                                              List<WeakReference<WAMPResultListener>> listenerWeakReferences) {
    if (listenerWeakReferences != null) {
      List<WeakReference<WAMPResultListener>> listenersCopy =
          new ArrayList<>(listenerWeakReferences);
      for (WeakReference<WAMPResultListener> listenerWeakReference : listenersCopy) {
        final WAMPResultListener wampResultListener = listenerWeakReference.get();
        if (wampResultListener != null) {
          if (wampResultListener.isListenOnMainThread()) {
            runOnMain(new Runnable() {
              @Override
              public void run() {
                wampResultListener.onSuccess(data);
              }
            });
          } else {
            wampResultListener.onSuccess(data);
          }
        } else {
          // The listener was garbage collected, so its entry is dropped for good.
          listenerWeakReferences.remove(listenerWeakReference);
        }
      }
    }
  }

  final void callWampResultListenersOnFailure(final String errorMessage,
                                              List<WeakReference<WAMPResultListener>> listenerWeakReferences) {
    if (listenerWeakReferences != null) {
      List<WeakReference<WAMPResultListener>> listenersCopy =
          new ArrayList<>(listenerWeakReferences);
      for (WeakReference<WAMPResultListener> listenerWeakReference : listenersCopy) {
        final WAMPResultListener wampResultListener = listenerWeakReference.get();
        if (wampResultListener != null) {
          if (wampResultListener.isListenOnMainThread()) {
            runOnMain(new Runnable() {
              @Override
              public void run() {
                wampResultListener.onFailure(errorMessage);
              }
            });
          } else {
            wampResultListener.onFailure(errorMessage);
          }
        } else {
          listenerWeakReferences.remove(listenerWeakReference);
        }
      }
    }
  }

  /**
   * Copying and clearing inside one lock gives each queued listener exactly one outcome. A
   * listener queued after the copy waits for the next outcome. Callbacks run outside the lock.
   */
  final void callConnectionListenersOnSuccess() {
    List<WAMPConnectionListener> listenersCopy;
    synchronized (connectionListeners) {
      listenersCopy = new ArrayList<>(connectionListeners);
      connectionListeners.clear();
    }
    for (final WAMPConnectionListener listener : listenersCopy) {
      if (listener.isListenOnMainThread()) {
        runOnMain(new Runnable() {
          @Override
          public void run() {
            listener.onSuccess();
          }
        });
      } else {
        listener.onSuccess();
      }
    }
  }

  /**
   * Drains the queue in the same way as the success path, so a listener gets either a success or a
   * failure, not both.
   */
  final void callConnectionListenersOnFailure(final String errorMessage) {
    List<WAMPConnectionListener> listenersCopy;
    synchronized (connectionListeners) {
      listenersCopy = new ArrayList<>(connectionListeners);
      connectionListeners.clear();
    }
    for (final WAMPConnectionListener listener : listenersCopy) {

      if (listener.isListenOnMainThread()) {
        runOnMain(new Runnable() {
          @Override
          public void run() {
            listener.onFailure(errorMessage);
          }
        });
      } else {
        listener.onFailure(errorMessage);
      }
    }
  }

  /**
   * Handler.post queues the runnable on the main looper, so it runs later even when the caller is
   * already on the main thread.
   */
  final void runOnMain(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }

  /**
   * Returns false while auth is still in progress, because the state is then CONNECTING.
   */
  public boolean isConnected() {
    return currentState == ConnectionState.CONNECTED;
  }

  /**
   * The old client's later DisconnectedState is ignored, so the drop is told here: a connect
   * still pending fails and the state subscribers hear DISCONNECTED. subscribers is left intact,
   * while subscriptions and procedures are emptied.
   */
  public void disconnect() {
    if (wampClient != null) {
      wampClient.close()
          .subscribe();
    }

    clearSubscriptions();
    wampClient = null;

    ConnectionState previousState = currentState;
    currentState = ConnectionState.DISCONNECTED;
    if (previousState == ConnectionState.CONNECTING) {
      callConnectionListenersOnFailure("Filed to connect");
    }
    if (previousState != ConnectionState.DISCONNECTED) {
      emitCurrentState(currentState);
    }
  }


  /**
   * A null or empty topic is never reported as subscribed.
   */
  public boolean isSubscribedToTopic(final String topicUri) {
    return !TextUtils.isEmpty(topicUri) && subscriptions.containsKey(topicUri);
  }

  /**
   * The call is made only once connect() succeeds. Its reply is moved to the main thread with
   * observeOn when the listener asks for that. The connection listener uses the same thread flag.
   */
  public void callRPC(final String uri,
                      final JsonObject arguments,
                      final WAMPResultListener resultListener) {
    try {
      connect(new WAMPConnectionListener(resultListener.isListenOnMainThread()) {
        @Override
        public void onSuccess() {
          // A local copy is taken because a disconnect between connect success and this posted
          // callback sets the field to null.
          WampClient client = wampClient;
          if (client == null) {
            if (resultListener != null) {
              resultListener.onFailure("Wamp Disconnnected while connecting");
            }
            return;
          }

          Observable<Reply> observable = client.call(uri, EnumSet.of(CallFlags.DiscloseMe), null, arguments);
          // observeOn moves only the reply and error callbacks to the main thread; the call itself
          // is sent from the current thread.
          if (resultListener.isListenOnMainThread()) {
            observable = observable.observeOn(AndroidSchedulers.mainThread());
          }

          observable.subscribe(new Observer<Reply>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
              resultListener.onFailure(throwable.getMessage());
            }

            @Override
            public void onNext(Reply reply) {
              JsonObject response = reply.keywordArguments();
              resultListener.onSuccess(response);
            }
          });
        }

        @Override
        public void onFailure(String errorMessage) {
          resultListener.onFailure(errorMessage);
        }
      });
    } catch (Exception e) {
      // Exceptions thrown synchronously while queuing the connect are reported on the caller's
      // thread.
      resultListener.onFailure("Could not execute: " + e);
    }
  }

  /**
   * Publishes once connected. Success is reported with a null payload and the publication id is
   * discarded.
   */
  public void publish(final String topic,
                      final JsonObject arguments,
                      final boolean excludeMe,
                      final WAMPResultListener resultListener) {
    connect(new WAMPConnectionListener(resultListener.isListenOnMainThread()) {
      @Override
      public void onSuccess() {
        // A local copy, as in callRPC: a disconnect before this posted callback nulls the field.
        WampClient client = wampClient;
        if (client == null) {
          resultListener.onFailure("Wamp Disconnnected while connecting");
          return;
        }

        Observable<Long> observable;

        // With no flags the publisher's own session does not receive the event; DontExcludeMe
        // makes it receive its own publication.
        if (excludeMe) {
          observable = client.publish(topic, null, null, arguments);
        } else {
          observable = client.publish(topic, EnumSet.of(PublishFlags.DontExcludeMe), null, arguments);
        }

        if (resultListener.isListenOnMainThread()) {
          observable = observable.observeOn(AndroidSchedulers.mainThread());
        }

        observable.subscribe(new Observer<Long>() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable throwable) {
            resultListener.onFailure(throwable.getMessage());
          }

          @Override
          public void onNext(Long publicationId) {
            resultListener.onSuccess(null);
          }
        });
      }

      @Override
      public void onFailure(String errorMessage) {
        resultListener.onFailure(errorMessage);
      }
    });
  }

  /**
   * Keeps one listener per topic. Any earlier server subscription and its listeners are torn down
   * first, and a new server subscription is made once connected.
   */
  public void subscribe(final String topic, final WAMPResultListener resultListener) {
    List<WeakReference<WAMPResultListener>> currentSubscribers = subscribers.get(topic);
    if (currentSubscribers == null) {
      currentSubscribers = new ArrayList<>();
    }

    // unsubscribe also removes the topic's entry from subscribers; the same list object is
    // cleared, filled with the new listener and put back.
    unsubscribe(topic);
    currentSubscribers.clear();
    currentSubscribers.add(new WeakReference<>(resultListener));
    subscribers.put(topic, currentSubscribers);

    if (isSubscribedToTopic(topic)) {
      return;
    }

    connect(new WAMPConnectionListener(resultListener.isListenOnMainThread()) {
      @Override
      public void onSuccess() {
        // A local copy, as in callRPC: a disconnect before this posted callback nulls the field.
        WampClient client = wampClient;
        if (client == null) {
          resultListener.onFailure("Wamp Disconnnected while connecting");
          return;
        }
        // Events are delivered on the main thread, whatever the listener's own thread flag.
        Observable<PubSubData> observable = client.makeSubscription(topic);
        observable = observable.observeOn(AndroidSchedulers.mainThread());
        Subscription subscription = observable.subscribe(new Observer<PubSubData>() {
          @Override
          public void onCompleted() {
          }

          // Dropping the handle makes isSubscribedToTopic false, so a later subscribe creates a
          // new server subscription.
          @Override
          public void onError(Throwable throwable) {
            callWampResultListenersOnFailure(throwable.getMessage(), subscribers.get(topic));
            subscriptions.remove(topic);
          }

          @Override
          public void onNext(PubSubData pubSubData) {
            // Listeners are looked up for each event, so a later subscribe to the same topic
            // changes who receives it.
            callWampResultListenersOnSuccess(pubSubData.keywordArguments(), subscribers.get(topic));
          }
        });
        // The handle is stored after the subscription is made; it is what unsubscribe and
        // isSubscribedToTopic use.
        subscriptions.put(topic, subscription);

      }

      // Connection failures reach the listener on the main thread when it asks for that.
      @Override
      public void onFailure(final String errorMessage) {
        if (resultListener.isListenOnMainThread()) {
          runOnMain(new Runnable() {
            @Override
            public void run() {
              resultListener.onFailure(errorMessage);
            }
          });
        } else {
          resultListener.onFailure(errorMessage);
        }
      }
    });
  }

  /**
   * Safe to call for an unknown topic: both removals then do nothing.
   */
  public void unsubscribe(final String topic) {
    Subscription subscription = subscriptions.get(topic);
    if (subscription != null) {
      subscription.unsubscribe();
      subscriptions.remove(topic);
    }
    subscribers.remove(topic);
  }

  /**
   * Registers "pri/subscriber/<user guid>" on the given client. A USER entity must already exist
   * in Session, or the guid lookup fails.
   */
  final void registerRPCwithWampServer(final WampClient wampClient) {
    String guid = Session.getInstance()
        .get(Session.Entity.Type.USER)
        .getGuid();
    // Example: guid "g1" gives the procedure name "pri/subscriber/g1".
    final String procedureName = String.format("pri/subscriber/%s", guid);

    Subscription subscription = wampClient.registerProcedure(procedureName)
            .subscribe(new Action1<Request>() {
                         @Override
                         public void call(final Request request) {
                           // Each incoming request's keyword arguments go to every live listener
                           // in rpcRequestListeners.
                           callWampResultListenersOnSuccess(request.keywordArguments(), rpcRequestListeners);
                         }
                       },
                new Action1<Throwable>() {
                  @Override
                  public void call(Throwable throwable) {
                    callWampResultListenersOnFailure(throwable.getMessage(), rpcRequestListeners);
                    procedures.remove(procedureName);
                  }
                });
    procedures.put(procedureName, subscription);
  }

  /**
   * Pushes the state to live subscribers and removes the ones that have unsubscribed along the
   * way.
   */
  final void emitCurrentState(ConnectionState state) {
    if (connectionStateSubscribers != null) {
      Iterator<Subscriber<? super ConnectionState>> iterator = connectionStateSubscribers.iterator();
      while (iterator.hasNext()) {
        Subscriber<? super ConnectionState> subscriber = iterator.next();
        if (!subscriber.isUnsubscribed()) {
          subscriber.onNext(state);
        } else {
          iterator.remove();
        }
      }
    }
  }

  /**
   * Each subscriber gets the current state at once and then every change emitted later; the
   * Observable never completes.
   */
  public Observable<ConnectionState> getConnectionState() {
    return Observable.create(new Observable.OnSubscribe<ConnectionState>() {
      @Override
      public void call(Subscriber<? super ConnectionState> subscriber) {
        if (connectionStateSubscribers == null) {
          connectionStateSubscribers = new ArrayList<>();
        }
        connectionStateSubscribers.add(subscriber);
        subscriber.onNext(currentState);
      }
    });
  }

  /**
   * CONNECTING covers both opening the transport and waiting for the auth reply.
   */
  public enum ConnectionState {
    CONNECTED,
    DISCONNECTED,
    CONNECTING,
  }
}
