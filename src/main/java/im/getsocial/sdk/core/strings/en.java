/*
 * English table whose constructor writes every LanguageStrings field as a literal. Several other
 * tables hold the same words, such as OK, Offline and Online, as their own literals, so a change
 * here does not carry over to them.
 */
package im.getsocial.sdk.core.strings;

/**
 * English UI strings; the default text, used when no other language matches.
 */
public class en extends LanguageStrings {
    /**
     * Sets all 27 fields in declaration order; a field added to LanguageStrings stays null in this
     * table until a matching assignment is added here.
     */
    public en() {
        // None of these texts contains a format placeholder such as %s.
        ActivityAllNoActivitiesPlaceholderMessage = "Be the first to post something!";
        ActivityAllNoActivitiesPlaceholderTitle = "No activity yet";
        ActivityPostPlaceholder = "Write something...";
        ActivityTitle = "Activity";
        ChoosePhoto = "Choose a photo";
        ConnectionLostMessage = "Check your internet connection and try again.";
        ConnectionLostTitle = "Connection lost";
        ErrorAlertMessage = "Something went wrong. Please try again.";
        ErrorAlertMessageTitle = "Error";
        ForgotPasswordDirections = "Enter the email address of your account and we will send you a link to reset your password.";
        ForgotPasswordTitle = "Forgot password";
        GroupChatCreateNoFollowingsAlertMessage = "You need to follow someone before you can start a group chat.";
        InviteFriends = "Invite friends";
        LogInEmailPlaceholder = "Email";
        NoInternetConnection = "No internet connection";
        OkButton = "OK";
        PresenceOffline = "Offline";
        PresenceOnline = "Online";
        // The four pull and release texts form two pairs: pull down then release to refresh, and
        // pull up then release to load more.
        PullDownToRefresh = "Pull down to refresh";
        PullUpToLoadMore = "Pull up to load more";
        ReleaseToLoadMore = "Release to load more";
        ReleaseToRefresh = "Release to refresh";
        RememberPasswordConfirmationDirections = "We have sent you an email with instructions to reset your password.";
        RememberPasswordEmailEmptyErrorMessage = "Please enter your email address.";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "We could not find an account with this email address.";
        RememberPasswordEmailInvalidErrorMessage = "Please enter a valid email address.";
        SendButton = "Send";
    }
}
