/*
 * French table that fills every LanguageStrings field with a French literal from its constructor
 * and adds no members.
 */
package im.getsocial.sdk.core.strings;

/**
 * French UI strings.
 */
public class fr extends LanguageStrings {
    /**
     * All 27 assignments follow declaration order, with each field set once; any message omitted
     * here keeps the null the base class starts with.
     */
    public fr() {
        // The space before ! is part of the literal and is kept as written.
        ActivityAllNoActivitiesPlaceholderMessage = "Soyez le premier à publier quelque chose !";
        ActivityAllNoActivitiesPlaceholderTitle = "Aucune activité pour le moment";
        ActivityPostPlaceholder = "Écrivez quelque chose...";
        ActivityTitle = "Activité";
        ChoosePhoto = "Choisir une photo";
        ConnectionLostMessage = "Vérifiez votre connexion Internet et réessayez.";
        ConnectionLostTitle = "Connexion perdue";
        // Apostrophes inside a double-quoted Java literal need no escaping, so s'est and l'adresse
        // are stored as typed.
        ErrorAlertMessage = "Une erreur s'est produite. Veuillez réessayer.";
        ErrorAlertMessageTitle = "Erreur";
        ForgotPasswordDirections = "Saisissez l'adresse e-mail de votre compte et nous vous enverrons un lien pour réinitialiser votre mot de passe.";
        ForgotPasswordTitle = "Mot de passe oublié";
        GroupChatCreateNoFollowingsAlertMessage = "Vous devez suivre quelqu'un avant de pouvoir lancer une discussion de groupe.";
        InviteFriends = "Inviter des amis";
        LogInEmailPlaceholder = "E-mail";
        NoInternetConnection = "Pas de connexion Internet";
        // OK is the same text as in English but stored as its own literal.
        OkButton = "OK";
        PresenceOffline = "Hors ligne";
        PresenceOnline = "En ligne";
        PullDownToRefresh = "Tirez vers le bas pour actualiser";
        PullUpToLoadMore = "Tirez vers le haut pour en charger plus";
        ReleaseToLoadMore = "Relâchez pour en charger plus";
        ReleaseToRefresh = "Relâchez pour actualiser";
        RememberPasswordConfirmationDirections = "Nous vous avons envoyé un e-mail contenant les instructions pour réinitialiser votre mot de passe.";
        RememberPasswordEmailEmptyErrorMessage = "Veuillez saisir votre adresse e-mail.";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "Aucun compte n'est associé à cette adresse e-mail.";
        RememberPasswordEmailInvalidErrorMessage = "Veuillez saisir une adresse e-mail valide.";
        SendButton = "Envoyer";
    }
}
