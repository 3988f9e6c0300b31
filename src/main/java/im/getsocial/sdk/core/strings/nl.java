/*
 * Dutch table whose constructor gives each inherited field a Dutch literal; no other members or
 * state are declared.
 */
package im.getsocial.sdk.core.strings;

/**
 * Dutch UI strings.
 */
public class nl extends LanguageStrings {
    /**
     * All 27 fields are set exactly once in declaration order; any field left out here keeps the
     * null the base class starts with.
     */
    public nl() {
        // Only plain text is stored; none of these literals contains a format placeholder.
        ActivityAllNoActivitiesPlaceholderMessage = "Wees de eerste die iets plaatst!";
        ActivityAllNoActivitiesPlaceholderTitle = "Nog geen activiteit";
        ActivityPostPlaceholder = "Schrijf iets...";
        ActivityTitle = "Activiteit";
        ChoosePhoto = "Kies een foto";
        ConnectionLostMessage = "Controleer je internetverbinding en probeer het opnieuw.";
        ConnectionLostTitle = "Verbinding verbroken";
        ErrorAlertMessage = "Er is iets misgegaan. Probeer het opnieuw.";
        ErrorAlertMessageTitle = "Fout";
        ForgotPasswordDirections = "Voer het e-mailadres van je account in. We sturen je dan een link om je wachtwoord opnieuw in te stellen.";
        ForgotPasswordTitle = "Wachtwoord vergeten";
        GroupChatCreateNoFollowingsAlertMessage = "Je moet iemand volgen voordat je een groepschat kunt starten.";
        InviteFriends = "Vrienden uitnodigen";
        LogInEmailPlaceholder = "E-mail";
        NoInternetConnection = "Geen internetverbinding";
        // OK, Offline and Online match the English strings but are independent literals.
        OkButton = "OK";
        PresenceOffline = "Offline";
        PresenceOnline = "Online";
        PullDownToRefresh = "Trek omlaag om te vernieuwen";
        PullUpToLoadMore = "Trek omhoog om meer te laden";
        ReleaseToLoadMore = "Laat los om meer te laden";
        ReleaseToRefresh = "Laat los om te vernieuwen";
        RememberPasswordConfirmationDirections = "We hebben je een e-mail gestuurd met instructies om je wachtwoord opnieuw in te stellen.";
        RememberPasswordEmailEmptyErrorMessage = "Voer je e-mailadres in.";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "Er is geen account gevonden met dit e-mailadres.";
        RememberPasswordEmailInvalidErrorMessage = "Voer een geldig e-mailadres in.";
        SendButton = "Verzenden";
    }
}
