/*
 * Danish table: its constructor writes a literal for every LanguageStrings field and the class
 * adds no members of its own, so an instance holds exactly these texts until some caller
 * overwrites a public field.
 */
package im.getsocial.sdk.core.strings;

/**
 * Danish UI strings.
 */
public class da extends LanguageStrings {
    /**
     * The implicit super() runs first and leaves all 27 fields null; the lines below then set each
     * one in declaration order, and a line removed here would leave that message null rather than
     * borrowed from another language.
     */
    public da() {
        ActivityAllNoActivitiesPlaceholderMessage = "Vær den første til at skrive noget!";
        ActivityAllNoActivitiesPlaceholderTitle = "Ingen aktivitet endnu";
        ActivityPostPlaceholder = "Skriv noget...";
        ActivityTitle = "Aktivitet";
        ChoosePhoto = "Vælg et foto";
        ConnectionLostMessage = "Tjek din internetforbindelse, og prøv igen.";
        ConnectionLostTitle = "Forbindelsen blev afbrudt";
        ErrorAlertMessage = "Noget gik galt. Prøv igen.";
        ErrorAlertMessageTitle = "Fejl";
        ForgotPasswordDirections = "Indtast e-mailadressen til din konto, så sender vi dig et link til at nulstille din adgangskode.";
        ForgotPasswordTitle = "Glemt adgangskode";
        GroupChatCreateNoFollowingsAlertMessage = "Du skal følge nogen, før du kan starte en gruppechat.";
        InviteFriends = "Inviter venner";
        LogInEmailPlaceholder = "E-mail";
        NoInternetConnection = "Ingen internetforbindelse";
        // OK, Offline and Online repeat the English words as separate literals, so editing en does
        // not change them here.
        OkButton = "OK";
        PresenceOffline = "Offline";
        PresenceOnline = "Online";
        PullDownToRefresh = "Træk ned for at opdatere";
        PullUpToLoadMore = "Træk op for at indlæse flere";
        ReleaseToLoadMore = "Slip for at indlæse flere";
        ReleaseToRefresh = "Slip for at opdatere";
        RememberPasswordConfirmationDirections = "Vi har sendt dig en e-mail med en vejledning i at nulstille din adgangskode.";
        RememberPasswordEmailEmptyErrorMessage = "Indtast din e-mailadresse.";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "Vi kunne ikke finde en konto med denne e-mailadresse.";
        RememberPasswordEmailInvalidErrorMessage = "Indtast en gyldig e-mailadresse.";
        SendButton = "Send";
    }
}
