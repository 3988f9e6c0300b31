/*
 * European Portuguese table: the constructor writes a literal to every LanguageStrings field, and
 * the class declares nothing else.
 */
package im.getsocial.sdk.core.strings;

/**
 * Portuguese (Portugal) UI strings.
 */
public class pt extends LanguageStrings {
    /**
     * Each of the 27 fields is assigned once, in declaration order; a line removed here leaves
     * that field null.
     */
    public pt() {
        // Several texts here, such as this one and the pull and release texts, are identical to
        // those in ptBR, but the two classes do not share them, so each must be edited separately.
        ActivityAllNoActivitiesPlaceholderMessage = "Seja o primeiro a publicar algo!";
        ActivityAllNoActivitiesPlaceholderTitle = "Ainda não há atividade";
        ActivityPostPlaceholder = "Escreva algo...";
        ActivityTitle = "Atividade";
        ChoosePhoto = "Escolher uma fotografia";
        ConnectionLostMessage = "Verifique a sua ligação à Internet e tente novamente.";
        ConnectionLostTitle = "Ligação perdida";
        ErrorAlertMessage = "Ocorreu um erro. Tente novamente.";
        ErrorAlertMessageTitle = "Erro";
        // Words such as ligação and palavra-passe set this table apart from ptBR, which uses link
        // and senha.
        ForgotPasswordDirections = "Introduza o endereço de e-mail da sua conta e enviaremos uma ligação para redefinir a sua palavra-passe.";
        ForgotPasswordTitle = "Esqueceu-se da palavra-passe";
        GroupChatCreateNoFollowingsAlertMessage = "Tem de seguir alguém antes de poder iniciar um chat de grupo.";
        InviteFriends = "Convidar amigos";
        LogInEmailPlaceholder = "E-mail";
        NoInternetConnection = "Sem ligação à Internet";
        OkButton = "OK";
        PresenceOffline = "Offline";
        PresenceOnline = "Online";
        PullDownToRefresh = "Puxe para baixo para atualizar";
        PullUpToLoadMore = "Puxe para cima para carregar mais";
        ReleaseToLoadMore = "Solte para carregar mais";
        ReleaseToRefresh = "Solte para atualizar";
        RememberPasswordConfirmationDirections = "Enviámos-lhe um e-mail com instruções para redefinir a sua palavra-passe.";
        RememberPasswordEmailEmptyErrorMessage = "Introduza o seu endereço de e-mail.";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "Não encontrámos nenhuma conta com este endereço de e-mail.";
        RememberPasswordEmailInvalidErrorMessage = "Introduza um endereço de e-mail válido.";
        SendButton = "Enviar";
    }
}
