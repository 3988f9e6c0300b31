/*
 * Base table of UI texts that assigns nothing itself, so every field starts null and keeps that
 * value in any instance whose class does not set it.
 */
package im.getsocial.sdk.core.strings;

/**
 * The UI string table. Each language subclass sets every field in its constructor; Localisation
 * creates the subclass for the user language with newInstance().
 */
public class LanguageStrings {
    /**
     * Fields are public and not final, so any code holding an instance can overwrite a message
     * after construction; subclasses assign them in this same alphabetical order, which makes a
     * missing assignment easy to spot by comparison.
     */
    public String ActivityAllNoActivitiesPlaceholderMessage;
    public String ActivityAllNoActivitiesPlaceholderTitle;
    public String ActivityPostPlaceholder;
    public String ActivityTitle;
    public String ChoosePhoto;
    public String ConnectionLostMessage;
    public String ConnectionLostTitle;
    public String ErrorAlertMessage;
    public String ErrorAlertMessageTitle;
    public String ForgotPasswordDirections;
    public String ForgotPasswordTitle;
    public String GroupChatCreateNoFollowingsAlertMessage;
    public String InviteFriends;
    public String LogInEmailPlaceholder;
    public String NoInternetConnection;
    public String OkButton;
    public String PresenceOffline;
    public String PresenceOnline;
    public String PullDownToRefresh;
    public String PullUpToLoadMore;
    public String ReleaseToLoadMore;
    public String ReleaseToRefresh;
    public String RememberPasswordConfirmationDirections;
    /**
     * Judging by the texts the subclasses give them, these three cover an empty address, an
     * address with no account, and a malformed address.
     */
    public String RememberPasswordEmailEmptyErrorMessage;
    public String RememberPasswordEmailInvalidCredentialsErrorMessage;
    public String RememberPasswordEmailInvalidErrorMessage;
    public String SendButton;
}
