/*
 * Builds a scores path with offset, count and type in the query and succeeds once request returns.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.operation.OperationBase;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Fetches a page of a leaderboard's scores as the backend's JSON; scoreType 0 is everyone, 1 the
 * user and the users they follow. It succeeds whenever an answer came.
 */
public class RawGetLeaderboardScores extends OperationBase {

    public String leaderboardId;
    public int offset;
    public int count;
    public int scoreType;

    @Override
    protected void run() throws IOException {
        // Only the id is encoded, and the ints go in as written: id 'x', offset 20, count 10 and
        // scoreType 1 give /leaderboards/x/scores?offset=20&count=10&type=1.
        request(Communication.Method.GET, "/leaderboards/" + URLEncoder.encode(leaderboardId, "UTF-8")
                + "/scores?offset=" + offset + "&count=" + count + "&type=" + scoreType);
        succeed();
    }
}
