/*
 * Joins the ids with commas, encodes the joined string and requests it as the ids query parameter.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.operation.OperationBase;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Set;

/**
 * Fetches the named leaderboards as the backend's JSON. It succeeds whenever an answer came.
 */
public class RawGetLeaderboardsByIds extends OperationBase {

    public Set<String> leaderboardIds;

    @Override
    protected void run() throws IOException {
        StringBuilder ids = new StringBuilder();
        for (String id : leaderboardIds) {
            // A comma goes before every id except the first; the order is the Set's iteration
            // order.
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        // The commas are encoded too, so {a, b} gives ids=a%2Cb; an empty set gives ids= with
        // nothing after it.
        request(Communication.Method.GET, "/leaderboards?ids=" + URLEncoder.encode(ids.toString(), "UTF-8"));
        succeed();
    }
}
