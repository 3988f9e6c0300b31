/*
 * Brazilian Portuguese table whose constructor sets every inherited field to a literal; it has no
 * other members or state.
 */
package im.getsocial.sdk.core.strings;

/**
 * Portuguese (Brazil) UI strings.
 */
public class ptBR extends LanguageStrings {
    /**
     * The implicit super() leaves all 27 fields null before these lines; each sets one field once,
     * in declaration order, and no value is taken from pt.
     */
    public ptBR() {
        // This and other texts equal their pt counterparts, yet they are separate literals, so a
        // change in one class never reaches the other.
        ActivityAllNoActivitiesPlaceholderMessage = "Seja o primeiro a publicar algo!";
        ActivityAllNoActivitiesPlaceholderTitle = "Ainda não há atividades";
        ActivityPostPlaceholder = "Escreva algo...";
        ActivityTitle = "Atividade";
        ChoosePhoto = "Escolher uma foto";
        ConnectionLostMessage = "Verifique sua conexão com a internet e tente novamente.";
        ConnectionLostTitle = "Conexão perdida";
        ErrorAlertMessage = "Algo deu errado. Tente novamente.";
        ErrorAlertMessageTitle = "Erro";
        ForgotPasswordDirections = "Digite o endereço de e-mail da sua conta e enviaremos um link para redefinir sua senha.";
        ForgotPasswordTitle = "Esqueceu a senha";
        GroupChatCreateNoFollowingsAlertMessage = "Você precisa seguir alguém antes de iniciar um bate-papo em grupo.";
        InviteFriends = "Convidar amigos";
        LogInEmailPlaceholder = "E-mail";
        NoInternetConnection = "Sem conexão com a internet";
        // OK, Offline and Online also match the English strings as independent copies.
        OkButton = "OK";
        PresenceOffline = "Offline";
        PresenceOnline = "Online";
        PullDownToRefresh = "Puxe para baixo para atualizar";
        PullUpToLoadMore = "Puxe para cima para carregar mais";
        ReleaseToLoadMore = "Solte para carregar mais";
        ReleaseToRefresh = "Solte para atualizar";
        RememberPasswordConfirmationDirections = "Enviamos um e-mail com instruções para redefinir sua senha.";
        RememberPasswordEmailEmptyErrorMessage = "Digite seu endereço de e-mail.";
        RememberPasswordEmailInvalidCredentialsErrorMessage = "Não encontramos nenhuma conta com este endereço de e-mail.";
        RememberPasswordEmailInvalidErrorMessage = "Digite um endereço de e-mail válido.";
        SendButton = "Enviar";
    }
}
