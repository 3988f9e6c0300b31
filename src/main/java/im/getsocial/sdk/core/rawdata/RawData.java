/*
 * Fetches leaderboard data from the API and hands it back as raw response strings rather than
 * parsed objects. Each method fills a request operation's fields, attaches an observer, then runs
 * it through the shared OperationHandler. The observer forwards the response body to
 * OnRawDataListener.onSuccess when the status code passes the range check. Otherwise it routes to
 * onFailure, which sends the body, or a fixed "Communications error" message when no communication
 * exists.
 */
package im.getsocial.sdk.core.rawdata;

import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.RawGetLeaderboard;
import im.getsocial.sdk.core.operations.RawGetLeaderboardScores;
import im.getsocial.sdk.core.operations.RawGetLeaderboardsByIds;
import im.getsocial.sdk.core.operations.RawGetLeaderboardsByLimit;

import java.util.Set;

public class RawData {

  /**
   * Looks up a single leaderboard by id; the result arrives only through the listener, never as a
   * return value.
   */
  public static void getLeaderboard(String leaderboardId, final OnRawDataListener onRawDataListener) {
    final RawGetLeaderboard getLeaderboard = new RawGetLeaderboard();
    getLeaderboard.leaderboardId = leaderboardId;
    getLeaderboard.setObserver(new OperationObserver(false) {
      @Override
      protected final void onSuccess(OperationBase rawOperation) {
        // Integer division accepts any code from 200 to 399: 200/200 and 399/200 both give 1,
        // while 404/200 gives 2 and 199/200 gives 0, so those go to failure.
        if (getLeaderboard.communication.getApiResponseCode() / 200 == 1) {
          onRawDataListener.onSuccess(getLeaderboard.communication.getResponseBodyAsString());
        } else {
          // A reply outside that range reuses onFailure, so the listener gets the error body just
          // as it would for a failed operation.
          onFailure(rawOperation);
        }
      }

      @Override
      protected final void onFailure(OperationBase rawOperation) {
        // The operation may fail before any communication took place
        if (getLeaderboard.communication == null) {
          onRawDataListener.onFailure("Communications error");
        } else {
          onRawDataListener.onFailure(getLeaderboard.communication.getResponseBodyAsString());
        }
      }

    });
    // execute comes last, after the id and observer are set, so the run sees both.
    OperationHandler.getInstance().execute(getLeaderboard);
  }

  /**
   * Overload keyed by a set of ids, so duplicate ids cannot be passed; the same success and
   * failure rules apply.
   */
  public static void getLeaderboards(Set<String> leaderboardIds, final OnRawDataListener onRawDataListener) {
    final RawGetLeaderboardsByIds operationGetLeaderboards;
    operationGetLeaderboards = new RawGetLeaderboardsByIds();
    operationGetLeaderboards.leaderboardIds = leaderboardIds;
    operationGetLeaderboards.setObserver(new OperationObserver(false) {
      @Override
      protected final void onSuccess(OperationBase rawOperation) {
        if (operationGetLeaderboards.communication.getApiResponseCode() / 200 == 1) {
          onRawDataListener.onSuccess(operationGetLeaderboards.communication.getResponseBodyAsString());
        } else {
          onFailure(rawOperation);
        }
      }

      @Override
      protected final void onFailure(OperationBase rawOperation) {
        if (operationGetLeaderboards.communication == null) {
          onRawDataListener.onFailure("Communications error");
        } else {
          onRawDataListener.onFailure(operationGetLeaderboards.communication.getResponseBodyAsString());
        }
      }
    });
    OperationHandler.getInstance().execute(operationGetLeaderboards);
  }

  /**
   * Pages through leaderboards: offset and count go to the operation unchanged, with no range
   * check here.
   */
  public static void getLeaderboards(int offset, int count, final OnRawDataListener onRawDataListener) {
    final RawGetLeaderboardsByLimit operationGetLeaderboards;
    operationGetLeaderboards = new RawGetLeaderboardsByLimit();
    operationGetLeaderboards.offset = offset;
    operationGetLeaderboards.count = count;

    operationGetLeaderboards.setObserver(new OperationObserver(false) {
      @Override
      protected final void onSuccess(OperationBase rawOperation) {
        if (operationGetLeaderboards.communication.getApiResponseCode() / 200 == 1) {
          onRawDataListener.onSuccess(operationGetLeaderboards.communication.getResponseBodyAsString());
        } else {
          onFailure(rawOperation);
        }
      }

      @Override
      protected final void onFailure(OperationBase rawOperation) {
        if (operationGetLeaderboards.communication == null) {
          onRawDataListener.onFailure("Communications error");
        } else {
          onRawDataListener.onFailure(operationGetLeaderboards.communication.getResponseBodyAsString());
        }
      }
    });
    OperationHandler.getInstance().execute(operationGetLeaderboards);
  }

  /**
   * Fetches one page of a leaderboard's scores; scoreType is forwarded unchanged as a plain int.
   */
  public static void getLeaderboardScores(String leaderboardId, int offset, int count, int scoreType, final OnRawDataListener onRawDataListener) {
    final RawGetLeaderboardScores operationGetScores;
    operationGetScores = new RawGetLeaderboardScores();
    operationGetScores.leaderboardId = leaderboardId;
    operationGetScores.offset = offset;
    operationGetScores.count = count;
    operationGetScores.scoreType = scoreType;

    operationGetScores.setObserver(new OperationObserver(false) {
      @Override
      protected final void onSuccess(OperationBase rawOperation) {
        // Same check as above: for example, 302 passes as success, while 500 gives 2 and fails.
        if (operationGetScores.communication.getApiResponseCode() / 200 == 1) {
          onRawDataListener.onSuccess(operationGetScores.communication.getResponseBodyAsString());
        } else {
          onFailure(rawOperation);
        }
      }

      @Override
      protected final void onFailure(OperationBase rawOperation) {
        if (operationGetScores.communication == null) {
          onRawDataListener.onFailure("Communications error");
        } else {
          onRawDataListener.onFailure(operationGetScores.communication.getResponseBodyAsString());
        }
      }
    });
    OperationHandler.getInstance().execute(operationGetScores);
  }
}
