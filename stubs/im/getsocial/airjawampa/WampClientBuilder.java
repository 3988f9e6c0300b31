package im.getsocial.airjawampa;

import im.getsocial.airjawampa.connection.IWampConnectorProvider;

/**
 * Replacement of the WAMP client builder on Gson: hands on to jawampa's builder (ws.wamp.jawampa
 * 0.5.0); build() reports a bad setting unchecked.
 */
public class WampClientBuilder {

    private final ws.wamp.jawampa.WampClientBuilder builder = new ws.wamp.jawampa.WampClientBuilder();

    public WampClientBuilder withConnectorProvider(IWampConnectorProvider connectorProvider) {
        builder.withConnectorProvider(connectorProvider);
        return this;
    }

    public WampClientBuilder withUri(String uri) {
        builder.withUri(uri);
        return this;
    }

    public WampClientBuilder withRealm(String realm) {
        builder.withRealm(realm);
        return this;
    }

    public WampClient build() {
        try {
            return new WampClient(builder.build());
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot build the WAMP client: " + e.getMessage(), e);
        }
    }
}
