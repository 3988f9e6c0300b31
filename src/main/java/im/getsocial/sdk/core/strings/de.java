/*
 * German table that sets every inherited message to a fixed German literal in its no-argument
 * constructor; it declares nothing else and keeps no state beyond the inherited public fields.
 */
package im.getsocial.sdk.core.strings;

/**
 * German UI strings.
 */
public class de extends LanguageStrings {
    /**
     * Each of the 27 fields is assigned once, in the order LanguageStrings declares them; since
     * nothing here falls back to another table, a field left out stays null.
     */
    public de() {
        // Umlauts and ß sit directly in the literals, so the file must be compiled with the
        // encoding it is saved in.
        ActivityAllNoActivitiesPlaceholderMessage = "Sei der Erste, der etwas postet!";
        ActivityAllNoActivitiesPlaceholderTitle = "Noch keine Aktivitäten";
        ActivityPostPlaceholder = "Schreib etwas...";
        ActivityTitle = "Aktivität";
        ChoosePhoto = "Foto auswählen";
        ConnectionLostMessage = "Überprüfe deine Internetverbindung und versuche es erneut.";
        ConnectionLostTitle = "Verbindung unterbrochen";
        ErrorAlertMessage = "Etwas ist schiefgelaufen. Bitte versuche es erneut.";
        ErrorAlertMessageTitle = "Fehler";
        ForgotPasswordDirections = "Gib die E-Mail-Adresse deines Kontos ein. Wir senden dir dann einen Link zum Zurücksetzen deines Passworts.";
        ForgotPasswordTitle = "Passwort vergessen";
        GroupChatCreateNoFollowingsAlertMessage = "Du musst jemandem folgen, bevor du einen Gruppenchat starten kannst.";
        InviteFriends = "Freunde einladen";
        LogInEmailPlaceholder = "E-Mail";
        NoInternetConnection = "Keine Internetverbindung";
        // OK, Offline and Online equal the English texts but are independent copies.
        OkButton = "OK";
        PresenceOffline = "Offline";
        PresenceOnline = "Online";
        PullDownToRefresh = "Zum Aktualisieren nach unten ziehen";
        PullUpToLoadMore = "Nach oben ziehen, um mehr zu laden";
        ReleaseToLoadMore = "Loslassen, um mehr zu laden";
        ReleaseToRefresh = "Zum Aktualisieren loslassen";
        RememberPasswordConfirmationDirections = "Wir haben dir eine E-Mail mit Anweisungen zum Zurücksetzen deines Passworts gesendet.";
        RememberPasswordEmailEmptyErrorMessage = "Bitte gib deine E-Mail-Adresse ein.";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "Zu dieser E-Mail-Adresse wurde kein Konto gefunden.";
        RememberPasswordEmailInvalidErrorMessage = "Bitte gib eine gültige E-Mail-Adresse ein.";
        SendButton = "Senden";
    }
}
