/*
 * Italian table: a constructor that writes an Italian literal to every inherited field, and
 * nothing else; it keeps no state beyond the inherited public fields, which any caller may later
 * overwrite.
 */
package im.getsocial.sdk.core.strings;

/**
 * Italian UI strings.
 */
public class it extends LanguageStrings {
    /**
     * After the implicit super() leaves all 27 fields null, these lines set each one in
     * declaration order; a message left out stays null, not English.
     */
    public it() {
        ActivityAllNoActivitiesPlaceholderMessage = "Sii il primo a pubblicare qualcosa!";
        ActivityAllNoActivitiesPlaceholderTitle = "Ancora nessuna attività";
        ActivityPostPlaceholder = "Scrivi qualcosa...";
        ActivityTitle = "Attività";
        ChoosePhoto = "Scegli una foto";
        ConnectionLostMessage = "Controlla la connessione a Internet e riprova.";
        ConnectionLostTitle = "Connessione persa";
        ErrorAlertMessage = "Si è verificato un errore. Riprova.";
        ErrorAlertMessageTitle = "Errore";
        // Apostrophes such as the one in l'indirizzo need no escaping inside a double-quoted Java
        // literal.
        ForgotPasswordDirections = "Inserisci l'indirizzo email del tuo account e ti invieremo un link per reimpostare la password.";
        ForgotPasswordTitle = "Password dimenticata";
        GroupChatCreateNoFollowingsAlertMessage = "Devi seguire qualcuno prima di poter avviare una chat di gruppo.";
        InviteFriends = "Invita amici";
        LogInEmailPlaceholder = "Email";
        NoInternetConnection = "Nessuna connessione a Internet";
        // OK, Offline and Online repeat the English words as independent literals.
        OkButton = "OK";
        PresenceOffline = "Offline";
        PresenceOnline = "Online";
        PullDownToRefresh = "Trascina verso il basso per aggiornare";
        PullUpToLoadMore = "Trascina verso l'alto per caricarne altri";
        ReleaseToLoadMore = "Rilascia per caricarne altri";
        ReleaseToRefresh = "Rilascia per aggiornare";
        RememberPasswordConfirmationDirections = "Ti abbiamo inviato un'email con le istruzioni per reimpostare la password.";
        RememberPasswordEmailEmptyErrorMessage = "Inserisci il tuo indirizzo email.";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "Non abbiamo trovato alcun account con questo indirizzo email.";
        RememberPasswordEmailInvalidErrorMessage = "Inserisci un indirizzo email valido.";
        SendButton = "Invia";
    }
}
