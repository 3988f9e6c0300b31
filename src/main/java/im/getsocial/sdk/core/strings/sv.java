/*
 * Supplies the Swedish text for the SDK's UI: the constructor assigns string fields inherited from
 * LanguageStrings. The superclass constructor runs first, so these values replace whatever it set,
 * and any field not named here keeps its value.
 */
package im.getsocial.sdk.core.strings;

/**
 * Swedish UI strings.
 */
public class sv extends LanguageStrings {
    /**
     * Every value is a fixed literal, so every instance holds identical text.
     */
    public sv() {
        ActivityAllNoActivitiesPlaceholderMessage = "Bli först med att publicera något!";
        ActivityAllNoActivitiesPlaceholderTitle = "Ingen aktivitet ännu";
        ActivityPostPlaceholder = "Skriv något...";
        ActivityTitle = "Aktivitet";
        ChoosePhoto = "Välj ett foto";
        ConnectionLostMessage = "Kontrollera din internetanslutning och försök igen.";
        ConnectionLostTitle = "Anslutningen bröts";
        ErrorAlertMessage = "Något gick fel. Försök igen.";
        ErrorAlertMessageTitle = "Fel";
        // Asks for the account address and promises a reset link.
        // RememberPasswordConfirmationDirections reports that the mail was sent, and the three
        // RememberPasswordEmail messages tell apart an empty field, a malformed address and an
        // address with no account.
        ForgotPasswordDirections = "Ange e-postadressen till ditt konto så skickar vi en länk för att återställa ditt lösenord.";
        ForgotPasswordTitle = "Glömt lösenordet";
        GroupChatCreateNoFollowingsAlertMessage = "Du måste följa någon innan du kan starta en gruppchatt.";
        InviteFriends = "Bjud in vänner";
        LogInEmailPlaceholder = "E-post";
        NoInternetConnection = "Ingen internetanslutning";
        OkButton = "OK";
        PresenceOffline = "Offline";
        PresenceOnline = "Online";
        PullDownToRefresh = "Dra nedåt för att uppdatera";
        PullUpToLoadMore = "Dra uppåt för att läsa in fler";
        ReleaseToLoadMore = "Släpp för att läsa in fler";
        ReleaseToRefresh = "Släpp för att uppdatera";
        RememberPasswordConfirmationDirections = "Vi har skickat ett e-postmeddelande med instruktioner för att återställa ditt lösenord.";
        RememberPasswordEmailEmptyErrorMessage = "Ange din e-postadress.";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "Vi hittade inget konto med den här e-postadressen.";
        RememberPasswordEmailInvalidErrorMessage = "Ange en giltig e-postadress.";
        SendButton = "Skicka";
    }
}
