/*
 * Sends one request through Communication with the given method, url and body, keeps the exchange
 * in the inherited communication field and decides success by status code.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.operation.OperationBase;

import java.io.IOException;

/**
 * Fetches any URL; only a 2xx answer succeeds.
 */
public class GetExternalResource extends OperationBase {

    private final Communication.Method method;
    private final String url;
    private final String body;

    public GetExternalResource(Communication.Method method, String url, String body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    @Override
    protected void run() throws IOException {
        Communication exchange = new Communication(method, url, body);
        exchange.send();
        communication = exchange;
        // Integer division picks the hundreds digit: 204 gives 2 and succeeds, while 304 gives 3
        // and fails with code 304 and the body text.
        if (exchange.getApiResponseCode() / 100 == 2) {
            succeed();
        } else {
            fail(exchange.getApiResponseCode(), exchange.getResponseBodyAsString());
        }
    }

    public byte[] getResponseBody() {
        return communication == null ? null : communication.getResponseBody();
    }
}
