package im.getsocial.airjawampa.connection;

/**
 * Replacement of the WAMP client's connector-provider type: a jawampa (ws.wamp.jawampa 0.5.0)
 * connector provider, which creates the transport's scheduler and connectors.
 */
public interface IWampConnectorProvider extends ws.wamp.jawampa.connection.IWampConnectorProvider {
}
