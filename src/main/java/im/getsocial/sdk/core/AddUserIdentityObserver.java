package im.getsocial.sdk.core;

import im.getsocial.sdk.core.util.Log;

public abstract class AddUserIdentityObserver {

    public abstract void onComplete(AddIdentityResult identityResult);

    public abstract void onError(Exception e);

    /**
     * Default resolution keeps the remote user; override to pick CURRENT or to ask the player.
     */
    public void onConflict(User currentUser, User remoteUser, UserIdentityResolver resolver) {
        resolver.resolve(AddIdentityConflictResolutionStrategy.REMOTE);
    }

    /**
     *  Enumeration of the possible outcomes after adding a user identity.
     */
    public enum AddIdentityResult {
        /**
         * Identity successfully stored for the current user.
         */
        SUCCESSFULLY_ADDED_IDENTITY(1),

        /**
         * Conflict was resolved with the policy of the current user - current identity was stored.
         *
         * @see AddIdentityConflictResolutionStrategy
         */
        CONFLICT_WAS_RESOLVED_WITH_CURRENT(2),


        /**
         * Conflict was resolved with the policy of the identity - remote identity became the current and the current one is now logged out.
         *
         * @see AddIdentityConflictResolutionStrategy
         */
        CONFLICT_WAS_RESOLVED_WITH_REMOTE(3);

        /**
         * The numbers 1 to 3 are the values that fromInt maps back, so changing one changes how
         * stored or passed integers are read.
         */
        private int intValue;

        AddIdentityResult(int intValue) {
            this.intValue = intValue;
        }

        /**
         * Converts the Enum AddIdentityResult to an integer.
         *
         * @return - A integer representing the Enum
         */
        public final int getIntValue() {
            return intValue;
        }

        /**
         * Converts an integer to an Enum AddIdentityResult.
         *
         * @return - A AddIdentityResult Enum.
         */
        public static AddIdentityResult fromInt(int intValue) {
            // Linear scan over the three constants, e.g. fromInt(3) gives
            // CONFLICT_WAS_RESOLVED_WITH_REMOTE.
            for (AddIdentityResult type : AddIdentityResult.values()) {
                if (type.getIntValue() == intValue) {
                    return type;
                }
            }
            // Any unknown value, e.g. 0, is logged and read as CONFLICT_WAS_RESOLVED_WITH_CURRENT
            // (2), not rejected.
            Log.w("Resolution Strategy not found. Default CURRENT will be used");
            return CONFLICT_WAS_RESOLVED_WITH_CURRENT;
        }

    }

    /**
     * Policy to resolve a conflict
     *
     * CURRENT strategy keeps the current user
     * REMOTE strategy switches to the remote user
     */
    public enum AddIdentityConflictResolutionStrategy {
        CURRENT(1),
        REMOTE(2);

        private int intValue;

        AddIdentityConflictResolutionStrategy(int intValue) {
            this.intValue = intValue;
        }

        /**
         * Converts the Enum AddIdentityConflictResolutionStrategy to an integer.
         *
         * @return - A integer representing the Enum
         */
        public final int getIntValue() {
            return intValue;
        }

        /**
         * Converts an integer to an Enum AddIdentityConflictResolutionStrategy.
         *
         * @param intValue - The input integer
         *
         * @return A AddIdentityConflictResolutionStrategy Enum.
         */
        public static AddIdentityConflictResolutionStrategy fromInt(int intValue) {
            for (AddIdentityConflictResolutionStrategy type : AddIdentityConflictResolutionStrategy.values()) {
                if (type.getIntValue() == intValue) {
                    return type;
                }
            }
            // Unknown values, e.g. 0 or 3, fall back to CURRENT (1) after a warning.
            Log.w("Resolution Strategy not found. Default CURRENT will be used");
            return CURRENT;
        }

    }

    public interface UserIdentityResolver {
         void resolve(AddIdentityConflictResolutionStrategy strategy);
    }
}
