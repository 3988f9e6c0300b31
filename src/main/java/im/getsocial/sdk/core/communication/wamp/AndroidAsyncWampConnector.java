package im.getsocial.sdk.core.communication.wamp;

import im.getsocial.airjawampa.connection.IWampConnectorProvider;

import ws.wamp.jawampa.transport.netty.NettyWampClientConnectorProvider;

/**
 * The WAMP client's transport: a WebSocket (ws or wss) connector on Netty, with its own event
 * loop thread for each client.
 */
public class AndroidAsyncWampConnector extends NettyWampClientConnectorProvider
    implements IWampConnectorProvider {
}
