/*
 * Norwegian Bokmål table: the constructor sets every LanguageStrings field to a literal and the
 * class adds nothing else.
 */
package im.getsocial.sdk.core.strings;

/**
 * Norwegian Bokmål UI strings.
 */
public class nb extends LanguageStrings {
    /**
     * After the implicit super() leaves the 27 fields null, each line sets one in declaration
     * order; a removed line leaves that message null.
     */
    public nb() {
        // The å and ø in these literals need the file compiled in the encoding it is saved with.
        ActivityAllNoActivitiesPlaceholderMessage = "Bli den første til å legge ut noe!";
        ActivityAllNoActivitiesPlaceholderTitle = "Ingen aktivitet ennå";
        ActivityPostPlaceholder = "Skriv noe...";
        ActivityTitle = "Aktivitet";
        ChoosePhoto = "Velg et bilde";
        ConnectionLostMessage = "Sjekk internettforbindelsen din og prøv igjen.";
        ConnectionLostTitle = "Forbindelsen ble brutt";
        ErrorAlertMessage = "Noe gikk galt. Prøv igjen.";
        ErrorAlertMessageTitle = "Feil";
        ForgotPasswordDirections = "Skriv inn e-postadressen til kontoen din, så sender vi deg en lenke for å tilbakestille passordet.";
        ForgotPasswordTitle = "Glemt passord";
        GroupChatCreateNoFollowingsAlertMessage = "Du må følge noen før du kan starte en gruppechat.";
        // Inviter venner is also the Danish text, and Send below matches both Danish and English,
        // yet each table keeps its own literal.
        InviteFriends = "Inviter venner";
        LogInEmailPlaceholder = "E-post";
        NoInternetConnection = "Ingen internettforbindelse";
        OkButton = "OK";
        PresenceOffline = "Frakoblet";
        PresenceOnline = "Pålogget";
        PullDownToRefresh = "Dra ned for å oppdatere";
        PullUpToLoadMore = "Dra opp for å laste inn flere";
        ReleaseToLoadMore = "Slipp for å laste inn flere";
        ReleaseToRefresh = "Slipp for å oppdatere";
        RememberPasswordConfirmationDirections = "Vi har sendt deg en e-post med instruksjoner for å tilbakestille passordet.";
        RememberPasswordEmailEmptyErrorMessage = "Skriv inn e-postadressen din.";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "Vi fant ingen konto med denne e-postadressen.";
        RememberPasswordEmailInvalidErrorMessage = "Skriv inn en gyldig e-postadresse.";
        SendButton = "Send";
    }
}
